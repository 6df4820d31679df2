/*
 * Lets a logged-in user enroll in a subject for an academic period. On creation it reads the
 * user's document, name and subject data from the launching Intent, then fetches the program list
 * from the web service. That list fills a spinner whose position maps to a program id through a
 * parallel array. Pressing save works out the period from the date picker and sends an insert
 * request carrying the subject, period, user and selected program as GET parameters. Each network
 * call runs in an AsyncTask that downloads the body with downloadUrl and reports failure through a
 * fixed sentinel string.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reg_auto_mat_est extends AppCompatActivity {

    EditText per_aca,id_est,id,profe,asignat,programa ;
    EditText nom_sig;
    EditText ident;
    Button bguardar,bmodificar,beliminar,bconsultar,blista;
    DatePicker datePicker;
    TextView tvnom,tvsalir ;
    Spinner sprog,sasignat;
    String[] elementos;
    /**
     * Holds the program names, and identificador holds the matching ids at the same index;
     * Consulta_programa fills both and the spinner in mostrar2 reads them.
     */
    String[] elementos2;
    String[] identificador2;
    /**
     * Academic period in the form year-half; it is rebuilt on every save press and stays empty
     * until the first press.
     */
    String peraca = "";
    Intent intent;
    int idasignat;
    String idasignatura;//para recuperar el id de la asignatura
    String idprofe;//para se autocompleta el id del profesor
    String docu;
    String asig;
    String idasig;
    String idprog;
    String prog;
    String miurl = "";
    String miurl2 = "";
    JSONArray ja = null;
    String nombre;
    /**
     * Id of the selected program. It is 0 until the spinner reports a selection, and that 0 is
     * what the save request sends if the program list never loaded.
     */
    int idprograma;
    String n_asignatura;
    /**
     * Indexed by spinner position, so it must keep the same length and order as elementos2.
     */
    String[] identificador;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reg_auto_mat_est);
        per_aca = findViewById(R.id.cper_aca);
        id_est = findViewById(R.id.cid_est);
        asignat = findViewById(R.id.cidasinatura);
        id = findViewById(R.id.cid);
        programa = findViewById(R.id.cprog);
        sasignat = findViewById(R.id.sasignatura);
        profe = findViewById(R.id.cid_estud);
        nom_sig = findViewById(R.id.casignat);
        sprog = findViewById(R.id.sprograma);
        datePicker = (DatePicker) findViewById(R.id.datePicker2);
        beliminar = (Button) findViewById(R.id.bEliminar);
        bmodificar = (Button) findViewById(R.id.bModificar);
        bguardar = (Button) findViewById(R.id.bGuardar);
        bconsultar = (Button) findViewById(R.id.bConsultar);
        tvnom = findViewById(R.id.nusu);
        blista = (Button) findViewById(R.id.bListar);
        //Recuperar clave
        Intent elIntent = getIntent();
        // docu is both the visible id and the cid_est parameter of the insert request;
        // getStringExtra gives null when the extra is absent.
        docu =  elIntent.getStringExtra("docu");
        id.setText(docu);
        //Recuperar nombre
        nombre = elIntent.getStringExtra("nombre")  ;
        tvnom.setText(nombre);
        //llenar campos de asignatura
        idasignatura = elIntent.getStringExtra("idasignatura");
        n_asignatura = elIntent.getStringExtra("n_asignatura");
        idprofe = elIntent.getStringExtra("idprofe");
        profe.setText(docu);
        nom_sig.setText(n_asignatura);

        bguardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Capture text after user inputs details
                int day = 0;
                int month = 0;
                int year = 0;

                datePicker =  findViewById(R.id.datePicker2);
                day = datePicker.getDayOfMonth();
                // getMonth() is zero-based, so adding 1 gives 1 to 12; a picker set to August
                // returns 7, giving month 8.
                month = 1 + datePicker.getMonth();
                year = datePicker.getYear();
                String fecha = Integer.toString(year);
                // Periodo academico: enero-junio es el 1, julio-diciembre el 2
               if(month == 1)
                    peraca = fecha +"-1";
                else if(month == 2)
                    peraca = fecha +"-1";
                else if(month == 3)
                    peraca = fecha +"-1";
               else if(month == 4)
                    peraca = fecha +"-1";
                else if(month == 5)
                    peraca = fecha +"-1";
                else if(month == 6)
                    peraca = fecha +"-1";
                else if(month == 7)
                    peraca = fecha +"-2";
                else if(month == 8)
                    peraca = fecha +"-2";
                else if(month == 9)
                    peraca = fecha +"-2";
                else if(month == 10)
                    peraca = fecha +"-2";
               else if(month == 11)
                    peraca = fecha +"-2";
                else if(month == 12)
                    peraca = fecha +"-2";

                CargarDatos asyncTask = new CargarDatos();
                // Values are concatenated as they are; downloadUrl only turns spaces into %20
                // before connecting. idprograma is read at press time, so it reflects the current
                // spinner selection.
                String miurl = "http://www.campus.example/aulamovil/insertar_mat_clase.php?cid="+idprofe+"&cidasinatura="+idasignatura+
                        "&cper_aca="+peraca+"&cid_est="+docu+"&cprog="+idprograma ;
                // The request runs off the UI thread, and the result toast appears later from
                // CargarDatos.onPostExecute.
                asyncTask.execute(miurl);



            }
        });
        tvsalir = findViewById(R.id.csalir);
        tvsalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertOneButton();
            }
        });


        getSupportActionBar().setDisplayShowHomeEnabled(true);//mostrar icono
        getSupportActionBar().setIcon(R.mipmap.logo_cabecera1);
        //listar programas

        init2();
    }

    /**
     * Starts the program-list fetch. The spinner is filled only after Consulta_programa parses the
     * response, so idprograma stays 0 until then.
     */
    public void init2() {
        miurl2 = "http://www.campus.example/aulamovil/consultar_programa.php";
        Consulta_programa asyncTask2 = new Consulta_programa();
        asyncTask2.execute(miurl2);
    }

    //spinner programas
    public void mostrar2(){
        // elementos2 must already be filled; the adapter shows the names in their array order.
        ArrayAdapter adaptador = new ArrayAdapter(this, android.R.layout.simple_spinner_item,elementos2);
        adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sprog.setAdapter(adaptador);
        sprog.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // pos indexes both arrays, so identificador[pos] is the id of the name shown; a
                // non-numeric id throws NumberFormatException here. The Spinner also reports its
                // initial position 0 after layout, so the first program is chosen without user
                // action.
                idprograma = Integer.parseInt(identificador[pos]);
                String nprog = parent.getItemAtPosition(pos).toString();
                programa.setText(nprog);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
    private String downloadUrl(String myurl) throws IOException {
        // Reads the retrieved web page content 5000 characters at a time.
        Log.i("URL", "" + myurl);
        // Only spaces are escaped; any other reserved characters in the values are sent as
        // written.
        myurl = myurl.replace(" ", "%20");
        InputStream is = null;
        int len = 5000;

        try {
            URL url = new URL(myurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // A read stalling past 10 s or a connect taking over 15 s throws
            // SocketTimeoutException, an IOException, which the AsyncTasks turn into the failure
            // sentinel.
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);

            // Starts the query
            conn.connect();
            // The code is only logged; an HTTP error status makes getInputStream throw IOException
            // instead of returning the error body.
            int response = conn.getResponseCode();
            Log.d("respuesta", "The response is: " + response);
            is = conn.getInputStream();

            // Convert the InputStream into a string
            String contentAsString = readIt(is, len);
            return contentAsString;

        }finally {
            // Closing in finally releases the stream even when readIt throws; if getInputStream
            // failed, is stays null and nothing is closed.
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * Reads the whole body, because len is only the chunk size, not a limit. A 12000-character
     * response takes at least three reads of up to 5000 characters, appended in order until read
     * returns -1. The caller owns and closes the underlying stream.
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


    public void  alertOneButton() {
        new AlertDialog.Builder(this)
                .setTitle("Cerrar Sesíón")
                .setMessage("Está seguro de salir...?")
                .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onClick(DialogInterface dialog, int id) {
                        // Yes opens the device home screen in a new task and finishes only this
                        // activity; No just closes the dialog.
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        Reg_auto_mat_est.this.finish();
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).show();
    }

    //////////CONEXION A WEB SERVICE//////
    private class CargarDatos extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {

            try {
                // Any IOException, including timeouts and HTTP error statuses, becomes this
                // sentinel text, and onPostExecute matches it exactly, so both strings must stay
                // identical.
                return downloadUrl(urls[0]);
            } catch (IOException e) {
                return "Unable to retrieve web page. URL may be invalid.";
            }
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            // Any other body, even an empty one or a server message, is reported as a successful
            // enrollment.
            if (result.equals("Unable to retrieve web page. URL may be invalid.")) {
                Toast.makeText(getApplicationContext(), "No se pudo conectar con el servidor", Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(getApplicationContext(),"La matricula se creo éxitosamente", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Expects a JSON array and copies its positions 1 to 4 into id_est, asignat, programa and
     * per_aca; a parse error or a shorter array only prints a stack trace.
     */
    private class ConsultarDatos extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {

            try {
                return downloadUrl(urls[0]);
            } catch (IOException e) {
                return "Unable to retrieve web page. URL may be invalid.";
            }
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            if (result.equals("Unable to retrieve web page. URL may be invalid.")) {
                Toast.makeText(getApplicationContext(), "No se pudo conectar con el servidor", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                JSONArray ja=new JSONArray(result);
                id_est.setText(ja.getString(1));
                asignat.setText(ja.getString(2));
                programa.setText(ja.getString(3));
                per_aca.setText(ja.getString(4));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses the program list into the two parallel arrays used by the spinner, then builds the
     * spinner.
     */
    private class Consulta_programa extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {

            try {
                return downloadUrl(urls[0]);
            } catch (IOException e) {
                return "Unable to retrieve web page. URL may be invalid.";
            }
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {

            if (result.equals("Unable to retrieve web page. URL may be invalid.")) {
                Toast.makeText(getApplicationContext(), "No se pudo conectar con el servidor", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                // Kept in the field ja; a body that is not a JSON array throws JSONException and
                // leaves the spinner unset.
                ja = new JSONArray(result);//contenido del archivo se debe pasar a un array para recorrerlo
                elementos2 = new String[ja.length()];
                identificador = new String[ja.length()];
                if (result.length() != 0) {
                    for (int i = 0; i < ja.length(); i++) {
                        // Each element must be an object with id_programa and nomb_programa; a
                        // missing key throws JSONException before mostrar2 is reached, so the
                        // spinner is not built.
                        JSONObject jo = ja.getJSONObject(i);
                        idprog = jo.getString("id_programa");
                        prog = jo.getString("nomb_programa");
                        elementos2[i]= prog;
                        identificador[i] = idprog;

                    }
                    // Called only after both arrays are complete, so every spinner position has an
                    // id.
                    mostrar2();


                } else {
                    Toast.makeText(getApplicationContext(), "No se ha creado ningún asignatura", Toast.LENGTH_LONG).show();
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
