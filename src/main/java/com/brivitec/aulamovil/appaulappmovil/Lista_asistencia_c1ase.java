package com.brivitec.aulamovil.appaulappmovil;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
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

public class Lista_asistencia_c1ase extends AppCompatActivity {

    //crear el objeto
    Button blista,bguardar;
    String docu,idasignatura,per,a_est;
    String nombre,n_asignatura,n_est;String fecha;String idestudiante;
    TextView nasignat; ListView lista; TextView tvasignatura; String id_est,fech;
    DatePicker datePicker;
    String miurl=""; String id=""; JSONArray ja=null;String[] elementos;String [] nom_est,cod_est,fec,peri,ape_est;
    int contador=0; String idn,ida,idc,act,corte;
    String miurl2=""; int estado=0;
    TextView tvnom,tvsalir;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_asistencia_c1ase);
        //se inicializan los objetos
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.logo_cabecera1);
        nasignat = (TextView) findViewById(R.id.textView);
        blista = (Button) findViewById(R.id.bListar);
        bguardar=(Button)findViewById(R.id.bGuardar);
        tvnom = (TextView) findViewById(R.id.nusu);
        //crear las variables de la lista
        lista = (ListView) findViewById(R.id.LISTA);
        tvasignatura=(TextView) findViewById(R.id.casinatura);
        //recibir los datos del menu principal
        Intent intent=getIntent();
        docu=intent.getStringExtra("docu");
        nombre=intent.getStringExtra("nombre");
        idasignatura=intent.getStringExtra("idasignatura");
        n_asignatura=intent.getStringExtra("n_asignatura");idestudiante=intent.getStringExtra("idc");
        //mostrarlos en la vista
        tvnom.setText(nombre);
        nasignat.setText(n_asignatura);
       //acción de salir de la app
        tvsalir=(TextView)findViewById(R.id.csalir);
        tvsalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { alertOneButton(); }
        });
        init2();
     //listar la asistencia por fecha
        blista.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Lresgistro_asistencia();
            }
        });
    }
    //listar la asistencia por fecha
    public void Lresgistro_asistencia(){
        Intent intent=getIntent();
        docu=intent.getStringExtra("docu");
        idasignatura=intent.getStringExtra("idasignatura");
        miurl2="http://www.servidor.example/aulamovil/Listar_reg_asistencia.php?cid_profe="+docu+"&cnom_asig="+idasignatura;
        new ConsultarRegistroAsistencia().execute(miurl2);
    }
    //listar la lista de los estudiantes que pertenecen a una materia dada
    public void init2(){
        //Traer los datos del login
        Intent intent=getIntent();
        docu=intent.getStringExtra("docu");
        idasignatura=intent.getStringExtra("idasignatura");
        miurl="http://www.servidor.example/aulamovil/listar_estudiante.php?cid_profe="+docu+"&cnom_asig="+idasignatura;
        new ConsultarDatos().execute(miurl);
        //Insertar los datos corresondientes a la fecha seleccionda
        bguardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuardarAsistencia();
            }
        });
    }
    public void GuardarAsistencia(){
        datePicker = (DatePicker) findViewById(R.id.datePicker2);
        int dia = datePicker.getDayOfMonth();
        int mes = datePicker.getMonth() + 1;
        int ano = datePicker.getYear();
        String fechaSel=ano+"-"+mes+"-"+dia;

        String code_per="";
        if (mes==1 || mes==2 || mes ==3 || mes ==4 || mes ==5 || mes ==6 ){
            code_per=ano+"-1";
        }
        else if(mes==7 || mes ==8 || mes==9 || mes ==10 || mes ==11 || mes ==12 ){
            code_per=ano+"-2";
        }
        if (ja == null) {
            return;
        }
        String falsos="";String verdad="";
        for (int i=0; i<ja.length(); i++) {
            boolean verificado = lista.getCheckedItemPositions().get(i);
            if (verificado == true)
            {
                verdad += ((verdad=="") ? "" : ",")+ cod_est[i];
            }
            else {
                falsos+=  ((falsos=="") ? "" : ",")+ cod_est[i];
            }
        }
        Intent intent=getIntent();
        docu=intent.getStringExtra("docu");
        idasignatura=intent.getStringExtra("idasignatura");
        fecha=intent.getStringExtra("cfecha");
        per=intent.getStringExtra("cper_aca");
        String urlGuardar="http://www.servidor.example/aulamovil/insertar_asistencia1.php?cid_profe="+docu+"&cid_estudiante0="+falsos+"&cid_estudiante1="+verdad+"&cnom_asig="+idasignatura+"&cfecha="+fechaSel+"&cper_academico="+code_per;
        estado=1;
        new ConsultarDatos().execute(urlGuardar);
    }
    public void mostrar(){
        ArrayAdapter<String> adaptador = new ArrayAdapter<>(this, android.R.layout.simple_list_item_checked, elementos);
        lista.setAdapter(adaptador);

        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                SparseBooleanArray sba = lista.getCheckedItemPositions();

                Toast.makeText(getApplicationContext(),"Registro Chekeado:"+sba.get(i), Toast.LENGTH_LONG).show();

            }
        });

    }
    //AsyncTask devuelve un solo resultado hasta su finalización
    private class ConsultarDatos extends AsyncTask<String,Void,String> {
        @Override
        protected String doInBackground(String... url) {
            try{
                return downloadUrl(url[0]);
            }
            catch(IOException e){
                return "Unable to retrieve web page. URL may be invalid.";
            }
        }
        //Es llamado posteriormente para mostrar el resultado
        @Override
        protected void onPostExecute(String resultado) {
            if(estado==0) {
                if (resultado.equals("Unable to retrieve web page. URL may be invalid.")) {
                    Toast.makeText(getApplicationContext(), "No se pudo conectar con el servidor", Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    //obtiene el azrchivo de la wepa
                    ja = new JSONArray(resultado);
                    //crea los arreglos para los datos de los estudiantes
                    elementos = new String[ja.length()];
                    cod_est = new String[ja.length()];
                    nom_est=new String[ja.length()];
                    ape_est=new String[ja.length()];
                    //Si existe algún estudiante
                    if (ja.length() != 0) {
                        //se crea un ciclo for para recorrer el arreglo json y organizarlo con los campos de la base de datos
                        for (int i = 0; i < ja.length(); i++) {
                            //recibe el elemento con índice i
                            JSONObject jo = ja.getJSONObject(i);
                            //el id y el nombre son la etiqueta del campo en el script php, en el navegador de mensaje debe salir jsom
                            id_est = jo.getString("id_estudiante");
                            n_est= jo.getString("nombres");
                            a_est=jo.getString("apellidos");

                            elementos[i] = id_est+" \n "+n_est+" "+a_est;
                            cod_est[i] =id_est;
                            nom_est[i]=n_est;
                            ape_est[i]=a_est;
                            Intent intent=getIntent();

                            // busca en el intent los extras con esas claves
                            idc=intent.getStringExtra(cod_est[i]);
                            idn=intent.getStringExtra(nom_est[i]);
                            ida=intent.getStringExtra(ape_est[i]);
                        }
                        mostrar();
                    } else {
                        //mensaje de corroboración
                        Toast.makeText(getApplicationContext(), "No se ha creado ningún estudiante", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (resultado.equals("Unable to retrieve web page. URL may be invalid.")) {
                Toast.makeText(getApplicationContext(), "No se pudo conectar con el servidor", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(),"Los datos se guardaron éxitosamente",Toast.LENGTH_LONG).show();
            }
        }
    }
    //Ir al activity generar reporte
    private class ConsultarRegistroAsistencia extends AsyncTask<String,Void,String> {
        @Override
        protected String doInBackground(String... url) {
            try{
                return downloadUrl(url[0]);
            }
            catch(IOException e){
                return "Unable to retrieve web page. URL may be invalid.";
            }
        }
        //Es llamado posteriormente para mostrar el resultado
        @Override
        protected void onPostExecute(String resultado) {
            if (resultado.equals("Unable to retrieve web page. URL may be invalid.")) {
                Toast.makeText(getApplicationContext(), "No se pudo conectar con el servidor", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                //obtiene el azrchivo de la wepa
                JSONArray ja3 = new JSONArray(resultado);
                Intent i = new Intent(Lista_asistencia_c1ase.this, Reporte_asistencia.class);
                i.putExtra("idestudiante",ja3.getString(2));
                i.putExtra("nombre", nombre); i.putExtra("docu", docu); i.putExtra("idasignatura", idasignatura);
                i.putExtra("n_asignatura", n_asignatura);
                startActivity(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
    private String downloadUrl(String myurl) throws IOException {
        // línea con los comandos de conexìón se obtiene el flujo de informacion de la url dada al método downloadUrl
        Log.i("URL", "" + myurl);
        myurl=myurl.replace(" ","%20");
        InputStream is = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(myurl);
            conn = (HttpURLConnection) url.openConnection();
            //tiempo máximo de lectura 10s
            conn.setReadTimeout(10000);
            //tiempo máximo de espera para conectarse 15s
            conn.setConnectTimeout(15000);
            //si se necesita leer es lectura, se enviar solicitud datos ala web de tipo get
            conn.setRequestMethod("GET");
            //si se necesita obtener / enviar información
            conn.setDoInput(true);
//            obtener los resultados/dar respuesta
            conn.connect();
            int response = conn.getResponseCode();
            Log.d("respuesta", "The response is: " + response);
            is = conn.getInputStream();
//devuelve el resultado en forma de texto invocando al siguiente método
            return readIt(is);
        } finally {
            // Makes sure that the InputStream is closed after the app is
            // finished using it.
            if (is != null) {
                is.close();
            }
        }
    }
    //lee la respuesta completa como texto
    public String readIt(InputStream contenido) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(contenido, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line=null;
        while((line=reader.readLine())!=null){
            sb.append(line);  }
        return sb.toString();
    }
    public void alertOneButton() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // Setting Dialog Title
        alertDialogBuilder.setTitle("Cerrar Sesíón");
        // Setting Dialog Message
        alertDialogBuilder.setMessage("Está seguro de salir...?");
        alertDialogBuilder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            } });
        alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onClick(DialogInterface dialog,
                                int which) {
                dialog.cancel();
            } });
        alertDialogBuilder.show();
    }
}
