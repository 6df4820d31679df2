/*
 * Lists the records returned for one user as a tappable list and hands the chosen one to
 * Reg_auto_mat_est. onCreate reads the "docu" and "nombre" extras and calls init2, which starts
 * ConsultarDatos with a GET URL carrying docu as cid_profe. The background step fetches the body
 * through downloadUrl and readIt, and onPostExecute parses it as a JSON array into the parallel
 * arrays elementos, ids_h and ids_a before mostrar binds the list. The field contador and each row
 * view's tag together decide whether a tap opens the next screen. A separate text view asks for
 * confirmation before going to the home screen and finishing.
 */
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

public class Lista_asignat_automat extends AppCompatActivity {
    TextView tvnom, tvsalir;
    String docu, nombre, act, fech, corte;//variables para extra
    ListView lista;
    String miurl = "",ida, ia, id = "";
    String idasig, nomasig;
    /**
     * ids_h holds each row's id_asignatura and ids_a its nomb_asignatura, indexed like elementos,
     * so a list position picks both values passed on in the Intent.
     */
    String [] ids_h;
    String [] ids_a;
    String[] elementos; // matriz donde se guardan los datos
    Button blista;//boton para listar las asignaturas
    JSONArray ja = null;
    /**
     * Stays 0 while no row is selected and becomes 1 after a tap opens Reg_auto_mat_est, which
     * stops other rows from opening it until the green row is tapped again and resets it to 0.
     */
    int contador =0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_asignat_automat);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.logo_cabecera1);
        blista = (Button) findViewById(R.id.blistar_asig);
        tvnom = (TextView) findViewById(R.id.nusu);
        lista = (ListView) findViewById(R.id.LISTA);
        Intent args= getIntent();
        docu = args.getStringExtra("docu");
        nombre = args.getStringExtra("nombre");
        tvnom.setText(nombre);// para mostrar en pantalla el nombre del usuario
        tvsalir=(TextView) findViewById(R.id.csalir);//define un texto para salir de la aplicacion
        tvsalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertOneButton();
            }
        });
        init2();
    }
    public void init2(){
        // Rereads docu from the launching Intent and appends it to the query string as is;
        // downloadUrl only turns spaces into %20.
        docu= this.getIntent().getStringExtra("docu");
        miurl = "http://www.servidor.example/aulamovil/listar_asignat.php?cid_profe="+docu;
        // The download runs off the main thread, and its result reaches onPostExecute on the UI
        // thread, the only place mostrar is called.
        new ConsultarDatos().execute(miurl);//asigna la url al async task, para que internet ejecute la sentencia
    }

    public void mostrar() {
//cargar a un adapter datos de la lista
        ArrayAdapter<String> adp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, elementos);
        lista.setAdapter(adp);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, final long id) {
                //actualiza campo tag con color de fondo
                //primero debe evaluar en el tag del objeto si ya escogió
                int tag_color_anterior = 0;
                // A row's tag holds the selection color as an Integer, or null when the row is
                // unselected; 0 then means no color.
                if( view.getTag() != null){
                    tag_color_anterior = (Integer) view.getTag();
                }

                if( view.getTag() != null){
                    tag_color_anterior = (Integer) view.getTag();
                }
                int color_seteado = Color.parseColor("#16bb1b");
                // Tapping a row whose tag equals the green color undoes the selection: brown
                // background, tag cleared and counter back to 0.
                if(tag_color_anterior == color_seteado)
                {
                    view.setBackgroundColor(Color.parseColor("#4d413e")); //color marrón opaco
                    view.setTag(null);
                    contador=0;
                }
                else
                {
                    // Example: with contador 0, tapping row 2 turns it green, tags it, sends
                    // idasignatura=ids_h[2] and n_asignatura=ids_a[2] and sets contador to 1. A
                    // later tap on row 4 then does nothing, and tapping row 2 again turns it brown
                    // and resets contador.
                    if (contador == 0) {
                        view.setBackgroundColor(Color.parseColor("#16bb1b")); // color verde fosforito
                        view.setTag(color_seteado);
                        Intent ii = new Intent(Lista_asignat_automat.this, Reg_auto_mat_est.class);
                        ii.putExtra("docu", docu);
                        ii.putExtra("nombre", nombre);
                        ii.putExtra("idasignatura",ids_h[position]);
                        ii.putExtra("n_asignatura",ids_a[position]);
                        startActivity(ii);
                        contador=1;
                    }
                }
            }
        });

    }
    //Metodos a usar cuano se hace llamado a php o enviar consultas
    private String downloadUrl(String myurl) throws IOException {
        InputStream is = null;
        Log.i("URL", "" + myurl);
        // Only spaces are escaped; any other character reaches the URL constructor unchanged.
        myurl = myurl.replace(" ", "%20");

        try {
            URL url = new URL(myurl);
            HttpURLConnection conexionhttp = (HttpURLConnection) url.openConnection();
            // Read timeout 10 s and connect timeout 15 s; going past either throws a
            // SocketTimeoutException, an IOException that doInBackground turns into the failure
            // text.
            conexionhttp.setReadTimeout(10000 /* milliseconds */);
            conexionhttp.setConnectTimeout(15000 /* milliseconds */);
            conexionhttp.setRequestMethod("GET");
            conexionhttp.setDoInput(true);
            // Starts the query
            conexionhttp.connect();
            // The status code is only logged; for error statuses getInputStream throws an
            // IOException, which leads to the same failure text.
            int response = conexionhttp.getResponseCode();//valida la respuesta desde el internet
            Log.d("respuesta", "The response is: " + response);
            is = conexionhttp.getInputStream();
            // Convert the InputStream into a string
            String contentAsString = readIt(is);
            return contentAsString;
            // Makes sure that the InputStream is closed after the app is finished using it.
        } finally {
            // The finally block closes the stream both after a successful read and when reading
            // throws.
            if (is != null) {
                is.close();
            }
        }
    }
    public String readIt(InputStream stream) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line = null;
        // readLine drops line breaks, so a body spread over several lines is joined with no
        // separator before JSON parsing.
        while ((line = in.readLine()) != null) {
            sb.append(line);
        }
        return sb.toString();
    }
    // implementacion de async task, usado para la conexion a internet
    private class ConsultarDatos extends AsyncTask<String, Void, String > {
        @Override
        protected String doInBackground(String... urls) {
            String rr=null;
            try {
                rr =  downloadUrl(urls[0]);
            } catch (IOException e) {
                // Any IOException becomes this fixed text, and onPostExecute matches it by exact
                // equality to tell a failure from data.
                return "Unable to retrieve web page. URL may be invalid.";
            }
            return rr;
        }
        // onPostExecute despues de hacer peticion al servidor
        @Override
        protected void onPostExecute(String result) {
            if (result.equals("Unable to retrieve web page. URL may be invalid.")) {
                Toast.makeText(getApplicationContext(), "No se pudo conectar con el servidor", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                // A body that is not a JSON array, or an object missing either key, throws a
                // JSONException that is only printed, so the list keeps whatever it showed before.
                ja = new JSONArray(result);
                elementos = new String[ja.length()];
                ids_h = new String[ja.length()];
                ids_a = new String[ja.length()];
                // An empty array [] shows a toast and leaves the list untouched.
                if (ja.length() != 0) {//si no está vacío
                    //se recorre el json de resultados y se asigna a cada item una variable
                    for (int j = 0; j < ja.length(); j++) {
                        JSONObject jo = ja.getJSONObject(j);
                        idasig = jo.getString("id_asignatura");
                        nomasig = jo.getString("nomb_asignatura");
                        // Example: {"id_asignatura":"7","nomb_asignatura":"Física"} shows as "7.
                        // Física", with ids_h[j]="7" and ids_a[j]="Física".
                        elementos[j] = idasig+". "+nomasig;
                        ids_h[j] = idasig;
                        ids_a[j] = nomasig;
                        Intent args= getIntent();
                        ida = args.getStringExtra(ids_h[j]);// recibe variables de parametros
                        ia = args.getStringExtra(ids_a[j]);
                    }
                    mostrar();//despues de cargar, ejectuar metodo para mostrar datos en pantalla
                } else {
                    Toast.makeText(getApplicationContext(), "No se ha creado ningún asignatura", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    public void alertOneButton() {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setTitle("Cerrar Sesíón");
        ab.setMessage("Está seguro de salir...?");
        // "Si" brings the home launcher forward in a new task and finishes only this activity.
        ab.setPositiveButton("Si", new DialogInterface.OnClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onClick(DialogInterface dialog, int which) {
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);
                finish();
            }
        });
        ab.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onClick(DialogInterface dialog, int which) {
                // "NO" only dismisses the dialog and changes no state.
                dialog.cancel();
            }
        });
        ab.show();
    }
}
