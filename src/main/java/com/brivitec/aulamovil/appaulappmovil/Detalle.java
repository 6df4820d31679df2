/*
 * Shows one student's evaluation items for a chosen period (corte) as a three-row table of dates,
 * percentages and editable grades, computes the weighted period grade, and sends edited grades
 * back over HTTP. onCreate reads the student and schedule ids from the launching Intent and starts
 * a first query. Each period button clears the table, sets CORTE and queries again. Every request
 * goes through ConsultarDatos, which downloads on a background thread via downloadUrl and readIt.
 * Its onPostExecute then either reports a save result (when estado is 1) or parses the JSON array
 * into MATRIZ_NOT, indice_i and the id lists and calls mostrar. guardar uses the notas and
 * indice_i arrays and id lists left by the last successful load, so a period must be loaded before
 * saving.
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
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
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
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Detalle extends AppCompatActivity {

    TextView tvsalir, tvnom,text2,nomact;
    Button corte1,corte2,corte3;
    private Button asist;
    EditText[] notas;
    EditText id, nom;
    String nombre,docu;
    TextView titulo;

    String nu="";
    String nombres="";
    String inf="";
    String leid="";
    String lida="";
    String id1="",id_h="";
    JSONArray ja=null;
    /**
     * Period number 1 to 3, set by the period buttons and sent as the corte query parameter.
     */
    int CORTE=0;
    /**
     * Set to 1 by guardar so that the next onPostExecute treats the response as a save result
     * instead of a grade list; onPostExecute resets it to 0.
     */
    int estado=0;
    String[] ids_car;
    String id_ca="",id_c="",nota="",fecha="",porcentaje="",num_nota="",def_c="",def="";
    String update="",insert="",ids_carcteristicas_u="",ids_carcteristicas_i="";
    double def_corte=0;
    private Button btn;
    boolean D=false;

    /**
     * One entry per item, true when the server returned no grade yet, so guardar sends that value
     * in the insert list rather than the update list; indexes match notas and MATRIZ_NOT columns
     * 1..n.
     */
    boolean[] indice_i;
    double[] n1;
    double[] p1;
    double[] n2;
    double[] p2;
    double[] n3;
    double[] p3;
    /**
     * calculo and PORCENTAJES hold each item's grade and percentage; mostrar overwrites them in
     * place with weighted contributions and fractions.
     */
    double[] calculo;
    double[] PORCENTAJES;
    String[] NOTAS_UPDATE;
    /**
     * Three rows (dates, percentages, grades), each with a label in column 0 and one column per
     * JSON item, so its width is the item count plus one.
     */
    String[][] MATRIZ_NOT;
    TableRow row1;
    TableLayout tabla;
    TextView DFC;
    TextView DFS;
    TextView col1;
    EditText col_n;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle);

        // The save button is wired before any data arrives; guardar returns early while notas is
        // still null.
        btn=(Button) findViewById(R.id.guardar);
        btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                guardar();
            }
        });

        titulo = (TextView) findViewById(R.id.titulo);

        corte1=(Button)findViewById(R.id.button);
        corte1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                corte1();
            }
        });

        corte2=(Button)findViewById(R.id.button2);
        corte2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                corte2();
            }
        });


        corte3=(Button)findViewById(R.id.button3);
        corte3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                corte3();
            }
        });

        asist=(Button)findViewById(R.id.asistencia);
        asist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                i_asist();
            }
        });

        tabla = (TableLayout)findViewById(R.id.tabla);
        row1 = (TableRow)findViewById(R.id.row1);
        col1 = (TextView)findViewById(R.id.col1);
        col_n = (EditText)findViewById(R.id.col_n);


        // These extras are reused by every later request and by i_asist; a missing extra is
        // concatenated into the queries as the text "null".
        Intent intent = getIntent();
        nombre = intent.getStringExtra("nombre");
        tvnom = (TextView) findViewById(R.id.nusu);
        tvnom.setText(nombre);
        inf = intent.getStringExtra("inf");
        id_h = intent.getStringExtra("id_horario");
        lida = intent.getStringExtra("id_asignatura");
        docu = intent.getStringExtra("docu");
        leid = intent.getStringExtra("id_estudiante");

        String a=nombre+"\n"+inf+"\nId: "+leid;
        titulo.setText(a);

        DFC = (TextView) findViewById(R.id.DFC);
        DFS = (TextView) findViewById(R.id.DFS);
        // The first request asks for the student's final grade for this schedule; its response
        // goes through the same parsing in onPostExecute as the period queries.
        String urlString="http://10.0.3.3/AulaMovil/obtener_definitiva.php?id_estudiante="+leid+"&id_horario="+id_h;
        new ConsultarDatos().execute(urlString);
        D=true;

        tvsalir=(TextView)findViewById(R.id.csalir);
        tvsalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertOneButton();
            }
        });

        // Inicializar la barra de soporte
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.logo_cabecera1);
    }

    /**
     * Opens the attendance report with the name, schedule, document and subject ids; the student
     * id is not passed.
     */
    public void i_asist(){
        Intent intent=new Intent(this,Informe_asistencia.class);
        intent.putExtra("nombre",nombre);
        intent.putExtra("id_horario",id_h);
        intent.putExtra("docu",docu);
        intent.putExtra("id_asignatura",lida);
        startActivity(intent);
    }

    /**
     * Clearing the table first hides the previous period's cells while the request is in flight;
     * corte2 and corte3 differ only in the value given to CORTE.
     */
    public void corte1(){
        tabla.removeAllViews();
        CORTE=1;
        String a="http://www.notas.example/aulamovil/obtener_calificaciones.php?id_estudiante="+leid+"&id_horario="+id_h+"&corte="+CORTE;
        new ConsultarDatos().execute(a);
    }
    public void corte2(){
        tabla.removeAllViews();
        CORTE=2;
        String a="http://www.notas.example/aulamovil/obtener_calificaciones.php?id_estudiante="+leid+"&id_horario="+id_h+"&corte="+CORTE;
        new ConsultarDatos().execute(a);
    }
    public void corte3(){
        tabla.removeAllViews();
        CORTE=3;
        String a="http://www.notas.example/aulamovil/obtener_calificaciones.php?id_estudiante="+leid+"&id_horario="+id_h+"&corte="+CORTE;
        new ConsultarDatos().execute(a);
    }
    /**
     * Builds the table from MATRIZ_NOT, then sums the weighted grades into DFC. In row 2, every
     * cell after the label is an EditText stored in notas at j-1, so notas[k] lines up with JSON
     * item k; all other cells are TextViews. Backgrounds alternate grey and black by column
     * parity.
     */
    public void mostrar(){
        int lineas=0;

        int color_gris=Color.parseColor("#A4A4A4");
        int color_negro=Color.parseColor("#000000");
        int color_blanco=Color.parseColor("#FFFFFF");

        DFC.setTextColor(color_blanco);

        // Row 0's width minus the label column equals ja.length(), the item count.
        notas = new EditText[MATRIZ_NOT[lineas].length-1];

        tabla.removeAllViews();
        for(int i=0;i<MATRIZ_NOT.length;i++){
            row1 = new TableRow(this);
            for(int j=0;j<MATRIZ_NOT[i].length;j++){
                if(i==2 && j>0){
                    col_n = new EditText(this);

                    if((j%2)==0){
                        col_n.setBackgroundColor(color_gris);
                    }else{
                        col_n.setBackgroundColor(color_negro);
                        col_n.setTextColor(color_blanco);
                    }

                    col_n.setText(MATRIZ_NOT[i][j]);
                    col_n.setTextSize(20);
                    col_n.setGravity(Gravity.CENTER);
                    row1.addView(col_n);

                    notas[j-1]=col_n;
                }else{
                    col1 = new TextView(this);
                    if((j%2)==0){
                        col1.setBackgroundColor(color_gris);
                    }else{
                        col1.setBackgroundColor(color_negro);
                        col1.setTextColor(color_blanco);
                    }

                    col1.setText(MATRIZ_NOT[i][j]);
                    col1.setTextSize(20);
                    col1.setGravity(Gravity.CENTER);
                    row1.addView(col1);
                }

            }
            tabla.addView(row1);
        }

        //calcular definitiva
        for(int j=0;j<ja.length();j++){
            double n=calculo[j];
            double p=PORCENTAJES[j];
            p=p/100;
            PORCENTAJES[j]=p;
            n=n*p;
            calculo[j]=n;
            def_corte=def_corte+n;
        }

        String df = new DecimalFormat("#0.00").format(def_corte);
        df="Nota corte: "+df;
        DFC.setText(df);
        // def_corte is a field, so it is reset here to let the next load start its sum from zero.
        def_corte=0;
    }
    /**
     * Splits the current EditText values into two comma-separated lists using indice_i: items with
     * no grade yet go to insert, existing grades go to update. Both lists follow item order, the
     * same order onPostExecute used to build ids_carcteristicas_i and ids_carcteristicas_u, so the
     * server can pair ids and values by position. Values go into the query unencoded; downloadUrl
     * only replaces spaces.
     */
    public void guardar(){
        if (notas == null) {
            return;
        }
        insert="";
        update="";
        for(int l=0;l<notas.length;l++){
            if(indice_i[l]){
                // The == test against "" relies on reference identity with the literal assigned
                // just above, so the first value gets no leading comma and later ones do.
                insert=insert+((insert=="")?"":",")+notas[l].getText().toString();
            }else{
                update=update+((update=="")?"":",")+notas[l].getText().toString();
            }
        }

        String a="http://www.notas.example/aulamovil/insertar_calificaciones.php?id_estudiante="+leid+"&id_caracteristicas_u="+ids_carcteristicas_u+"&id_caracteristicas_i="+ids_carcteristicas_i+"&update="+update+"&insert="+insert;
        // estado must be set before execute so that onPostExecute takes the save branch for this
        // response.
        estado=1;
        new ConsultarDatos().execute(a);
    }

    /**
     * Runs downloadUrl off the UI thread and turns an IOException into a fixed message, which
     * onPostExecute compares against to detect a connection failure.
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
            // Save responses are not parsed; only the failure text is told apart from success.
            if (estado == 1) {
                estado = 0;
                Toast.makeText(getApplicationContext(), result.equals("Unable to retrieve web page. URL may be invalid.") ? "No se pudo conectar con el servidor" : "Notas actualizadas", Toast.LENGTH_SHORT).show();
                return;
            }
            if (result.equals("Unable to retrieve web page. URL may be invalid.")) {
                Toast.makeText(getApplicationContext(), "No se pudo conectar con el servidor", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                // Every per-item array is reallocated to the item count on each load, so index i
                // refers to the same item in all of them.
                ja = new JSONArray(result);
                ids_car=new String[ja.length()];
                indice_i=new boolean[ja.length()];
                calculo=new double[ja.length()];
                PORCENTAJES=new double[ja.length()];

                // An empty array sets notas to null, which makes guardar return without sending
                // anything.
                if(ja.length()!=0){

                    MATRIZ_NOT=new String[3][ja.length()+1];
                    MATRIZ_NOT[0][0]="Fecha";
                    MATRIZ_NOT[1][0]="Porcentaje";
                    MATRIZ_NOT[2][0]="Nota";
                    NOTAS_UPDATE = new String[ja.length()];

                    ids_carcteristicas_u="";
                    ids_carcteristicas_i="";
                    JSONObject json_data;
                    for (int i = 0; i < ja.length(); i++) {
                        json_data = ja.getJSONObject(i);

                        id_ca = json_data.getString("id_caracteristicas");
                        id_c = json_data.getString("id_calificacion");
                        nota = json_data.getString("nota");
                        fecha = json_data.getString("fecha");
                        porcentaje = json_data.getString("porcentaje");
                        num_nota = json_data.getString("numero_nota");
                        def_c = json_data.getString("def_corte");
                        def = json_data.getString("definitiva");

                        //MATRIZ_NOT
                        MATRIZ_NOT[0][i+1]=fecha;
                        MATRIZ_NOT[1][i+1]=porcentaje;

                        // The server sends a missing grade as the text "null". It is shown as 0,
                        // and the item is marked for insertion.
                        if(nota.equals("null")){
                            nota="0";
                            MATRIZ_NOT[2][i+1]=nota;
                            indice_i[i]=true;
                            ids_carcteristicas_i=ids_carcteristicas_i+((ids_carcteristicas_i=="")?"":",")+id_ca;
                        }else{
                            MATRIZ_NOT[2][i + 1]=nota;
                            ids_carcteristicas_u=ids_carcteristicas_u+((ids_carcteristicas_u=="")?"":",")+id_ca;
                        }

                        // Only items whose def_corte and definitiva are both "0" feed the weighted
                        // sum; the rest keep 0 in calculo and PORCENTAJES. Non-numeric text makes
                        // parseDouble throw NumberFormatException, which this catch block does not
                        // handle.
                        if(def_c.equals("0") && def.equals("0")){
                            calculo[i]=Double.parseDouble(nota);
                            PORCENTAJES[i]=Double.parseDouble(porcentaje);
                        }

                    }

                    mostrar();
                }else{
                    notas=null;
                    Toast.makeText(getApplicationContext(), "Todavía no has creado ninguna característica", Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                // A malformed response is only printed; no toast is shown and mostrar is not
                // called.
                e.printStackTrace();
            }
        }
    }

    // Given a URL, establishes an HttpUrlConnection and retrieves
    // the web page content as a InputStream, which it returns as
    // a string.
    private String downloadUrl(String myurl) throws IOException {
        Log.i("URL","" + myurl);

        String myurl2=myurl.replace(" ", "%20");
        InputStream is = null;

        try {
            URL url = new URL(myurl2);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);

            conn.connect();
            int response = conn.getResponseCode();
            Log.d("respuesta", "The response is: " + response);
            is = conn.getInputStream();

            // Convert the InputStream into a string
            String contentAsString = readIt(is);

            return contentAsString;

            // Makes sure that the InputStream is closed after the app is
            // finished using it.
        } finally {
            // Closing happens in finally, so the stream is released even if reading throws.
            if (is != null) {
                is.close();
            }
        }
    }

    // Reads an InputStream and converts it to a String.
    public String readIt(InputStream stream) throws IOException {

        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        StringBuilder chain = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            chain.append(line);

        }
        return chain.toString();
    }



    // Cuadros de dialogo
    public void alertOneButton() {
        new AlertDialog.Builder(Detalle.this)
                .setTitle("Cerrar Sesíón")
                .setMessage("Está seguro de salir...?")
                .setPositiveButton("Si", new DialogInterface.OnClickListener() {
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
