/*
 * Signs a user in by sending the typed user name and password as query parameters of a GET request
 * on a background task. It then reads the reply as a JSON array and opens the teacher or student
 * screen according to its profile value. The click handler checks the two fields and starts
 * ConsultarDatos, which animates the progress bar, fetches the reply through downloadUrl and
 * readIt off the main thread, and hands the text back to the main thread. The views bound in
 * onCreate are shared by the handler and the task. The options menu and three information dialogs
 * lead to registration, the administrator login and exit.
 */
package com.brivitec.aulamovil.appaulappmovil;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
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

public class Login extends AppCompatActivity {

    /**
     * Views found once in onCreate; the task later overwrites id through perfil with values from
     * the server reply, so each id must exist in the login layout.
     */
    EditText id,nom,ape,mail, cusu, clav, prog, perfil;
    TextView tvnom, tvreg;
    Button blogin;

    /**
     * Profile codes compared as strings with element 6 of the reply: "1" leads to the teacher menu
     * and "2" to the student list.
     */
    String per_profe = "1";
    String per_est = "2";
    String per_admon = "3";

    /**
     * Bound by añadirvistas and then shown, advanced and hidden by ConsultarDatos.
     */
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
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

        // Must run before any click can start ConsultarDatos, because onPreExecute uses
        // progressBar at once.
        añadirvistas();

        //boton para l iniciar la seccion con el usuario

        blogin.setOnClickListener (new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                blogin.setClickable(true);

                String str_user = cusu.getText().toString();
                String str_pass = clav.getText().toString();



                // The two checks are independent: with both fields empty both toasts appear, and
                // with only the user empty the first toast shows while the else-if stays false, so
                // no request is sent.
                if (str_user.length()==0)
                {
                    Toast.makeText(getApplicationContext(),"Debe ingresar su suario", Toast.LENGTH_SHORT).show();
                }
                if (str_pass.length()==0)
                {
                    Toast.makeText(getApplicationContext(),"Debe ingresar su contraseña", Toast.LENGTH_SHORT).show();
                }
                else if (str_user.length()!=0&&str_pass.length()!=0) {

                    // Uri.encode escapes both values so that characters such as & or = cannot
                    // split the query; the whole URL is the task's only parameter.
                    new ConsultarDatos().execute("http://www.appserver.example/aulamovil/consulta_login.php?" +
                            "cusuario="+Uri.encode(cusu.getText().toString()) +"&cclave="+Uri.encode(clav.getText().toString()));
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

        // Shows an icon at the left of the action bar.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.logo_cabecera1);
    }

    public void añadirvistas ()
    {
        progressBar = (ProgressBar) findViewById(R.id.progressBarCircular);
        // Starts the bar empty; ConsultarDatos raises it one step at a time.
        progressBar.setProgress(0);
    }

    public void Registrame (){
        Intent registrame=new Intent(Login.this,Registro.class);
        startActivity(registrame);
    }

    public void Registrarse (){
        Intent registrarse=new Intent(Login.this,Menu_profesor.class);
        startActivity(registrarse);
    }

    /**
     * Performs a blocking GET and returns the whole body as text, so it must run off the main
     * thread, as ConsultarDatos does. Only the part before the first ? is logged, which keeps the
     * query out of the log. A connect slower than 15 s or a read stalled over 10 s ends in an
     * IOException, as does an error status when getInputStream is called; the task turns that into
     * its failure string.
     */
    private String downloadUrl(String myurl) throws IOException
    {
        // Solo se registra la direccion sin los parametros (contienen la clave)
        Log.i("URL","" + myurl.split("\\?")[0]);
        // Turns any literal space into %20, since the URL class takes the string as given and does
        // not escape it.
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
            // The status is only logged; no branch depends on it.
            int response = conn.getResponseCode();
            Log.d("respuesta", "The response is: " + response);
            is = conn.getInputStream();

            // Convert the InputStream into a string
            String contentAsString = readIt(is, len);
            return contentAsString;

            // Makes sure that the InputStream is closed after the app is
            // finished using it.
        } finally {
            // is stays null when the request fails before a stream exists; on every other path,
            // including a failure inside readIt, the stream is closed.
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * Decodes the stream as UTF-8 and appends the n characters each read returns until read gives
     * -1, so the whole body comes back, not just the first len characters: a 1200-character reply
     * with len 500 appends 500, 500 and 200. The reader is not closed here; downloadUrl closes the
     * underlying stream.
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
     * These handlers take a View, the form used by layout onClick attributes; the argument is
     * ignored, so the menu passes null.
     */
    public void acerca_app (View view){alertOneButtonAcercaAulaapMovil();}
    public void descripcion_app (View view){alertOneButtonDescripcion();}
    public void desarrollo_app (View view){alertOneButtonDesarrollo();}
    public void login_admon (View view){
        Intent loguear_amd=new Intent(Login.this,Login_amd.class);
        startActivity(loguear_amd);
    }
    /**
     * Finishes only this activity.
     */
    public void salir_app (View view){finish();}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        //Inflar nuestro menu; esto agrega items a la barra de acciones si esta esta presente
        getMenuInflater().inflate(R.menu.menu, menu);

        return true;
    }

    /**
     * Each known menu id calls one handler and returns true to mark the selection as handled; any
     * other id falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //Maneja el click a iten en la barra de acciones
        int id = item.getItemId();

        if(id == R.id.info_app){
            acerca_app(null);
            return true;
        }

        if(id == R.id.descripcion){
            descripcion_app(null);
            return true;
        }

        if(id == R.id.desarrollo){
            desarrollo_app(null);
            return true;
        }

        if(id == R.id.logueo){
            login_admon(null);
            return true;
        }

        if(id == R.id.salir){
            salir_app(null);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Empties the two input fields once another screen has been opened, so the credentials are not
     * left in the form when the user comes back.
     */
    public void limpiar () {
        cusu.setText("");
        clav.setText("");
    }

    /**
     * The three information dialogs share the same two buttons: Salir sends a home-screen intent
     * in a new task and finishes this activity, while Continuar only cancels the dialog and leaves
     * the login screen as it was.
     */
    public void alertOneButtonAcercaAulaapMovil() {
        new AlertDialog.Builder(this)
                .setTitle("Acerca de la App AppCademia")
                .setMessage("AppCademia es una aplicación construida para ser utilizada en dispositivos móviles: Smartphone con sistema operativo Android, la cual tiene como objetivo brindar a la comunidad Bonaventuriana la posibilidad de gestionar y facilitar la administración de procesos académicos en el aula de clases.\n\n AppCademia está diseñada mediante una serie de interfaces amigables, desde donde podrá controlar su cuenta de usuario, sus actividades académicas y de igual forma, agendarlas. \n")
                .setPositiveButton("Salir", new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        Login.this.finish();
                    }
                })
                .setNegativeButton("Continuar", new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Same buttons and behaviour as the first information dialog; only the title and text differ.
     */
    public void alertOneButtonDescripcion() {
        new AlertDialog.Builder(this)
                .setTitle("Descripción de la App AppCademia")
                .setMessage("AppCademia, es una herramienta para dispositivos móviles Android que tiene como propósito gestionar y administrar las diferentes actividades diarias de estudiantes y profesores en la facultad de ingeniería de la BRIVITEC como producto de sus procesos académicos.\n\n Por otra parte, el estudiante podrá gestionar y administrar sus calificaciones, consultar la programación académica de actividades docentes, consultar las notas definitivas y parciales en cada asignatura, registrar las notas definitivas y el peso de cada corte, evidenciar el valor de la nota faltante para ir en equilibrio académico, verificar y confirmar las actividades de clases y programar sus actividades académicas. Por otro lado, el profesor podrá registrar las calificaciones parciales y definitivas producto de la evaluación de las diferentes actividades de cada corte académico, agendar actividades académicas propias del docente y del estudiante, registrar asistencia a clase, gestionar contenidos de la clase, registrar su asignación académica, registrar estudiantes de sus clases, entre otras.\n\nDe igual forma, se debe tener presente, que el uso de la aplicación no suple la utilización del sistema ASIS, por tanto, utilice esta aplicación como herramienta facilitadora del proceso de sus actividades dentro del aula de clases y posteriormente registrar las calificaciones definitivas en la plataforma.\n")
                .setPositiveButton("Salir", new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        Login.this.finish();
                    }
                })
                .setNegativeButton("Continuar", new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Same buttons and behaviour as the other two dialogs; only the title and text differ.
     */
    public void alertOneButtonDesarrollo() {
        new AlertDialog.Builder(this)
                .setTitle("Desarrollo de la App AppCademia")
                .setMessage("AppCademia es una aplicación para dispositivos móviles inteligentes destinado a la gestión de los procesos académicos llevados a cabos en el aula de clases en la facultad de ingeniería de la Universidad de San buenaventura, sede Bogotá.\n\nEl proyecto fue iniciado y dirigido por el profesor Carlos Méndez Ortiz, con la colaboración de los estudiantes de pregrado: Luis Herrera, Andrés Felipe Castro y Diego Alonso Vargas.\n\nEsta herramienta tiene como población objetivo los estudiantes y profesores de la facultad de ingeniería de la BRIVITEC, ofreciendo calidad y oportunidad al acceso de la información a través de teléfonos móviles inteligentes.\n\nAppCademia está diseñado e implementado mediante arquitectura Cliente-Servidor de 3 capas y en 2 niveles, lo cual permite romper fronteras físicas facilitando la navegación y utilización de la app móvil de forma concurrente desde cualquier punto geográfico que se encuentre el usuario final. \n\nPor otro lado, para su construcción se tuvo en cuenta las etapas de conceptualización, definición, diseño, desarrollo y publicación. en las cuales, se utilizaron herramientas para su programación como: Gestor de bases de datos MySQL Server 5.5, servidor de aplicaciones Apache, servicio web (Rest), lenguajes de programación Java y PHP7 y sistema operativo Android como herramienta de programación de dispositivos móviles.\n\nEn su estructura modular AppCademia, está compuesta por tres módulos: Gestión de Aplicaciones, Gestión de Actividades y Agenda de actividades.\n\n Caracteristicas:\n - Nombre: AppCademia.\n - Versión: 1.0.\n - Recomendaciones técnicas: La    app funciona en dispositivos con sistemas operativos   con versiones entre 5.0 y 8.0.\n")
                .setPositiveButton("Salir", new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        Login.this.finish();
                    }
                })
                .setNegativeButton("Continuar", new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }
    /**
     * Runs one login request: onPreExecute, onProgressUpdate and onPostExecute run on the main
     * thread and touch views, while doInBackground runs on a worker thread and returns the raw
     * reply or a fixed failure string. Each click creates a new instance, since an AsyncTask can
     * be executed only once.
     */
    private class ConsultarDatos extends AsyncTask<String, Integer, String>
    {
        /**
         * Step counter for the progress bar, reset in onPreExecute and counted up in
         * doInBackground.
         */
        int progreso;

        @Override
        protected void onPreExecute()
        {
            progreso = 0;
            progressBar.setVisibility(View.VISIBLE);
        }

        //LLAMADO AL WEB SERVICE
        @Override
        protected String doInBackground(String... urls)
        {
            try
            {
                // Advances the bar from 1 to 100 with a 20 ms pause per step, so about 2 seconds
                // pass before the request is even sent.
                while(progreso < 100)
                {
                    progreso += 1;
                    publishProgress(progreso);
                    SystemClock.sleep(20);
                }
                // Only the first URL passed to execute is used.
                return downloadUrl(urls[0]);

            }
            catch (IOException e)
            {
                // This exact text is the failure signal; onPostExecute tests it with equals, so
                // the two strings must stay identical.
                return "Unable to retrieve web page. URL may be invalid.";

            }
        }
        /**
         * Modifica el progreso de la barra de progreso
         */
        @Override
        protected void onProgressUpdate(Integer... values)
        {
            // values[0] is the single counter passed to publishProgress.
            progressBar.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String result)
        {
            // The bar is hidden for every result, success or failure, before anything else runs.
            progressBar.setVisibility(View.GONE);
            JSONArray jArray = null;
            if (result.equals("Unable to retrieve web page. URL may be invalid.")) {
                Toast.makeText(getApplicationContext(), "No se pudo conectar con el servidor", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                // The reply must be a JSON array of at least seven elements; elements 0 through 6
                // fill id, nom, ape, mail, cusu, clav and perfil in that order. A reply that is
                // not an array, or is shorter, throws JSONException, which is only printed, so no
                // screen opens and no message appears.
                jArray = new JSONArray(result);
                id.setText(jArray.getString(0));
                nom.setText(jArray.getString(1));
                ape.setText(jArray.getString(2));
                mail.setText(jArray.getString(3));
                cusu.setText(jArray.getString(4));
                clav.setText(jArray.getString(5));
                perfil.setText(jArray.getString(6));

                blogin.setClickable(true);


                // Since cusu and clav were just set from elements 4 and 5, the first two checks
                // match, so element 6 picks the branch: "1" opens the teacher menu, "2" the
                // student list, and any other value, such as "3", opens nothing.
                if (cusu.getText().toString().equals(jArray.getString(4)) && //USUARIO Y CONTRASEÑA REGISTRADOS
                        clav.getText().toString().equals(jArray.getString(5)) &&
                            per_profe.equals(jArray.getString(6))) {//PERFIL REGISTRADO
                    Intent intent = new Intent(Login.this, Menu_profesor.class);
                    // Elements 0, 1 and 2 are passed on; the teacher menu gets element 0 under the
                    // key doc.
                    intent.putExtra("doc", jArray.getString(0));   //PARAMETROS QUE SERAN LLEVADOS A LA SIGUIENTE CLASE
                    intent.putExtra("nombre", jArray.getString(1));
                    intent.putExtra("apellido", jArray.getString(2));
                    startActivity(intent);
                    // Clearing runs after startActivity, so the fields are empty when the user
                    // navigates back.
                    limpiar();
                }else if (cusu.getText().toString().equals(jArray.getString(4)) && //USUARIO Y CONTRASEÑA REGISTRADOS
                        clav.getText().toString().equals(jArray.getString(5)) &&
                            per_est.equals(jArray.getString(6))) {//PERFIL REGISTRADO
                    Intent intent = new Intent(Login.this, Lista_gestion_academica_est.class);
                    // The student screen gets element 0 under docu, not doc, so this key must
                    // match what that screen reads.
                    intent.putExtra("docu", jArray.getString(0));   //PARAMETROS QUE SERAN LLEVADOS A LA SIGUIENTE CLASE
                    intent.putExtra("nombre", jArray.getString(1));
                    intent.putExtra("apellido",jArray.getString(2));
                    startActivity(intent);
                    limpiar();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


}
