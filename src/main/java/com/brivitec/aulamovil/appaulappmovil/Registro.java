/*
 * Registers a new user as profile 1 or profile 2, chosen with two radio buttons. Saving checks
 * that the four text fields are filled and a profile is chosen. It then builds a GET request to
 * one of two registration scripts, with every value URL-encoded, and sends it through CargarDatos,
 * which downloads the reply in the background and shows the outcome. Right after starting the
 * request it opens an email chooser addressed to the entered mail and clears the form. Two more
 * buttons open the professor and student report activities, passing docu and nombre as extras.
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
import android.widget.RadioButton;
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

public class Registro extends AppCompatActivity {

    EditText clav,cusu,id,nom,ape,mail;
    EditText Lcusu,Lclav;
    Button bguardar,blista,blistaEst;
    TextView tvnom,tvsalir ;
    RadioButton rper1,rper2;
    String clave,usuario,nombre,sapellido,cepefil,docu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registro);
        id = (EditText) findViewById(R.id.cid);
        nom = (EditText) findViewById(R.id.cnom);
        ape = (EditText) findViewById(R.id.cape);
        mail = (EditText) findViewById(R.id.cmail);
        cusu = (EditText) findViewById(R.id.cid);
        clav = (EditText) findViewById(R.id.cid);
        Lcusu = (EditText) findViewById(R.id.cusuario);
        Lclav = (EditText) findViewById(R.id.cclave);
        bguardar = (Button) findViewById(R.id.bGuardar);
        blista = (Button) findViewById(R.id.bListar);
        blistaEst = (Button) findViewById(R.id.bListarEst);
        rper1 = (RadioButton) findViewById(R.id.cperfil1);
        rper2 = (RadioButton) findViewById(R.id.cperfil2);
        tvnom = findViewById(R.id.nusu);
        Intent elIntent = getIntent();
        //Recuperar nombre
        nombre = elIntent.getStringExtra("nombre")  ;
        tvnom.setText(nombre);
        usuario = elIntent.getStringExtra(cusu.getText().toString());
        clave = elIntent.getStringExtra(clav.getText().toString());
        getSupportActionBar().setDisplayShowHomeEnabled(true);//mostrar icono
        getSupportActionBar().setIcon(R.mipmap.logo_cabecera1);

        tvsalir = findViewById(R.id.csalir);
        tvsalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertOneButton();
            }
        });

        bguardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Capture text after user inputs details
                String con = id.getText().toString();
                String asi = nom.getText().toString();
                String pro = ape.getText().toString();
                String hor = mail.getText().toString();
                boolean per1 = rper1.isChecked();
                boolean per2 = rper2.isChecked();

                // Each empty field gets its own toast, so several toasts can queue on one press.
                // These checks only warn; whether anything is sent is decided by the if-else chain
                // below.
                if(con.length() ==0)
                {
                    Toast.makeText(getApplicationContext(), "Debe ingresar el Curso",Toast.LENGTH_SHORT).show();
                }
                if(asi.length() == 0)
                {
                    Toast.makeText(getApplicationContext(), "Debe ingresar el Curso",Toast.LENGTH_SHORT).show();
                }
                if(pro.length() == 0)
                {
                    Toast.makeText(getApplicationContext(), "Debe ingresar el Curso",Toast.LENGTH_SHORT).show();
                }
                if(hor.length() == 0)
                {
                    Toast.makeText(getApplicationContext(), "Debe ingresar el Curso",Toast.LENGTH_SHORT).show();
                }
                // A missing profile wins over empty fields, so with both radios off no request is
                // built. With a profile chosen but any field empty, the empty branch sends
                // nothing.
                if(per1 == false && per2 == false)
                { Toast.makeText(getApplicationContext(), "Debe seleccionar un perfil",Toast.LENGTH_SHORT).show(); }
                else if(con.length() == 0 || asi.length() == 0 || pro.length() == 0 || hor.length() == 0  )
                {
                }
                else {

                    // rper1 sends to registro_prof.php with cidperfil=1 and rper2 to
                    // registro_est.php with cidperfil=2; both URLs otherwise carry the same
                    // parameters.
                    if (rper1.isChecked()) {
                        CargarDatos asyncTask = new CargarDatos();
                        String miurl = "http://www.campus.example/aulamovil/registro_prof.php?cid=" + codificar(id.getText().toString()) + "&cnombre=" + codificar(nom.getText().toString()) +
                                "&capellido=" + codificar(ape.getText().toString()) + "&cmail=" + codificar(mail.getText().toString()) + "&cusuario=" + codificar(cusu.getText().toString()) + "&cclave=" + codificar(clav.getText().toString())
                                + "&cidperfil=1";
                        // execute returns at once, so enviar_mail and limpiar run before the
                        // server replies; the URL string is already built, so clearing the fields
                        // cannot change the request.
                        asyncTask.execute(miurl);
                        // Must run before limpiar because it reads mail, cusu and clav from the
                        // form.
                        enviar_mail();
                        limpiar();

                    } else if (rper2.isChecked()) {
                        CargarDatos asyncTask = new CargarDatos();
                        String miurl = "http://www.campus.example/aulamovil/registro_est.php?cid=" + codificar(id.getText().toString()) + "&cnombre=" + codificar(nom.getText().toString()) +
                                "&capellido=" + codificar(ape.getText().toString()) + "&cmail=" + codificar(mail.getText().toString()) + "&cusuario=" + codificar(cusu.getText().toString()) + "&cclave=" + codificar(clav.getText().toString())
                                + "&cidperfil=2";
                        asyncTask.execute(miurl);
                        enviar_mail();
                        limpiar();
                    }
                }

            }
        });
        blista.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent elIntent = getIntent();
                // Passes docu and nombre so the report screen can carry the same user.
                Intent intent = new Intent(Registro.this, Reporte_profesores.class);
                intent.putExtra("docu", docu);
                intent.putExtra("nombre", nombre);
                startActivity(intent);

            }
        });
        blistaEst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent elIntent = getIntent();
                Intent intent = new Intent(Registro.this, Reporte_estudiantes.class);
                intent.putExtra("docu", docu);
                intent.putExtra("nombre", nombre);
                startActivity(intent);

            }
        });
    }

    // Codifica un valor para usarlo como parametro de la URL
    private String codificar(String valor) {
        try {
            // URLEncoder turns a space into + and non-ASCII characters into UTF-8 percent escapes;
            // for example "a ñ" becomes "a+%C3%B1", so the space replacement in downloadUrl finds
            // nothing left in encoded values.
            return URLEncoder.encode(valor, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so the raw value comes back
            // here only if that guarantee fails.
            return valor;
        }
    }

    //////////CONEXION A WEB SERVICE//////
    private String downloadUrl(String myurl) throws IOException {
        // Reads the retrieved web page content 500 characters at a time.
        // The query string carries the password, so only the address is logged
        int consulta = myurl.indexOf('?');
        // For example, a URL ending in registro_est.php?cid=... is logged only up to
        // registro_est.php.
        Log.i("URL", "" + (consulta >= 0 ? myurl.substring(0, consulta) : myurl));
        myurl = myurl.replace(" ", "%20");
        InputStream is = null;
        // Chunk size for readIt; the full body is still read, in pieces of up to 500 characters.
        int len = 500;

        try {
            URL url = new URL(myurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);

            // Starts the query
            conn.connect();
            // The code is only logged; an HTTP error status makes getInputStream throw
            // IOException, which CargarDatos maps to the failure sentinel.
            int response = conn.getResponseCode();
            Log.d("respuesta", "The response is: " + response);
            is = conn.getInputStream();

            // Convert the InputStream into a string
            String contentAsString = readIt(is, len);
            return contentAsString;

        }finally {
            // Runs even when readIt throws; if getInputStream failed, is stays null and nothing is
            // closed.
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * Appends chunks until read returns -1, so a 1200-character body needs at least three reads;
     * decoding is always UTF-8, whatever charset the server declares.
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
     * Builds a plain-text ACTION_SEND and lets the user pick the mail app through a chooser; the
     * recipient comes from the mail field.
     */
    public void enviar_mail(){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setData(Uri.parse("mailto"));
        intent.setType ("text/plain");
        // EXTRA_EMAIL expects a String array, hence the one-element array.
        intent.putExtra (Intent.EXTRA_EMAIL, new String[]{mail.getText().toString()});
        intent.putExtra (Intent.EXTRA_TEXT, cusu.getText().toString());
        intent.putExtra (Intent.EXTRA_TEXT, clav.getText().toString());
        startActivity(Intent.createChooser(intent, "send Email"));
    }

    /**
     * Empties the six text fields but keeps the radio selection, so the next registration uses the
     * same profile unless changed.
     */
    public void limpiar(){
        id.setText("");
        nom.setText("");
        ape.setText("");
        mail.setText("");
        cusu.setText("");
        clav.setText("");
    }

    //////////CONEXION A WEB SERVICE//////
    private class CargarDatos extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {

            try {
                // Any IOException, including timeouts and HTTP error statuses, becomes this
                // sentinel text, which onPostExecute matches exactly, so both strings must stay
                // identical.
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
            // Any other body is reported as saved, whatever the server returned.
            Toast.makeText(getApplicationContext(),"Los datos se guardaron éxitosamente", Toast.LENGTH_LONG).show();
        }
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
                        Registro.this.finish();
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).show();
    }
}
