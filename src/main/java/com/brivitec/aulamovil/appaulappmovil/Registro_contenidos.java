/*
 * Records which course session a teacher covered. On create, three GET requests run: the teacher's
 * saved content detail for the course, the program list and the faculty list. The two lists fill
 * spinners, and a Guardar tap sends session, faculty, program, course, schedule and teacher to an
 * insert script. Each request is an AsyncTask whose doInBackground calls downloadUrl and whose
 * onPostExecute, on the UI thread, parses the reply and updates views. Spinner listeners copy the
 * picked name into an EditText and its numeric id into m_idProg or m_idFac, and the save request
 * sends those ids rather than the text.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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

public class Registro_contenidos extends AppCompatActivity {

    /**
     * Program names shown in sprograma. identificador holds the matching program ids at the same
     * index, and Consultarprograma rebuilds both from one reply.
     */
    String elementos[];
    /**
     * Faculty names for sfacultad, parallel by index to id_fa, both rebuilt by Consultarfacultad.
     */
    String facultades[];
    /**
     * Numeric id of the selected program, sent as cprograma when saving. It stays 0 until a
     * program selection event fires.
     */
    int m_idProg;
    /**
     * Numeric id of the selected faculty, sent as cfacultad. It stays 0 until a faculty selection
     * event fires.
     */
    int m_idFac;
    Spinner sprograma,sfacultad, ssesion;
    EditText edprograma, edfacultad, edprofe, id, edhorario, edasignatura, edsesion, eddetalle;
    TextView tvnom, tvsalir;
    Button bguardar,bcontenido, blista;
    String miurl = "";
    String miurl_facultad = "";
    String miurl_programa = "";
    String identificador[], docu, nombre, nomprog, nomfac, idfac, idprog, n_asignatura, idasignatura;
    String id_prof, id_ses, id_hora, id_det;
    String id_c, id_p[], id_h[], id_s[], id_d[], id_pr[], id_fa[], id_f, id_as[], iddetalle, id_asignatura;
    String id_a, id_pro, id_asig, id_fac, id_profe, idfacultad, idprograma, idsesion, idhorario;
    /**
     * Last parsed reply, shared by every request task. Each task assigns and reads it only inside
     * its own onPostExecute, and these all run one at a time on the UI thread.
     */
    JSONArray ja = null;
    int  contador = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registro_contenidos);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.logo_cabecera1);

        edsesion = (EditText)findViewById(R.id.csesion);
        edfacultad = (EditText)findViewById(R.id.cfacultad);
        edprofe = (EditText)findViewById(R.id.cidprofe);
        edprograma = (EditText) findViewById(R.id.cprograma);
        edasignatura = (EditText) findViewById(R.id.cidasignatura);
        edhorario = (EditText)findViewById(R.id.chorario);
        eddetalle = (EditText)findViewById(R.id.cdetalle);

        ssesion = (Spinner)findViewById(R.id.scsesion);
        sfacultad = (Spinner)findViewById(R.id.scfacultad);
        sprograma = (Spinner) findViewById(R.id.scprograma);
        bguardar = (Button) findViewById(R.id.bGuardar);
        bcontenido = (Button) findViewById(R.id.bVerificar);
        tvnom = (TextView) findViewById(R.id.nusu);

        Intent intent=this.getIntent();
        // Teacher document and course id come from the launching screen's extras and prefill
        // edprofe and edasignatura, which the save check requires to be non-empty.
        docu=intent.getStringExtra("docu");
        edprofe.setText(docu);
        nombre=intent.getStringExtra("nombre");
        tvnom.setText(nombre);
        idasignatura=intent.getStringExtra("idasignatura");
        edasignatura.setText(idasignatura);
        n_asignatura=intent.getStringExtra("n_asignatura");

        ArrayAdapter adapter = ArrayAdapter.createFromResource(this, R.array.sesion, android.R.layout.simple_spinner_item);
        ssesion.setAdapter(adapter);

        // Mirrors the chosen session label into edsesion, the field that the save check and the
        // request read.
        ssesion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                edsesion.setText(parent.getItemAtPosition(position).toString());
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        bguardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Six fields must be non-empty, and eddetalle is neither checked nor sent. Faculty
                // and program are checked through their EditTexts but sent as m_idFac and
                // m_idProg.
                if (edsesion.getText().toString().isEmpty() || edfacultad.getText().toString().isEmpty()
                        || edprofe.getText().toString().isEmpty() || edprograma.getText().toString().isEmpty()
                        || edasignatura.getText().toString().isEmpty() || edhorario.getText().toString().isEmpty())
                {
                    Toast.makeText(getApplicationContext(), "Existen campos vacios o incorrectos", Toast.LENGTH_SHORT).show();
                } else {
                    // Free-text values go through Uri.encode, so a session of "Sesion 2" is sent
                    // as Sesion%202. The integer ids need no encoding.
                    new CargarDatos().execute("http://www.servidor.example/aulamovil/insertar_detalle_contenido.php?&csesion="+Uri.encode(edsesion.getText().toString())+"&cfacultad="+m_idFac+"&cprograma="+m_idProg+
                            "&casignatura="+Uri.encode(edasignatura.getText().toString())+"&chorario="+Uri.encode(edhorario.getText().toString())+
                            "&cprofe="+Uri.encode(edprofe.getText().toString()));

                    // Runs as soon as the request is queued, before the server answers, so it
                    // cannot depend on the reply.
                    limpiar();
                }
            }
        });

        tvsalir=(TextView)findViewById(R.id.csalir);
        tvsalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertOneButton();
            }
        });
        // Starts the loading requests only after every view is bound, because their onPostExecute
        // handlers write to these views.
        init2();
    }

    /**
     * Opens Verificar_contenidos with the teacher, the course id and name, and the session and
     * schedule text as they stand at the moment of the call.
     */
    public void contenido (View v) {
        Intent registro_contenidos = new Intent(this,Verificar_contenidos.class);
        registro_contenidos .putExtra("docu",docu);
        registro_contenidos .putExtra("nombre",nombre);
        registro_contenidos .putExtra("sesion",edsesion.getText().toString());
        registro_contenidos .putExtra("horario",edhorario.getText().toString());
        registro_contenidos .putExtra("idasignatura",edasignatura.getText().toString());
        registro_contenidos .putExtra("n_asignatura",n_asignatura);
        startActivity(registro_contenidos );
    }

    /*Metodos del Spinner*/
    public void init2(){
        // Reads the extras again and concatenates them into the detail query unencoded. The space
        // replacement in downloadUrl is the only escaping they get.
        Intent intent = getIntent();
        docu  =  intent.getStringExtra("docu");
        idasignatura  =  intent.getStringExtra("idasignatura");
        miurl="http://www.servidor.example/aulamovil/consultar_detalle_contenido.php?cprofe="+
                docu+"&casignatura="+idasignatura;
        // The three tasks run independently and may finish in any order. Each one only touches its
        // own spinner or field, apart from the shared ja.
        new ConsultarDatos().execute(miurl);

        miurl_programa="http://www.servidor.example/aulamovil/consultar_programa.php";
        new Consultarprograma().execute(miurl_programa);

        miurl_facultad="http://www.servidor.example/aulamovil/consultar_fac.php";
        new Consultarfacultad().execute(miurl_facultad);
    }

    /**
     * Binds elementos to sprograma. A selection looks up identificador at the same position, so
     * both arrays must come from the same reply.
     */
    public void mostrar_programa() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, elementos);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sprograma.setAdapter(adapter);
        sprograma.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int posicion, long id) {

                // Throws NumberFormatException if the server id is not a decimal integer; an id of
                // "12" gives 12.
                m_idProg = Integer.parseInt(identificador[posicion]);
                edprograma.setText(adapterView.getItemAtPosition(posicion).toString());
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    public void mostrar_facultad() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, facultades);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sfacultad.setAdapter(adapter);
        sfacultad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int posicion, long id) {

                // Same lookup for faculties, done through id_fa.
                m_idFac = Integer.parseInt(id_fa[posicion]);
                edfacultad.setText(adapterView.getItemAtPosition(posicion).toString());
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Loads the program list. An IOException becomes a fixed sentinel string that onPostExecute
     * compares against, so a server reply equal to that text is also shown as a connection
     * failure.
     */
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
                ja = new JSONArray(result);

                // Arrays are sized from the parsed reply, so a reply of [] gives zero-length
                // arrays and an empty spinner. Text that is not a JSON array throws JSONException
                // and leaves the old arrays and spinner unchanged.
                elementos = new String[ja.length()];
                identificador = new String[ja.length()];

                if (result.length() != 0) {
                    for (int i = 0; i < ja.length(); i++) {
                        // Each object must carry id_programa and nomb_programa. A missing key
                        // throws, which ends the loop before the spinner is rebound.
                        JSONObject jsonChildNode = ja.getJSONObject(i);
                        idprog = jsonChildNode.getString("id_programa");
                        nomprog = jsonChildNode.getString("nomb_programa");

                        elementos[i] = nomprog;
                        identificador[i] = idprog;
                    }

                    mostrar_programa();
                } else {
                    Toast.makeText(getApplicationContext(), "No se ha creado ningún programa", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirror of Consultarprograma for faculties. It reads id_facultad and nom_facultad into
     * facultades and id_fa, then binds sfacultad.
     */
    private class Consultarfacultad extends AsyncTask<String, Void, String> {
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
                ja = new JSONArray(result);

                facultades = new String[ja.length()];
                id_fa = new String[ja.length()];

                if (result.length() != 0) {
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jsonChildNode = ja.getJSONObject(i);
                        idfac = jsonChildNode.getString("id_facultad");
                        nomfac = jsonChildNode.getString("nom_facultad");

                        facultades[i] = nomfac;
                        id_fa[i] = idfac;
                    }
                    mostrar_facultad();
                } else {
                    Toast.makeText(getApplicationContext(), "No se ha creado ninguna facultad", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the insert request. The reply is only checked as text and is never parsed.
     */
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
            try {
                if (result.equals("Unable to retrieve web page. URL may be invalid.")) {
                    Toast.makeText(getApplicationContext(), "No se pudo conectar con el servidor", Toast.LENGTH_LONG).show();
                    return;
                }
                // Any reply containing the substring false counts as a duplicate, for example
                // {"ok":false}. Every other reply that is not the sentinel is reported as a
                // success.
                if (result.contains("false")) {
                    Toast.makeText(getApplicationContext(), "El contenido ya fue creada", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "El contenido fue creado éxitosamente", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the saved content detail for this teacher and course.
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

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("Unable to retrieve web page. URL may be invalid.")) {
                Toast.makeText(getApplicationContext(), "No se pudo conectar con el servidor", Toast.LENGTH_LONG).show();
                return;
            }
            try {

                ja = new JSONArray(result);

                // Takes the first array element as text. An empty array throws JSONException, so
                // nothing is shown and no screen opens.
                eddetalle.setText(ja.getString(0));

                // After a successful load this opens Verificar_contenidos straight away, carrying
                // only the detail text and none of the teacher or course extras that contenido
                // passes.
                Intent registro_contenidos = new Intent(Registro_contenidos.this,Verificar_contenidos.class);
                registro_contenidos.putExtra("detalle",ja.getString(0));
                startActivity(registro_contenidos );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Performs a blocking GET and returns the whole body. It must run off the UI thread, which is
     * why only doInBackground methods call it.
     */
    private String downloadUrl(String myurl) throws IOException {
        Log.i("URL", "" + myurl);
        // Only spaces are escaped, so "a b" becomes "a%20b". Other reserved characters pass
        // through unchanged.
        myurl = myurl.replace(" ", "%20");
        InputStream is = null;
        int len = 500;

        try {
            URL url = new URL(myurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Reading may stall for up to 10 s, and connecting for up to 15 s, before an
            // IOException ends the request.
            conn.setReadTimeout(10000); /* milliseconds */
            conn.setConnectTimeout(15000); /* milliseconds */
            conn.setRequestMethod("GET");
            conn.setDoInput(true);

            conn.connect();
            // The status is only logged. For an error status getInputStream throws, so the caller
            // sees an IOException and returns the sentinel string.
            int response = conn.getResponseCode();
            Log.d("respuesta", "The response is: " + response);
            is = conn.getInputStream();
            String contentAsString = readIt(is, len);

            return contentAsString;
        } finally {
            // Closes the stream whether reading succeeded or threw.
            if (is != null) {
                is.close();
            }
        }

    }

    /**
     * len is the chunk size, not a cap. The loop reads until end of stream, so a 1200-char reply
     * is read as 500 + 500 + 200 chars.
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
    //Fin método spinner

    public void alertOneButton() {
        // Asks for confirmation. Si sends the user to the home screen and finishes this activity,
        // and NO just closes the dialog.
        new AlertDialog.Builder(Registro_contenidos.this)
                .setTitle("Cerrar Sesíón")
                .setMessage("Está seguro de salir...?")
                .setPositiveButton("Si",
                        new DialogInterface.OnClickListener() {

                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                Intent intent = new Intent(
                                        Intent.ACTION_MAIN);
                                intent.addCategory(Intent.CATEGORY_HOME);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                Registro_contenidos.this.finish();
                            }
                        }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
    }

    public void limpiar() {

    }
}
