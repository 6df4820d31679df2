/*
 * Screen where a teacher creates, looks up and edits academic assignments (group, subject,
 * program, day, time, classroom) through HTTP GET calls to PHP endpoints on a campus server. On
 * creation, onCreate binds the views and buttons, then init2 starts two background downloads whose
 * JSON results fill parallel name/id arrays and then the subject and program spinners. Spinner
 * selections write into the edasig field and the m_idProg field, which the save and modify buttons
 * read back when building their query strings. Every network call goes through downloadUrl on a
 * worker thread, and an IOException becomes a fixed sentinel string that each onPostExecute
 * compares against before touching the UI.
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
import android.widget.EditText;
import android.widget.ImageButton;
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
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Asignacion_academica extends AppCompatActivity {

    /**
     * sasig1 and sprograma1 are bound to the same views as edasig and edprograma, so a write
     * through either name shows in the same box.
     */
    EditText id,ident,grupo,dia,aula,etHora,edasig,edprograma,sasig1,sprograma1;
    Spinner sasignatura, sprograma;
    Button bguardar,bconsultar,bmodificar,beliminar,blista;
    TextView tvnom,tvsalir;
    /**
     * docu is the teacher's document number taken from the launching intent; it is sent as cid on
     * save and as cidprofe when listing subjects.
     */
    String docu,nombre,nomasig,idasig,nomprog,idprog;
    /**
     * m_idProg holds the numeric id of the program picked in the spinner and is appended to the
     * save and modify URLs as cidprograma without encoding.
     */
    int m_idAsig,m_idProg;
    ImageButton ibObtenerHora;
    private static final String CERO = "0";
    private static final String DOS_PUNTOS = ":";
    String miurl="";
    String miurl2="";
    /**
     * Parallel arrays for programs: elementos[k] is the label shown at spinner position k and
     * identificador[k] is its id, so both must be rebuilt together.
     */
    String[] elementos,identificador;
    /**
     * Parallel arrays for subjects, built the same way as elementos and identificador but with
     * "name-id" labels.
     */
    String[] elementos2,identificador2;
    /**
     * Shared by both spinner download tasks, each of which reassigns it before reading, so neither
     * relies on the other's value.
     */
    JSONArray ja = null;
    Intent i = getIntent();
    /**
     * The calendar is read once when the activity object is constructed, so hora and minuto are
     * fixed to that moment and do not update later.
     */
    public final Calendar c = Calendar.getInstance();
    final int hora = c.get(Calendar.HOUR_OF_DAY);
    final int minuto = c.get(Calendar.MINUTE);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.asignacion_academica);
        etHora= (EditText)findViewById(R.id.chora);
        // If the assignment id field can take focus, focus is moved to the group field so typing
        // starts there.
        if(findViewById(R.id.cid_asignacion).isFocusable()){
            findViewById(R.id.cgrupo).requestFocus();
        }
        ident=(EditText)findViewById(R.id.cid_asignacion);
        id=(EditText)findViewById(R.id.cid);
        grupo=(EditText)findViewById(R.id.cgrupo);
        sasignatura=(Spinner)findViewById(R.id.scidasinatura);
        edasig=(EditText)findViewById(R.id.casig);
        sprograma=(Spinner)findViewById(R.id.scidprograma);
        edprograma=(EditText)findViewById(R.id.cprog);
        sasig1=(EditText)findViewById(R.id.casig);
        sprograma1=(EditText)findViewById(R.id.cprog);
        aula=(EditText)findViewById(R.id.caula);
        dia=(EditText)findViewById(R.id.cdia);
        beliminar=(Button)findViewById(R.id.bEliminar);
        bmodificar=(Button)findViewById(R.id.bModificar);
        bguardar=(Button)findViewById(R.id.bGuardar);
        bconsultar=(Button)findViewById(R.id.bConsultar);
        tvnom=(TextView)findViewById(R.id.nusu);
        blista=(Button)findViewById(R.id.bListar);
        Intent intent = getIntent();
        // The id field shows the teacher document passed in by the caller; the save request reads
        // it back from this field, not from docu.
        docu = intent.getStringExtra("docu");
        id.setText(docu);
        nombre = intent.getStringExtra("nombre");
        tvnom.setText(nombre);
        bconsultar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConsultarDatos myTask = new ConsultarDatos();
                // The lookup uses only the assignment id typed by the user; ConsultarDatos then
                // overwrites the form fields with the server's row.
                myTask.execute("http://www.campus.example/aulamovil/consultar_asig_aca.php?cid_asignacion="+encodeParam(ident.getText().toString()));
            }
        });
        bguardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each empty field raises its own toast, so several toasts can queue up from one
                // click; the request is sent only when all four are non-empty.
                String sgrupo = grupo.getText().toString();
                String sdia = dia.getText().toString();
                String shora = etHora.getText().toString();
                String saula = aula.getText().toString();
                if(sgrupo.length() == 0){
                    Toast.makeText(getApplicationContext(), "Debe ingresar el codigo del grupo", Toast.LENGTH_SHORT).show();
                }
                if(sdia.length() == 0){
                    Toast.makeText(getApplicationContext(), "Debe ingresar el dia de la clase", Toast.LENGTH_SHORT).show();
                }
                if(shora.length() == 0){
                    Toast.makeText(getApplicationContext(), "Debe ingresar la hora de la clase", Toast.LENGTH_SHORT).show();
                }
                if(saula.length() == 0){
                    Toast.makeText(getApplicationContext(), "Debe ingresar nombre de aula", Toast.LENGTH_SHORT).show();
                }
                if(sgrupo.length() != 0 && sdia.length() != 0 && shora.length() != 0 && saula.length() != 0){
                    CargarDatos myTask = new CargarDatos();
                    // cidasinatura takes the text of edasig, which the subject spinner sets to the
                    // id part of the selected "name-id" label.
                    myTask.execute("http://www.campus.example/aulamovil/insertar_asig_aca.php?cid="+encodeParam(id.getText().toString())+"&cgrupo="+encodeParam(grupo.getText().toString())+"&cidasinatura="+encodeParam(edasig.getText().toString())+"&cidprograma="+m_idProg+"&caula="+encodeParam(aula.getText().toString())+"&chora="+encodeParam(etHora.getText().toString())+"&cdia="+encodeParam(dia.getText().toString()));
                    // The URL string is already built and handed to the task, so clearing the form
                    // here does not change the data being sent.
                    limpiar();
                }
            }
        });

        bmodificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ModificarDatos myTask = new ModificarDatos();
                // The modify request sends the same fields as the save request except cid; the
                // form is cleared as soon as the request is queued.
                myTask.execute("http://www.campus.example/aulamovil/modificar_asig_aca.php?cgrupo="+encodeParam(grupo.getText().toString())+"&cidasinatura="+encodeParam(edasig.getText().toString())+"&cidprograma="+m_idProg+"&caula="+encodeParam(aula.getText().toString())+"&chora="+encodeParam(etHora.getText().toString())+"&cdia="+encodeParam(dia.getText().toString()));
                limpiar();
            }
        });
        tvsalir =(TextView)findViewById(R.id.csalir);
        tvsalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertOneButton();
            }
        });
        beliminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delete is blocked at the UI level: the click only shows a permissions message
                // and no request is made.
                Toast.makeText(getApplicationContext(), "No tiene permisos para eliminr", Toast.LENGTH_LONG).show();
            }
        });
        blista.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The next screen receives the teacher's name and document so it can carry on the
                // same session data.
                i = new Intent(Asignacion_academica.this, Lista_curso1.class);
                i.putExtra("nombre",nombre);
                i.putExtra("docu",docu);
                startActivity(i);
            }
        });
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.getSupportActionBar().setIcon(R.drawable.logo_cabecera1);
        // Called last because the spinner callbacks fill views that must already be bound.
        init2();
    }

    // Fill the subject and program spinners from the server
    public void init2(){
        // Re-reads docu from the intent; if it is null, encodeParam sends the literal text "null"
        // as cidprofe.
        docu = getIntent().getStringExtra("docu");
        miurl = "http://www.campus.example/aulamovil/consultar_asignatura_prof.php?cidprofe="+encodeParam(docu);
        miurl2 = "http://www.campus.example/aulamovil/consultar_programa.php";
        Consultarasignatura asig = new Consultarasignatura();
        // The two lookups are independent tasks; each fills only its own arrays and spinner, so
        // either can finish first without affecting the other.
        asig.execute(miurl);

        Consultarprograma prog = new Consultarprograma();
        prog.execute(miurl2);
    }


    //Method for spinner programa
    public void mostrar_programa(){
        // Must only be called after elementos and identificador are filled; Consultarprograma
        // calls it at the end of its loop.
        ArrayAdapter<String> ar = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, elementos);
        ar.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sprograma.setAdapter(ar);
        sprograma.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner position indexes straight into identificador; for example a response
                // [{"id_programa":"7","nomb_programa":"Sistemas"}] gives m_idProg = 7 for position
                // 0. A non-numeric id makes parseInt throw NumberFormatException.
                m_idProg = Integer.parseInt(identificador[i]);
                String selectedValue = adapterView.getItemAtPosition(i).toString();
                edprograma.setText(selectedValue);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }//metodo spinner programa

    public void mostrar_asignatura(){
        ArrayAdapter<String> ar = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, elementos2);
        ar.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sasignatura.setAdapter(ar);
        sasignatura.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the 1-based position, not the server's subject id.
                m_idAsig = i + 1;
                String texto = adapterView.getItemAtPosition(i).toString();//obtener todo da posicion
                // Labels are built as "name-id", and the loop keeps overwriting edasig, so the
                // last token wins: "Calculo-12" leaves "12" in the field. A name containing "-"
                // does not change this, since the id stays last.
                StringTokenizer st = new StringTokenizer(texto, "-");
                while (st.hasMoreTokens()) {
                    edasig.setText(st.nextToken());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }//metodo spinner asignatura


    public void Registrarse(){
        // Starts the professor menu without passing the name or document extras.
        Intent login = new Intent(this, Menu_profesor.class);
        startActivity(login);
    }//fin metodo registrarse

    private static String encodeParam(String value) {
        try {
            // String.valueOf turns null into "null" before encoding; UTF-8 is always supported by
            // the platform, so the catch only wraps an exception that should not occur.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private String downloadUrl(String myUrl) throws IOException {
        Log.i("URL", "" + myUrl);
        // Encoded parameters already turn spaces into "+", so this replacement only affects spaces
        // written literally into the URL.
        String myUrl2=myUrl.replace(" ","%20");
        InputStream is = null;
        try {
            URL url = new URL(myUrl2);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Starts the query
            conn.connect();
            // The status is only logged; for error statuses getInputStream throws an IOException,
            // which callers turn into the sentinel string.
            int response = conn.getResponseCode();
            Log.d("respuesta", "The response is: " + response);
            is = conn.getInputStream();

            // Convert the InputStream into a string
            String contentAsString = readIt(is, 1500);
            return contentAsString;

            // Makes sure that the InputStream is closed after the app is
            // finished using it.
        } finally {
            // Closing in finally releases the stream even when reading throws.
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * Reads the stream as UTF-8 in chunks of len characters until end of stream, appending each
     * chunk, so the whole body is returned however long it is.
     */
    public  String readIt(InputStream stream, int len) throws IOException, UnsupportedEncodingException {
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

    //Consultar asignatura registradas
    private class Consultarasignatura extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            try {
                return downloadUrl(urls[0]);
            } catch (IOException e) {
                // This exact text is the sentinel onPostExecute checks for; a server body with the
                // same text would be treated as a connection failure.
                return "Unable to retrieve web page. URL may be invalid.";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("Unable to retrieve web page. URL may be invalid.")) {
                Toast.makeText(getApplicationContext(), "No se pudo conectar con el servidor", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                // Parsing happens before the length check, so an empty body throws JSONException
                // and ends in the catch with the spinner left unchanged; "[]" gives zero-length
                // arrays and an empty spinner.
                ja = new JSONArray(result);
                elementos2 = new String[ja.length()];
                identificador2 = new String[ja.length()];
                if (result.length()!=0) {
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jsonObject = ja.getJSONObject(i);
                        idasig = jsonObject.getString("id_asignatura");
                        nomasig = jsonObject.getString("nomb_asignatura");
                        // The label puts the id after the dash so the spinner listener can recover
                        // it as the last token.
                        elementos2[i]=""+nomasig+"-"+idasig;
                        identificador2[i]=""+idasig;
                    }
                    // The spinner is built only after both arrays are fully filled, since its
                    // listener indexes into them.
                    mostrar_asignatura();
                }
                else{
                    Toast.makeText(getApplicationContext(), "No se ha creado ningún programa",Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }//listar asignatura

    //Consultar programas registrados
    private class Consultarprograma extends AsyncTask<String, Void, String> {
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
            if (result.equals("Unable to retrieve web page. URL may be invalid.")) {
                Toast.makeText(getApplicationContext(), "No se pudo conectar con el servidor", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                // Same flow as the subject task, but labels hold only the program name and the ids
                // go to identificador for parseInt in the listener.
                ja = new JSONArray(result);
                elementos = new String[ja.length()];
                identificador = new String[ja.length()];
                if (result.length()!=0) {
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jsonObject = ja.getJSONObject(i);
                        idprog = jsonObject.getString("id_programa");
                        nomprog = jsonObject.getString("nomb_programa");
                        elementos[i]= ""+nomprog;
                        identificador[i]=""+idprog;
                    }
                    // Fills the program spinner from the arrays just built; on Android a new
                    // adapter's first item is normally selected, which sets m_idProg.
                    mostrar_programa();
                }
                else{
                    Toast.makeText(getApplicationContext(), "No se ha creado ningún programa",Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }//metodo lista programas

    /**
     * "Si" opens the home screen in a new task and finishes this activity; "NO" only dismisses the
     * dialog.
     */
    public void alertOneButton(){
        new AlertDialog.Builder(this)
                .setTitle("Cerrar Sesíón")
                .setMessage("Está seguro de salir...?")
                .setPositiveButton("Si",
                        new DialogInterface.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            public void onClick(DialogInterface dialog, int which) {
                                Intent startMain = new Intent(Intent.ACTION_MAIN);
                                startMain.addCategory(Intent.CATEGORY_HOME);
                                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(startMain);
                                Asignacion_academica.this.finish();
                            }
                        })
                .setNegativeButton("NO",
                        new DialogInterface.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                .show();
    }

    private class EliminarDatos extends AsyncTask<String, Void, String> {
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
            // The success message is shown without checking the result, so it appears even when
            // the download failed.
            Toast.makeText(getApplicationContext(), "El registro fue eliminado con éxito", Toast.LENGTH_LONG).show();
        }
    }

    private class ModificarDatos extends AsyncTask<String, Void, String> {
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
            // Any reply other than the sentinel counts as success, including an error message in
            // the server's body.
            if (result.equals("Unable to retrieve web page. URL may be invalid.")) {
                Toast.makeText(getApplicationContext(), "No se pudo conectar con el servidor", Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(getApplicationContext(), "Los datos se modificaron Éxitosamente", Toast.LENGTH_LONG).show();
        }
    }

    private class CargarDatos extends AsyncTask<String, Void, String> {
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
            // As with modify, any reply other than the sentinel is reported as a successful save.
            if (result.equals("Unable to retrieve web page. URL may be invalid.")) {
                Toast.makeText(getApplicationContext(), "No se pudo conectar con el servidor", Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(getApplicationContext(), "Los datos se guardaron éxitosamente", Toast.LENGTH_LONG).show();
        }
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
            if (result.equals("Unable to retrieve web page. URL may be invalid.")) {
                Toast.makeText(getApplicationContext(), "No se pudo conectar con el servidor", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                // The row is read by position: index 0 id, 2 group, 3 subject, 4 program, 5 day, 7
                // classroom; indexes 1 and 6 are skipped and the time field is not filled. If the
                // array has fewer entries, getString throws partway, leaving the fields set so far
                // filled in.
                JSONArray array = new JSONArray(result);
                ident.setText(array.getString(0));
                grupo.setText(array.getString(2));
                sasig1.setText(array.getString(3));
                sprograma1.setText(array.getString(4));
                dia.setText(array.getString(5));
                aula.setText(array.getString(7));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears only group, day and classroom; the teacher id, time and the subject and program picks
     * stay so the next entry can reuse them.
     */
    public void limpiar(){
        grupo.setText("");
        dia.setText("");
        aula.setText("");
    }
}
