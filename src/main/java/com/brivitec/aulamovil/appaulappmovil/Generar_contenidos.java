/*
 * Lets the user confirm or edit four identifiers (student, teacher, subject, session), prefilled
 * from the launching intent, then queries a web service for matching virtual-session records when
 * the button is pressed. The query string is built with each value URL-encoded. ConsultarDatos
 * downloads the reply off the UI thread through downloadUrl and readIt. Back on the UI thread,
 * each row of the JSON array is copied into parallel per-field arrays and forwarded as extras to a
 * Firma_clase_est activity. A connection failure shows a toast, and a logout link asks for
 * confirmation before going to the home screen.
 */
package com.brivitec.aulamovil.appaulappmovil;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Generar_contenidos extends AppCompatActivity {

   EditText idst,idprofe,idasignatura,idsesion;
    Button bgenerar;
    /**
     * Values from the launching intent: docu prefills the student field, profe the teacher field,
     * and session and asign the session and subject fields. nombre and docu are also passed on to
     * each launched screen.
     */
    String docu,nombre,asign,profe,session ;
    TextView tvnom,tvsalir;

    /**
     * Scratch values for the row being parsed, overwritten on each loop pass before being copied
     * into the matching array.
     */
    String idv2,fecha2,hin2,hfn2,contenido2,obs2,idstu2,idprfe2,idasg2,ses2,horario2,idfacu2,idprog2,nprofe2,nasignatura2,nprograma2,nfacu2,aprofe;

    //Vector datos sesion virtual

    String[] idv3,fecha3,hin3,hfn3,contenido3,obs3,idstu3,idprfe3,idasg3,ses3,horario3,idfacu3,idprog3,nprofe3,nasignatura3,nprograma3,nfacu3,apeprofe;




    JSONArray ja = null; //agregamos como una variable de la clase

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generar_contenidos);

        idst = (EditText) findViewById(R.id.gcidestu);
        idprofe = (EditText) findViewById(R.id.gcidprofe);
        idasignatura = (EditText) findViewById(R.id.gcidasg);
        idsesion = (EditText) findViewById(R.id.gcsesion);
        bgenerar = (Button) findViewById(R.id.bgc);
        tvnom=(TextView)findViewById(R.id.nusu);

        Intent intent1=getIntent();
        docu=intent1.getStringExtra("docu");
        nombre=intent1.getStringExtra("nombre");
        profe=intent1.getStringExtra("idprofe");
        session=intent1.getStringExtra("session");
        asign=intent1.getStringExtra("asignatura");

        tvnom.setText(nombre);
        // The fields stay editable, so the query uses whatever they hold at click time, not these
        // extras directly.
        idst.setText(docu);
        idprofe.setText(profe);
        idsesion.setText(session);
        idasignatura.setText(asign);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.logo_cabecera1);

        tvsalir = findViewById(R.id.csalir);
        tvsalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertOneButton();
            }
        });


        bgenerar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Values are read at click time and each is percent-encoded. A value like "Ana
                // María" is sent as Ana+Mar%C3%ADa, and an & or = inside a value cannot split the
                // query.
                String url = "http://www.servidor.example/aulamovil/consultar_vf.php?gcidstu=" + codificar(idst.getText().toString())+ "&gcidprofe=" + codificar(idprofe.getText().toString())+ "&gcasg=" + codificar(idasignatura.getText().toString())+ "&gcsesion=" + codificar(idsesion.getText().toString());
                // A new task is created per click, since an AsyncTask instance can run only once.
                new ConsultarDatos().execute(url);

            }
        });


    }

    /**
     * UTF-8 is always supported by the Java platform, so the catch is only a formality. The
     * exception is rethrown unchecked so callers need no try block.
     */
    private static String codificar(String valor) {
        try {
            return URLEncoder.encode(valor, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the GET off the UI thread, then on the UI thread starts one Firma_clase_est per
     * returned row.
     */
    private class ConsultarDatos extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            // urls comes from the execute() call: urls[0] is the url.
            try {
                return downloadUrl(urls[0]);
            } catch (IOException e) {

                // Any IOException, including one thrown for an HTTP error status, becomes this
                // exact text, which onPostExecute matches.
                return "Unable to retrieve web page. URL may be invalid.";
            }
        }
        // onPostExecute displays the results of the AsyncTask.//RESPUESTA DEL SERVIDOR
        @Override
        protected void onPostExecute(String result) {
            // A failed download is recognised only by this exact string match, and the toast is
            // shown instead of any parsing.
            if (result.equals("Unable to retrieve web page. URL may be invalid.")) {
                Toast.makeText(getApplicationContext(), "No se pudo conectar con el servidor", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                // la respuesta es un arreglo JSON y la pasamos al objeto ja
                ja = new JSONArray(result);
                // Creamos variables de tipo arreglo para almacenar los datos de la sesion
                idv3 = new String[ja.length()];
                fecha3 = new String[ja.length()];
                hin3 = new String[ja.length()];
                hfn3 = new String[ja.length()];
                contenido3 = new String[ja.length()];
                obs3 = new String[ja.length()];
                idstu3 = new String[ja.length()];
                idprfe3 = new String[ja.length()];
                idasg3 = new String[ja.length()];
                ses3 = new String[ja.length()];

                horario3 = new String[ja.length()];
                idfacu3 = new String[ja.length()];
                idprog3= new String[ja.length()];
                nprofe3= new String[ja.length()];
                nasignatura3= new String[ja.length()];
                nprograma3= new String[ja.length()];
                nfacu3= new String[ja.length()];
                // Every array gets the reply length, which keeps index inicio aligned across all
                // eighteen fields.
                apeprofe= new String[ja.length()];


                // An empty array starts no activity and only shows the toast.
                if (ja.length() != 0) { //si se presenta alguna fila entonces ingrese al condicional
                    // Recorremos el JSONArray con ciclo for hasta el tamaño del objeto
                    for (int inicio = 0; inicio < ja.length(); inicio++) {
                        //con el arreglo ja creamos un subobjeto jo y obtenemos el valor de las columnas del registo almacenado
                        JSONObject jo = ja.getJSONObject(inicio);

                        // Keys must match the server's spelling letter for letter, as in
                        // idasigntatura, hrario and apeprofes. getString throws JSONException for
                        // a missing key, which jumps to the catch and skips the remaining rows,
                        // while screens already started for earlier rows stay open.
                        idv2=jo.getString("id");
                        fecha2=jo.getString("fecha");
                        hin2=jo.getString("horaini");
                        hfn2=jo.getString("horafn");
                        contenido2=jo.getString("contenido");
                        obs2=jo.getString("obs");
                        idstu2=jo.getString("idestudiante");
                        idprfe2=jo.getString("idprofe");
                        idasg2=jo.getString("idasigntatura");
                        ses2=jo.getString("sesion");

                        horario2=jo.getString("hrario");
                        idfacu2=jo.getString("idfacultad");
                        idprog2=jo.getString("idprograma");
                        nprofe2=jo.getString("nprofe");
                        nasignatura2=jo.getString("nasignatura");
                        nprograma2=jo.getString("nprograma");
                        nfacu2=jo.getString("nfacu");
                        aprofe=jo.getString("apeprofes");


                        // The arrays keep a value for every row at index inicio, while the scalar
                        // fields above hold only the last row once the loop ends.
                        idv3[inicio]=idv2;
                        fecha3[inicio]=fecha2;
                        hin3[inicio]=hin2;
                        hfn3[inicio]=hfn2;
                        contenido3[inicio]=contenido2;
                        obs3[inicio]=obs2;
                        idstu3[inicio]=idstu2;
                        idprfe3[inicio]=idprfe2;
                        idasg3[inicio]=idasg2;
                        ses3[inicio]=ses2;

                        horario3[inicio]=horario2;
                        idfacu3[inicio]=idfacu2;
                        idprog3[inicio]=idprog2;
                        nprofe3[inicio]=nprofe2;
                        nasignatura3[inicio]=nasignatura2;
                        nprograma3[inicio]=nprograma2;
                        nfacu3[inicio]=nfacu2;
                        apeprofe[inicio]=aprofe;


                        // These extra keys are the names the receiving activity has to look up.
                        // nombre and docu are forwarded so the next screen still knows the user.
                        Intent intent = new Intent(Generar_contenidos.this, Firma_clase_est.class);
                        intent.putExtra("nombre",nombre);
                        intent.putExtra("docu",docu);
                        intent.putExtra("gcfecha",fecha3[inicio]);
                        intent.putExtra("gchin",hin3[inicio]);
                        intent.putExtra("gchfin",hfn3[inicio]);
                        intent.putExtra("gccont",contenido3[inicio]);
                        intent.putExtra("gcobs",obs3[inicio]);
                        intent.putExtra("gcidprofe",idprfe3[inicio]);
                        intent.putExtra("gcasg",idasg3[inicio]);
                        intent.putExtra("gcsesion",ses3[inicio]);

                        intent.putExtra("gchorario",horario3[inicio]);
                        intent.putExtra("gcidfacu",idfacu3[inicio]);
                        intent.putExtra("gcidprog",idprog3[inicio]);
                        intent.putExtra("gcnprofe",nprofe3[inicio]);
                        intent.putExtra("gcnasg",nasignatura3[inicio]);
                        intent.putExtra("gcnprog",nprograma3[inicio]);
                        intent.putExtra("gcnfacu",nfacu3[inicio]);
                        intent.putExtra("apeprofe",apeprofe[inicio]);


                        // startActivity runs inside the loop, so each row starts its own
                        // Firma_clase_est. With three rows, three are started and the one for the
                        // last row ends up on top.
                        startActivity(intent);


                    }//fin del for



                }//fin del if 0
                else {
                    Toast.makeText(getApplicationContext(), "No se ha creado ningún asignatura", Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                // A reply that is not a JSON array only prints a stack trace and gives the user no
                // message.
                e.printStackTrace();
            }
        }
    }


    private String downloadUrl(String myurl) throws IOException { // metodo que conecta el servidor
        InputStream is = null;
        // len is only the read buffer size, not a limit on the reply length.
        int len = 5000;
        Log.i("URL", "" + myurl); //imprimimos en el log la url del servidor
        // Only spaces are rewritten, and values from codificar already contain none, since
        // URLEncoder writes a space as +.
        myurl = myurl.replace(" ", "%20");

        try {
            URL url = new URL(myurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            // getResponseCode here only logs the status. For an error status, getInputStream
            // throws IOException, which doInBackground turns into the sentinel.
            Log.d("respuesta", "The response is: " + conn.getResponseCode());
            is = conn.getInputStream();

            return readIt(is, len);

        } finally {
            // is is null if the connection failed before getInputStream, so close runs only for a
            // stream that was obtained.
            if (is != null) {
                is.close();
            }
        }


    }

    /**
     * Each pass appends only the n characters that read returned. With len 5000, a
     * 12,000-character reply takes at least three reads before read returns -1.
     */
    public String readIt(InputStream stream, int len) throws IOException, UnsupportedEncodingException {
        Reader reader = null;
        reader = new InputStreamReader(stream, "UTF-8");
        char[] buffer = new char[len];
        StringBuilder sb = new StringBuilder();
        int n;
        while ((n = reader.read(buffer)) != -1) {
            sb.append(buffer, 0, n);
        }
        return sb.toString();
    }


    /**
     * A positive answer sends the user to the device home screen and finishes this activity, while
     * a negative answer only dismisses the dialog.
     */
    public void alertOneButton() {
        new AlertDialog.Builder(this)
                .setTitle("Cerrar Sesíón")
                .setMessage("Está seguro de salir...?")
                .setPositiveButton("Si", new DialogInterface.OnClickListener() {

                    @Override
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onClick(DialogInterface dialog, int which) {

                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        // FLAG_ACTIVITY_NEW_TASK lets the home intent start outside this app's
                        // task.
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(startMain);
                        finish();


                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {

                    @Override
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

}
