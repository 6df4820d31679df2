/*
 * Fetches attendance records for one teacher and schedule from a web service, arranges them into a
 * student-by-date grid and shows that grid as a table. onCreate reads the intent extras and calls
 * init2, which builds the request URL and starts ConsultarDatos. Its doInBackground downloads the
 * body through downloadUrl and readIt. Its onPostExecute parses the JSON into MATRIZ_ASIS and then
 * calls mostrar, which draws the table. The exit link opens a confirmation dialog that sends the
 * user to the home screen.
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
import android.widget.ListView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Informe_asistencia extends AppCompatActivity
{
    String nu="", n_est="", id_p="", lida="", las="";
    String[] NOMBRES;
    String[] FECHAS;
    String id_est="", nombres="", apellidos="";
    /**
     * Grid filled by onPostExecute and read by mostrar: row 0 holds date headers, column 0 holds
     * student names, [0][0] is empty, and each other cell holds "Si" or "No".
     */
    String[][] MATRIZ_ASIS;
    /**
     * IDS and DATES have one slot per JSON record and are read only by the first counting pass.
     */
    String[] IDS;
    String[] DATES;
    String fecha="", asistencia="";
    JSONArray ja = null;
    String nombre, docu;
    TableLayout tabla;
    TableRow row1;
    TextView col1,text2, nomact, tvnom, tvsalir;
    EditText nom, id;
    Button actualizar;
    ListView listView2;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_informe_asistencia);
        text2 = (TextView) findViewById(R.id.nusu);
        nomact = (TextView) findViewById(R.id.usu);
        tabla = (TableLayout) findViewById(R.id.tabla);
        row1 = (TableRow) findViewById(R.id.row1);
        col1 = (TextView) findViewById(R.id.col1);
        tvnom = (TextView) findViewById(R.id.nusu);
        Intent intent = getIntent();
        nombre = intent.getStringExtra("nombre");
        n_est = intent.getStringExtra("nombres_est");
        // id_p and lida must be read before init2 runs, because the request URL is built from
        // them.
        id_p = intent.getStringExtra("docu");
        lida = intent.getStringExtra("id_horario");
        las = intent.getStringExtra("id_asignatura");
        tvnom.setText(nombre);
        init2();
        tvsalir = (TextView) findViewById(R.id.csalir);
        tvsalir.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                alertOneButton();
            }
        });
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.logo_cabecera1);
    }
    public void init2()
    {
        // The extras are concatenated as they are; downloadUrl later encodes only spaces.
        String url = "http://www.backend.example/aulamovil/obtener_asistencia.php?id_profe=" + id_p + "&id_horario=" +lida;
        new ConsultarDatos().execute(url);
    }
    private class ConsultarDatos extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... urls)
        {
            try
            {
                // A failure is returned as a fixed message instead of an exception, so
                // onPostExecute can detect it on the UI thread.
                return downloadUrl(urls[0]);
            } catch (IOException e)
            {
                return "Unable to retrieve web page. URL may be invalid.";
            }
        }
        @Override
        protected void onPostExecute(String result)
        {
            // This text must match the message returned by doInBackground exactly, or a failed
            // download would reach the JSON parser.
            if (result.equals("Unable to retrieve web page. URL may be invalid.")) {
                Toast.makeText(getApplicationContext(), "No se pudo conectar con el servidor", Toast.LENGTH_LONG).show();
                return;
            }
            try
            {
                ja = new JSONArray(result);
                NOMBRES = new String[ja.length()];
                FECHAS = new String[ja.length()];
                IDS = new String[ja.length()];
                DATES = new String[ja.length()];
                // An empty array shows a toast and builds no table.
                if(ja.length() != 0)
                {
                    // First pass: count the students and the dates of the first student
                    String id = "";
                    int j = 0;
                    int num_fechas = 0;
                    String date = "";
                    // This pass expects each student's records to be consecutive. j counts each
                    // change of id_estudiante, and num_fechas counts date changes only while j is
                    // 1, so it counts the first student's dates. Example: records
                    // (A,d1),(A,d2),(B,d1),(B,d2) give j=2 and num_fechas=2.
                    for (int i = 0; i < ja.length(); i++)
                    {
                        JSONObject jo = ja.getJSONObject(i);
                        IDS[i] = jo.getString("id_estudiante");
                        DATES[i] = jo.getString("fecha");
                        if (!IDS[i].equals(id)) {
                            id = IDS[i];
                            j++;
                            if(!DATES[i].equals(date) && j==1)
                            {
                                num_fechas++;
                                date = DATES[i];
                            }
                        }
                        else
                        {
                            if(!DATES[i].equals(date) && j==1)
                            {
                                num_fechas++;
                                date = DATES[i];
                            }
                        }
                    }
                    // One extra row and one extra column hold the headers. In the example above
                    // the grid is 3x3.
                    MATRIZ_ASIS = new String[j + 1][num_fechas + 1];
                    MATRIZ_ASIS[0][0] = "";



                    // Second pass: fill names in column 0, dates in row 0 and attendance in the cells
                    String idd = "";
                    int x = 0;
                    // These starting values are replaced at the first record when its id is
                    // non-empty, because idd starts empty and that record takes the new-student
                    // branch.
                    int y = num_fechas;
                    String fec = date;
                    for (int i = 0; i < ja.length(); i++)
                    {
                        JSONObject jo = ja.getJSONObject(i);
                        asistencia = jo.getString("asistencia");
                        // Any value other than "1" is shown as "No".
                        if(asistencia.equals("1"))
                        {
                            asistencia = "Si";
                        }
                        else
                        {
                            asistencia = "No";
                        }
                        id_est = jo.getString("id_estudiante");
                        nombres = jo.getString("nombres");
                        apellidos = jo.getString("apellidos");
                        fecha = jo.getString("fecha");





                        // A new student moves down one row, writes the full name in column 0 and
                        // restarts at column 1. Each student rewrites the date header at the same
                        // positions.
                        if (!id_est.equals(idd))
                        {
                            idd = id_est;
                            x++;
                            MATRIZ_ASIS[x][0] = nombres + " " + apellidos;
                            if(!fecha.equals(""))
                            {
                                fec = fecha;
                                y = 1;
                                MATRIZ_ASIS[0][y] = fecha;
                            }
                            else
                            {
                                // With an empty date, the column becomes 0 and fec is cleared.
                                fec = "";
                                y = 0;
                            }
                        }
                        else
                        {
                            // For the same student, a changed date moves one column right and
                            // writes its header. A repeated date keeps the same column, so the
                            // last record for that date sets the cell.
                            if(!fecha.equals(fec))
                            {
                                fec = fecha;
                                y++;
                                MATRIZ_ASIS[0][y] = fecha;
                            }
                        }
                        // Every record writes its Si/No value at the current row and column.
                        MATRIZ_ASIS[x][y] = asistencia;
                    }
                    mostrar();
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "Todavía no has registrado ninguna asistencia", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e)
            {
                // A parse error is only printed, so the screen shows no table and no message.
                e.printStackTrace();
            }
        }
    }
    /**
     * Adds one TableRow per grid row and one TextView per cell to tabla. Calling it again would
     * append the rows a second time. It reuses the row1 and col1 fields, which replaces the views
     * found in onCreate.
     */
    public void mostrar()
    {
        int color_gris = Color.parseColor("#A4A4A4");
        int color_negro = Color.parseColor("#000000");
        int color_blanco = Color.parseColor("#ffffff");
        for (int i = 0; i < MATRIZ_ASIS.length; i++)
        {
            row1 = new TableRow(this);
            for (int j = 0; j < MATRIZ_ASIS[i].length; j++)
            {
                col1 = new TextView(this);
                // Columns alternate by index: column 0 (the names) is grey, column 1 is black with
                // white text, column 2 is grey, and so on.
                if(j%2 == 0)
                {
                    col1.setBackgroundColor(color_gris);
                }
                else
                {
                    col1.setBackgroundColor(color_negro);
                    col1.setTextColor(color_blanco);
                }
                col1.setText(MATRIZ_ASIS[i][j]);
                col1.setTextSize(20);
                col1.setGravity(Gravity.CENTER);
                row1.addView(col1);
            }
            tabla.addView(row1);
        }
    }
    private String downloadUrl(String myurl) throws IOException
    {
        Log.i("URL","" + myurl);
        // Only spaces are percent-encoded; other characters are sent unchanged.
        String urlfin = myurl.replace(" ","%20");
        InputStream is = null;
        try
        {
            URL url = new URL(urlfin);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // The read times out after 10 s and the connect after 15 s. Either timeout throws
            // IOException, which becomes the failure message.
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            // The status is only logged. For error statuses getInputStream throws, and that
            // exception also turns into the failure message.
            int response = conn.getResponseCode();
            Log.d("respuesta", "The response is: " + response);
            is = conn.getInputStream();
            String contentAsString = readIt(is);
            return contentAsString;
        } finally
        {
            // The stream is closed even when reading throws.
            if (is != null)
            {
                is.close();
            }
        }
    }
    public String readIt(InputStream stream) throws IOException
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line = null;
        // readLine drops line terminators, so lines are joined without newlines. JSON parsing does
        // not depend on them.
        while((line = reader.readLine())!=null)
        {
            sb.append(line);
        }
        return sb.toString();
    }

    /**
     * "Si" brings up the home screen in a new task and finishes only this activity. "NO" just
     * dismisses the dialog.
     */
    public void alertOneButton()
    {
        new AlertDialog.Builder(this)
                .setTitle("Cerrar Sesíón")
                .setMessage("Está seguro de salir...?")
                .setPositiveButton("Si", new DialogInterface.OnClickListener()
                {
                    @Override
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onClick(DialogInterface dialog, int id)
                    {
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(startMain);
                        finish();
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener()
                {
                    @Override
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                })
                .show();
    }
}
