/*
 * Signs in an administrator the same way as the main login screen, but against a separate server
 * script and without a progress bar. The click handler sends the encoded user name and password as
 * a GET query through ConsultarDatos. That task fetches the reply off the main thread with
 * downloadUrl and readIt and fills the form from the returned JSON array. It opens the
 * administrator menu only when element 6 equals the profile code "3".
 */
package com.brivitec.aulamovil.appaulappmovil;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

public class Login_amd extends AppCompatActivity {

    EditText id,nom,ape,mail, cusu, clav, prog, perfil;
    TextView tvnom, tvreg;
    Button blogin;

    /**
     * The only profile code checked here; any other value leaves the user on this screen.
     */
    String per_admon = "3";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_amd);
        id = (EditText) findViewById(R.id.cid);
        nom = (EditText)findViewById(R.id.cnom);
        ape = (EditText)findViewById(R.id.cape);
        mail = (EditText)findViewById(R.id.cmail);
        cusu = (EditText)findViewById(R.id.cusuario);
        clav = (EditText)findViewById(R.id.cclave);
        perfil = (EditText)findViewById(R.id.cperfil);
        tvreg = (TextView)findViewById(R.id.cregistro);
        blogin = (Button)findViewById(R.id.btn_login);
        tvnom = (TextView)findViewById(R.id.nusu);

        //boton para l iniciar la seccion con el usuario

        blogin.setOnClickListener (new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // A request goes out only when both fields hold text; otherwise a single toast
                // appears, the same one for either empty field.
                if(!cusu.getText().toString().isEmpty() && !clav.getText().toString().isEmpty())
                { // no hay ningun campo de texto en blanco
                    new ConsultarDatos().execute("http://www.appserver.example/aulamovil/consulta_login_amd.php?" +
                            "cusuario="+Uri.encode(cusu.getText().toString()) +"&cclave="+Uri.encode(clav.getText().toString()));
                }
                else
                {
                    Toast.makeText(getApplicationContext(),"Usuario o Contraseña incorrecta", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //introducir y llamar al registrarse
        tvreg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Registrame();
            }
        });

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.logo_cabecera1);
    }

    /**
     * Opens the registration screen on top of this one.
     */
    public void Registrame (){
        Intent registrame=new Intent(Login_amd.this,Registro.class);
        startActivity(registrame);
    }

    public void Registrarse (){
        Intent registrarse=new Intent(Login_amd.this,Menu_profesor.class);
        startActivity(registrarse);
    }

    /**
     * Same blocking GET as on the main login screen: it logs only the address before ?, waits up
     * to 15 s to connect and 10 s per read, and closes the stream in finally.
     */
    private String downloadUrl(String myurl) throws IOException
    {
        // Solo se registra la direccion sin los parametros (contienen la clave)
        Log.i("URL","" + myurl.split("\\?")[0]);
        myurl = myurl.replace(" ","%20");

        InputStream is = null;
        // Reads the retrieved web page content 500 characters at a time.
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
            int response = conn.getResponseCode();
            Log.d("respuesta", "The response is: " + response);
            is = conn.getInputStream();

            // Convert the InputStream into a string
            String contentAsString = readIt(is, len);
            return contentAsString;

            // Makes sure that the InputStream is closed after the app is
            // finished using it.
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * Reads to the end of the stream in chunks of len characters, so bodies longer than 500
     * characters come back whole.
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

    public void limpiar () {
        cusu.setText("");
        clav.setText("");
    }

    /**
     * No progress is published, hence Void, and doInBackground goes straight to the request.
     */
    private class ConsultarDatos extends AsyncTask<String, Void, String>
    {

        @Override
        protected String doInBackground(String... urls)
        {
            try
            {
                return downloadUrl(urls[0]);

            }
            catch (IOException e)
            {
                // Must match the string tested in onPostExecute, which turns it into the
                // connection toast.
                return "Unable to retrieve web page. URL may be invalid.";
            }
        }
        @Override
        protected void onPostExecute(String result)
        {

            JSONArray jArray = null;
            if (result.equals("Unable to retrieve web page. URL may be invalid.")) {
                Toast.makeText(getApplicationContext(), "No se pudo conectar con el servidor", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                // Expects at least seven elements, which fill id through perfil in order; a
                // malformed or short reply throws JSONException, which is only printed.
                jArray = new JSONArray(result);
                id.setText(jArray.getString(0));
                nom.setText(jArray.getString(1));
                ape.setText(jArray.getString(2));
                mail.setText(jArray.getString(3));
                cusu.setText(jArray.getString(4));
                clav.setText(jArray.getString(5));
                perfil.setText(jArray.getString(6));

                // cusu and clav now hold elements 4 and 5, so the outcome rests on element 6 being
                // "3"; on a match the menu gets elements 0 to 2 as doc, nombre and apellido, and
                // the form is cleared.
                if (cusu.getText().toString().equals(jArray.getString(4)) && //USUARIO Y CONTRASEÑA REGISTRADOS
                        clav.getText().toString().equals(jArray.getString(5))&& per_admon.equals(jArray.getString(6))) {//PERFIL REGISTRADO
                    Intent intent = new Intent(Login_amd.this, Menu_administrador.class);
                    intent.putExtra("doc", jArray.getString(0));   //PARAMETROS QUE SERAN LLEVADOS A LA SIGUIENTE CLASE
                    intent.putExtra("nombre", jArray.getString(1));
                    intent.putExtra("apellido", jArray.getString(2));
                    startActivity(intent);
                    limpiar();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
