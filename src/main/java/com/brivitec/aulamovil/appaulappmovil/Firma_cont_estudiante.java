/*
 * Lets a student look up the verification records for their id at a date and time. The date and
 * time are read from pickers once, when the screen opens. onCreate fills the id from the login
 * extras and writes the picker values into two labels. The Verificar button sends those three
 * labels as a GET query through a ConsultarDatos background task. onPostExecute parses the reply
 * as a JSON array and copies each row into parallel arrays that share one index. For every row it
 * starts a Generar_contenidos activity, passing the professor, session and subject of that row.
 * The network code and the exit dialog work the same way as in the class-signing screen.
 */
package com.brivitec.aulamovil.appaulappmovil;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Firma_cont_estudiante extends AppCompatActivity {

    EditText idst;
    TimePicker tm;
    Button bverificar;
    DatePicker datePicker;
    TextView tvnom,tfecha,tvsalir,thora;
    String docu,nombre;
    String miurl = "";
    /**
     * Both the parsed array and every per-row array are replaced on each response, so they only
     * describe the last query.
     */
    JSONArray ja= null;
    String idv,fecha,hin,hfn,contenido,obs,idstu,idprfe,idasg,ses,horario,idfacu,idprog;
    String [] idv1,fecha1,hin1,hfn1,contenido1,obs1,idstu1,idprfe1,idasg1,ses1,horario1,idfacu1,idprog1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firma_cont_estudiante);

        bverificar = (Button)findViewById(R.id.bVerific);
        tvnom = (TextView)findViewById(R.id.nusu);
        idst = (EditText)findViewById(R.id.idstu);
        tfecha = (TextView)findViewById(R.id.fctvdate);
        thora = (TextView)findViewById(R.id.fcethora);

        Intent intent = getIntent();
        docu = intent.getStringExtra("docu");
        nombre = intent.getStringExtra("nombre"); // Recuperamos los parametros del inicio de sesion.
        tvnom.setText(nombre);
        idst.setText(docu);

        // The date is taken from the picker's starting values only. No listener is set, so later
        // changes in the picker never reach tfecha.
        datePicker = (DatePicker) findViewById(R.id.datep); // initiate a date picker
        int day = datePicker.getDayOfMonth(); // get the current day
        // getMonth is zero-based, so month index 2 becomes 3. Nothing is zero-padded: month 3 and
        // day 5 give year-3-5.
        int month = datePicker.getMonth() + 1; // get the current month
        int year = datePicker.getYear(); // get the current year
        String mydate = year + "-" + month + "-" + day;
        tfecha.setText(mydate);

        tm = (TimePicker) findViewById(R.id.tp); // Inicializo el timepicker
        tm.setIs24HourView(true);
        // The minute is not padded either, so 9 hours and 5 minutes are sent as "9:5".
        // setIs24HourView only affects how the picker is displayed.
        String myhour = tm.getCurrentHour()+":"+tm.getCurrentMinute();
        thora.setText(myhour);

        bverificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The query uses the label texts, not the pickers, so the request carries the date
                // and time captured when the screen opened. Every value is URI-encoded before it
                // is joined in.
                new ConsultarDatos().execute("http://www.aulamovil-server.example/aulamovil/consultar_vf2.php?idstu="+Uri.encode(idst.getText().toString())+"&tfecha="+Uri.encode(tfecha.getText().toString())+"&thora="+Uri.encode(thora.getText().toString()));
            }
        });

        ActionBar ab = getSupportActionBar();
        //Habilitamos el uso de iconos
        ab.setDisplayShowHomeEnabled(true);
        //ponemos un icono a la Action Bar
        ab.setIcon(R.mipmap.logo_cabecera1);

        tvsalir = (TextView) findViewById(R.id.csalir);

        tvsalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertOneButton();
            }
        });

    }

    private class ConsultarDatos extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            try {
                return downloadUrl(urls[0]);
            } catch (IOException e) {
                return "Unable to retrieve web page. URL may be invalid.";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Must match the string from doInBackground exactly. A connection or HTTP failure
            // stops here with a toast and is never parsed as JSON.
            if (result.equals("Unable to retrieve web page. URL may be invalid.")) {
                Toast.makeText(getApplicationContext(), "No se pudo conectar con el servidor", Toast.LENGTH_LONG).show();
                return;
            }
            try{
                // A body that is not a JSON array throws a JSONException. It is only printed in
                // the catch below, so the user sees no message.
                ja = new JSONArray(result);

                // Every array gets the same length as the response, so index i refers to the same
                // row in all of them.
                idv1 = new String[ja.length()];
                fecha1 = new String[ja.length()];
                hin1 = new String[ja.length()];
                hfn1 = new String[ja.length()];
                contenido1 = new String[ja.length()];
                obs1 = new String[ja.length()];
                idstu1 = new String[ja.length()];
                idprfe1 = new String[ja.length()];
                idasg1 = new String[ja.length()];
                ses1 = new String[ja.length()];
                horario1 = new String[ja.length()];
                idfacu1 = new String[ja.length()];
                idprog1 = new String[ja.length()];

                // An empty array means no records matched the id, date and time, and the user is
                // told through the toast in the else branch.
                if(ja.length() != 0){
                    for(int i = 0; i < ja.length(); i++) {
                        JSONObject json = ja.getJSONObject(i);

                        // getString throws if a key is missing. The loop then stops at that row,
                        // but any screens started for earlier rows stay open.
                        idv = json.getString("id_verificacion");
                        fecha = json.getString("fecha");
                        hin = json.getString("hora_inicio");
                        hfn = json.getString("hora_fin");
                        contenido = json.getString("contenido");
                        obs = json.getString("observacion");
                        idstu = json.getString("id_estudiante");
                        idprfe = json.getString("id_profe");
                        idasg = json.getString("id_asignatura");
                        ses = json.getString("sesion");
                        horario = json.getString("horario");
                        idfacu = json.getString("id_facultad");
                        idprog = json.getString("id_programa");

                        idv1[i] = idv;
                        fecha1[i] = fecha;
                        hin1[i] = hin;
                        hfn1[i] = hfn;
                        contenido1[i] = contenido;
                        obs1[i] = obs;
                        idstu1[i] = idstu;
                        idprfe1[i] = idprfe;
                        idasg1[i] = idasg;
                        ses1[i] = ses;
                        horario1[i] = horario;
                        idfacu1[i] = idfacu;
                        idprog1[i] = idprog;

                        // One activity is started per row, so a response with three rows stacks
                        // three Generar_contenidos screens, with the last row's screen on top.
                        Intent intent = new Intent(Firma_cont_estudiante.this,Generar_contenidos.class); // Se crea un Intent para la nueva actividad
                        // Se pasan los datos a la siguiente actividad
                        intent.putExtra("nombre",nombre); // se pasa el nombre del usuario
                        intent.putExtra("docu",docu); // Se pasa el doc de identidad
                        intent.putExtra("idprofe",idprfe1[i]);// Se pasa el id del profesor
                        // Note the keys used here, "session" and "asignatura". The receiving
                        // screen has to read exactly these names.
                        intent.putExtra("session",ses1[i]); // Nº sesión
                        intent.putExtra("asignatura",idasg1[i]); // id de la asignatura
                        startActivity(intent); // Siguiente actividad
                    }
                }
                else{
                    Toast t = Toast.makeText(getApplicationContext(), "No se ha creado ningún asignatura", Toast.LENGTH_LONG);
                    t.show();
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private String downloadUrl(String myurl) throws IOException {
        Log.i("URL", "" + myurl);

        // Only raw spaces are rewritten, because the query values were already encoded with
        // Uri.encode.
        String urlfin = myurl.replace(" ","%20");

        InputStream is = null;
        int respuesta = 0;

        try {
            URL url = new URL(urlfin);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);

            // Inicio la consulta...
            conn.connect();
            // The status is only logged. An error status makes getInputStream throw, and
            // doInBackground turns that into the fixed failure text.
            respuesta = conn.getResponseCode();
            Log.d("respuesta", "The response is: " + respuesta);
            is = conn.getInputStream();

            // Convertir el InputStream en un String
            String contentAsString = readIt(is, 5000);
            return contentAsString;
        } finally {
            // Closes the response stream on both success and failure. It is skipped when the
            // failure happened before the stream was opened.
            if (is != null) {
                is.close();
            }
        }
    }

    // Lee el InputStream convierte esto en una cadena.
    public String readIt(InputStream stream, int len) throws IOException, UnsupportedEncodingException {
        Reader reader = null;
        reader = new InputStreamReader(stream, "UTF-8");
        // len is the size of each read chunk, not a limit on length. The loop keeps reading until
        // read returns -1, however long the body is.
        char[] buffer = new char[len];
        StringBuilder sb = new StringBuilder();
        int n;
        while ((n = reader.read(buffer)) != -1) {
            sb.append(buffer, 0, n);
        }
        return sb.toString();
    }

    /**
     * Closes only this activity, leaving whatever is below it in the back stack. alertOneButton,
     * by contrast, goes to the home screen.
     */
    public void salir_app(View view){
        finish();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        // Returning true makes the inflated menu visible in the action bar.
        return true;
    }

    /**
     * Asks for confirmation before leaving. Choosing "Si" brings the home screen forward in a new
     * task and finishes this activity, while "NO" only dismisses the dialog.
     */
    public void alertOneButton(){
        new AlertDialog.Builder(this)
                .setTitle("Cerrar Sesíón")
                .setMessage("Está seguro de salir...?")
                .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

}
