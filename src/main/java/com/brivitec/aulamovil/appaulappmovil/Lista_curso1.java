package com.brivitec.aulamovil.appaulappmovil;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Lista_curso1 extends AppCompatActivity {
    // declaracion de variables y objetos
    TextView tvnom, tvsalir;
    Button ingresar, editar;
    String miurl = "";
    String id = "";
    JSONArray ja = null;//arreglo json
    Intent i;
    String docu, nombre;//cedula,nombre
    String lnom = "", lgru = "", ldia = "", lhora = "", llugar = "", lidp = "", lida = "", nu = "", las = "";//nombre asignatura,grupo,dia hora,lugar,id programa,id horario y numeral
    String[] elementos, ids_h, ids_a;
    ListView listView;
    int contador = 0;//contador

    //Método oncreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_curso1);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.logo_cabecera1);

        //textview del layout
        tvnom = (TextView) findViewById(R.id.nusu);

        //datos que se pasan mediante intent
        Intent i = getIntent();
        docu = i.getStringExtra("docu");
        nombre = i.getStringExtra("nombre");

        //setea los datos
        tvnom.setText(nombre);

        //mediante este boton se cierra la sesion
        tvsalir = (TextView) findViewById(R.id.csalir);
        tvsalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* invoca el metodo  alertOneButton*/
                alertOneButton();
            }
        });

        //botones
        ingresar = (Button)findViewById(R.id.ingresar);
        editar   = (Button)findViewById(R.id.editar);

        //listview
        listView = (ListView) findViewById(R.id.LISTA);

        //metodo init2
        init2();
    }

    //Metodo init2
    public void init2(){

        //declaracion de objetos de tipo Intent
        Intent i = getIntent();
        docu = i.getStringExtra("docu");
        nombre = i.getStringExtra("nombre");

        //listener del boton ingresar
        ingresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //metodo ingresar
                ingresar();
            }
        });

        //listerner del boton editar
        editar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //metodo editar
                editar();
            }
        });

        // url para obtener grupos
        miurl = "http://www.aula-servidor.example/aulamovil/obtener_grupos.php?id_profe="
                + docu;
        new ConsultarDatos().execute(miurl);
        // cierre del init
    }

    //Método ingrsar
    public void ingresar(){
        // sin datos cargados no hay curso seleccionado
        if (ja == null) {
            return;
        }
        //declaracion de parametros para validar colores
        int green = Color.parseColor("#16bb1b");
        //ciclo
        for(int i=0; i<listView.getChildCount(); i++){
            int ver = listView.getChildAt(i).getTag() == null ? 0 : Integer.valueOf (listView.getChildAt(i).getTag().toString());

            if(ver == green){
                /*declaración de objetos Intent*/
                Intent in = new Intent(this, Lista_estudiantes.class);
                in.putExtra("nombre",nombre);
                in.putExtra("id_horario",ids_h[listView.getFirstVisiblePosition() + i]);
                in.putExtra("docu",docu);
                in.putExtra("id_asignatura",ids_a[listView.getFirstVisiblePosition() + i]);
                /*abre la activity*/
                startActivity(in);
            }
        }
    }

    //Método editar
    public void editar(){
        // sin datos cargados no hay curso seleccionado
        if (ja == null) {
            return;
        }
        //declaracion de parametros para validar colores
        int green = Color.parseColor("#16bb1b");
        //ciclo for
        for(int i=0; i<listView.getChildCount(); i++){
            int ver = listView.getChildAt(i).getTag() == null ? 0 : Integer.valueOf (listView.getChildAt(i).getTag().toString());

            if(ver == green){
                /*declaración de objetos Intent*/
                Intent intent = new Intent(this, Asignacion_academica.class);
                intent.putExtra("nombre",nombre);
                intent.putExtra("id_horario",ids_h[listView.getFirstVisiblePosition() + i]);
                intent.putExtra("docu",docu);
                intent.putExtra("id_asignatura",ids_a[listView.getFirstVisiblePosition() + i]);
                /*abre la activity*/
                startActivity(intent);
            }
        }
    }

    //Método mostrar
    public void mostrar(){

        //objeto de tipo ArrayAdapter
        ArrayAdapter<String> adaptador =
                new ArrayAdapter<String>(this,
                        android.R.layout.simple_list_item_1,
                        elementos);
        /* Asignamos las views.*/
        listView.setAdapter(adaptador);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                int color = view.getTag() == null ? 0 : Integer.valueOf (view.getTag().toString());

                int green = Color.parseColor("#16bb1b");

                if (color == green){

                    view.setBackgroundColor(Color.parseColor("#4d413e"));
                    view.setTag(null);
                    contador=0;
                } else {
                    if(contador == 0){

                        view.setBackgroundColor(Color.parseColor("#16bb1b"));
                        view.setTag(green);

                        contador = 1;
                    }
                }
            }
        });
    }

    private String downloadUrl(String myurl) throws IOException {
        InputStream is = null;
        Log.i("URL", "" + myurl);
        myurl = myurl.replace(" ", "%20");
        try {
            URL url = new URL(myurl);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);

            conn.connect();// hace la conexion con el url

            int response = conn.getResponseCode();
            Log.d("respuesta", "The response is: " + response);
            is = conn.getInputStream();

            // Convert the InputStream into a string
            String contentAsString = readIt(is);
            return contentAsString;

            // Makes sure that the InputStream is closed after the app is
            // finished using it.
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    public String readIt(InputStream stream) throws IOException {

        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        String line;
        StringBuilder result = new StringBuilder();
        while ((line = reader.readLine()) != null) {
            result.append(line);
        }

        return result.toString();
    }

    /**
     * Uses AsyncTask to create a task away from the main UI thread. This task
     * takes a URL string and uses it to create an HttpUrlConnection. Once the
     * connection has been established, the AsyncTask downloads the contents of
     * the webpage as an InputStream. Finally, the InputStream is converted into
     * a string, which is displayed in the UI by the AsyncTask's onPostExecute
     * method.
     */

    //clase consultar datos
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
                ja = new JSONArray(result);

                elementos = new String[ja.length()];

                ids_h = new String[ja.length()];

                ids_a = new String[ja.length()];

                if(ja.length()!=0) {
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);

                        las  = jo.getString("id_asignatura");

                        lida = jo.getString("id_horario");

                        lnom = jo.getString("nomb_asignatura");

                        lgru = jo.getString("grupo");

                        ldia = jo.getString("dia");

                        lhora = jo.getString("hora");

                        llugar = jo.getString("lugar");

                        lidp = jo.getString("id_programa");

                        elementos[i] = lida + " " + lnom + " , Grupo:" + lgru + " , " + ldia + " , " + lhora + " , Lugar:" + llugar + " ";

                        ids_h[i] = lida;

                        ids_a[i] = las;
                    }
                    mostrar();
                }else{
                    Toast.makeText(getApplicationContext(),
                            "Todavía no has creado ningún curso"
                            , Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }// cierre metodo onPostExecute
    }// cierre de la clase ConsultarDatos

    /**
     * MÉTODO PERMITE CERRAR LA SESIÓN USANDO UNA ACCIÓN SOBRE EL BOTÓN SALIR
     */

    public void alertOneButton() {
        new AlertDialog.Builder(this)
                .setTitle("Cerrar Sesíón")
                .setMessage("Está seguro de salir...?")
                .setPositiveButton("Si",
                        new DialogInterface.OnClickListener() {

                            @Override
                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            public void onClick(DialogInterface dialog, int which) {
                                Intent a = new Intent(Intent.ACTION_MAIN);
                                a.addCategory(Intent.CATEGORY_HOME);
                                a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(a);
                                finish();
                            }
                        })
                .setNegativeButton("NO",
                        new DialogInterface.OnClickListener() {
                            @Override
                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).show();
    }
}
