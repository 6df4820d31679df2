/*
 * Shows the details of one class session and lets the student sign for it. The details come from
 * the launching Intent. onCreate copies the extras into read-only labels and into the editable
 * fields that the request is built from. The Firma button sends those fields as a GET query on a
 * CargarDatos background task, then clears the signature field. downloadUrl fetches the response
 * and readIt turns it into text. onPostExecute compares that text with a fixed error string to
 * choose which toast to show. The Salir label opens a confirmation dialog that sends the user to
 * the home screen.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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

public class Firma_clase_est extends AppCompatActivity {
    /**
     * These editable fields hold the values sent as query parameters, so whatever they show when
     * Firma is tapped is what the server receives.
     */
    EditText edfirma,edprofe,edsesion,edasignatura,edidestudiante,edfecha,fcidest;
    Button bfirma;
    TextView tvnom,tvsalir,nmbprofe1,ses3,fc1,fh1,asga1,hro1,hinic1,hrfin1,content1,observ1,proma1;
    String docu,nombre,edfecha2,ses4,edprofe2,edasignatura2,idasig,ses,idalm,fech,asga2,proma2,fc2,fh2,hro2,hinic2,hrfin2,content2,observ2;
    String miurl = "";
    String nomasig,nom_profe,id = "",nmbprofe2,approf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firma_clase_est);

        bfirma = (Button)findViewById(R.id.bFirma);
        tvnom = (TextView)findViewById(R.id.nusu);
        nmbprofe1 = (TextView)findViewById(R.id.nmbprofe1);
        ses3 = (TextView)findViewById(R.id.ses1);
        asga1 = (TextView)findViewById(R.id.asga1);
        proma1 = (TextView)findViewById(R.id.proma1);
        fc1 = (TextView)findViewById(R.id.fc1);
        fh1 = (TextView)findViewById(R.id.fh1);
        hro1 = (TextView)findViewById(R.id.hro1);
        hinic1 = (TextView)findViewById(R.id.hinic1);
        hrfin1 = (TextView)findViewById(R.id.hrfin1);
        content1 = (TextView)findViewById(R.id.content1);
        observ1 = (TextView)findViewById(R.id.observ1);
        edfirma = (EditText)findViewById(R.id.cfirma);
        edprofe = (EditText)findViewById(R.id.cidprofe);
        edsesion = (EditText)findViewById(R.id.fcses);
        edasignatura = (EditText)findViewById(R.id.fcidasig);
        edidestudiante = (EditText)findViewById(R.id.fcidest);
        edfecha = (EditText)findViewById(R.id.fcfecha);

        // A missing extra gives null from getStringExtra. setText then shows an empty field for
        // it.
        Intent intent = getIntent();
        docu = intent.getStringExtra("docu"); // Recuperamos los parametros del inicio de sesion.
        nombre = intent.getStringExtra("nombre");
        edfecha2 = intent.getStringExtra("gcfecha");
        nmbprofe2 = intent.getStringExtra("gcnprofe");
        edprofe2 = intent.getStringExtra("gcidprofe");
        ses4 = intent.getStringExtra("gcsesion");
        asga2 = intent.getStringExtra("gcnasg");
        edasignatura2 = intent.getStringExtra("gcasg");
        proma2 = intent.getStringExtra("gcnprog");
        fc2 = intent.getStringExtra("gcnfacu");
        fh2 = intent.getStringExtra("gcfecha");
        hro2 = intent.getStringExtra("gchorario");
        hinic2 = intent.getStringExtra("gchin");
        hrfin2 = intent.getStringExtra("gchfin");
        content2 = intent.getStringExtra("gccont");
        observ2 = intent.getStringExtra("gcobs");
        approf = intent.getStringExtra("apeprofe");

        // String concatenation turns a null part into the text "null". If either the name or the
        // surname extra is missing, that word appears in the professor label.
        nom_profe = nmbprofe2+" "+approf;

        idasig = intent.getStringExtra("idasg");
        ses = intent.getStringExtra("ses");
        idalm = intent.getStringExtra("idalm");
        fech = intent.getStringExtra("fch");

        // These first values are overwritten further down for the session, subject, student id and
        // date fields, because a later setText replaces an earlier one.
        edsesion.setText(ses);
        edasignatura.setText(idasig);
        edidestudiante.setText(idalm);
        edfecha.setText(fech);
        tvnom.setText(nombre);

        // From here on, the extras win over the ones set above. The signature and student id both
        // end up as the login document, and the date comes from "gcfecha".
        edfirma.setText(docu);
        edidestudiante.setText(docu);
        edfecha.setText(edfecha2);
        nmbprofe1.setText(nom_profe);
        edprofe.setText(edprofe2);
        ses3.setText(ses4);
        edsesion.setText(ses4);
        asga1.setText(asga2);
        edasignatura.setText(edasignatura2);
        proma1.setText(proma2);
        fc1.setText(fc2);
        fh1.setText(fh2);
        hro1.setText(hro2);
        hinic1.setText(hinic2);
        hrfin1.setText(hrfin2);
        content1.setText(content2);
        observ1.setText(observ2);

        tvsalir = (TextView) findViewById(R.id.csalir);

        tvsalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertOneButton();
            }
        });

        ActionBar ab = getSupportActionBar();
        //Habilitamos el uso de iconos
        ab.setDisplayShowHomeEnabled(true);
        //ponemos un icono a la Action Bar
        ab.setIcon(R.mipmap.logo_cabecera1);

        bfirma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each field is passed through Uri.encode before it is joined into the query, so
                // characters such as & or = in a value cannot split it into extra parameters. The
                // whole URL string is built before execute is called.
                new CargarDatos().execute("http://www.aulamovil-server.example/aulamovil/insertar_firma_est.php?cfirma="+Uri.encode(edfirma.getText().toString())+"&csesion="+Uri.encode(edsesion.getText().toString())+"&cidprofe="+Uri.encode(edprofe.getText().toString())+"&cidasignat="+Uri.encode(edasignatura.getText().toString())+"&cidestudiante="+Uri.encode(edidestudiante.getText().toString())+"&cfecha="+Uri.encode(edfecha.getText().toString()));
                // Runs right after the task is queued. It does not change the request, which
                // already holds the signature text, but the field is empty by the time the result
                // arrives.
                limpiar();
            }
        });
    }

    /**
     * The network call runs in doInBackground off the main thread. onPostExecute then runs on the
     * main thread, where showing a Toast is allowed.
     */
    private class CargarDatos extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            try {
                // Any IOException, including a failed connection or an HTTP error status, is
                // turned into the fixed message below instead of being thrown.
                return downloadUrl(urls[0]);
            } catch (IOException e) {
                return "Unable to retrieve web page. URL may be invalid.";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // This exact text is the only failure signal. It must match the string returned in
            // doInBackground character for character, or failures would show the success toast.
            if (result.equals("Unable to retrieve web page. URL may be invalid.")) {
                Toast.makeText(getApplicationContext(), "No se pudo conectar con el servidor", Toast.LENGTH_LONG).show();
                return;
            }
            // Any other result, whatever the server's body says, is reported as a successful
            // registration.
            Toast t = Toast.makeText(getApplicationContext(), "La firma fue registrada éxitosamente", Toast.LENGTH_LONG);
            t.show();
        }
    }

    private String downloadUrl(String myurl) throws IOException {
        Log.i("URL", "" + myurl);

        // Only spaces are rewritten here. Spaces inside the encoded values are already escaped by
        // Uri.encode, so this affects spaces elsewhere in the URL.
        String urlfin = myurl.replace(" ","%20");

        InputStream is = null;
        int respuesta = 0;

        try {
            URL url = new URL(urlfin);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Gives up with an IOException after 15 s without a connection or 10 s without data
            // while reading.
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);

            // Inicio la consulta...
            conn.connect();
            // The status code is only logged. For a status of 400 or more, getInputStream throws
            // an IOException, which reaches the catch in doInBackground.
            respuesta = conn.getResponseCode();
            Log.d("respuesta", "The response is: " + respuesta);
            is = conn.getInputStream();

            // Convertir el InputStream en un String
            String contentAsString = readIt(is, 5000);
            return contentAsString;
        } finally {
            // The stream is closed whether reading succeeded or threw. is stays null when the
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
        // len only sets the chunk size, not a limit. A 12000-character body is read in pieces such
        // as 5000, 5000 and 2000 until read returns -1.
        char[] buffer = new char[len];
        StringBuilder sb = new StringBuilder();
        int n;
        // read can return fewer characters than the buffer holds, so only the first n are appended
        // each time.
        while ((n = reader.read(buffer)) != -1) {
            sb.append(buffer, 0, n);
        }
        return sb.toString();
    }

    public void alertOneButton(){
        new AlertDialog.Builder(this)
                .setTitle("Cerrar Sesíón")
                .setMessage("Está seguro de salir...?")
                .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Brings the device home screen to the front in a new task. finish then
                        // removes this activity so it is not left underneath.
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
                        // Closes only the dialog and leaves the activity as it was.
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Only the signature field is cleared. The session, subject, student and date fields keep
     * their values for another submission.
     */
    public void limpiar(){
        edfirma.setText("");
    }
}
