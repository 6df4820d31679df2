package com.brivitec.aulamovil.appaulappmovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * Walks the app's screens as a user does, against the stand-in backend of stubs/: each test gets a
 * backend of its own, reached through the JVM's proxy settings, and runs each screen's AsyncTask
 * work on the test thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AulaTest {

    Backend backend;

    @Before
    public void iniciarBackend() throws Exception {
        backend = Backend.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void detenerBackend() throws Exception {
        backend.stop();
    }

    /** Points the app at a port where nothing answers, as when the server can't be reached. */
    static void sinServidor() throws IOException {
        try (ServerSocket libre = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(libre.getLocalPort()));
        }
    }

    /** Comes back to the screen from the one it opened, as the back key does. */
    static void volver(Activity a) {
        Instrumentation instrumentacion = InstrumentationRegistry.getInstrumentation();
        instrumentacion.callActivityOnPause(a);
        instrumentacion.callActivityOnStop(a);
        instrumentacion.callActivityOnRestart(a);
        instrumentacion.callActivityOnStart(a);
        instrumentacion.callActivityOnResume(a);
        esperar();
    }

    /** Lets the screens take their answers and lay themselves out. */
    static void esperar() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static <T extends Activity> T abrir(Class<T> pantalla, Intent intent) {
        T activity = Robolectric.buildActivity(pantalla, intent).setup().get();
        esperar();
        return activity;
    }

    /** Opens the screen that {@code desde} started last, which must be {@code pantalla}, with the intent and extras it put. */
    static <T extends Activity> T siguiente(Activity desde, Class<T> pantalla) {
        Intent intent = shadowOf(desde).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(pantalla.getName(), intent.getComponent().getClassName());
        return abrir(pantalla, intent);
    }

    static void escribir(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void pulsar(Activity a, int id) {
        a.findViewById(id).performClick();
        esperar();
    }

    /** Taps the row at that place of the list; the list must show it (see {@link #mostrar}). */
    static void elegir(ListView lista, int posicion) {
        View fila = lista.getChildAt(posicion - lista.getFirstVisiblePosition());
        lista.performItemClick(fila, posicion, lista.getItemIdAtPosition(posicion));
        esperar();
    }

    /** Scrolls the list to that place, as a user does to see the row. */
    static void mostrar(ListView lista, int posicion) {
        lista.setSelection(posicion);
        esperar();
    }

    /** The entries a list shows, one per line. */
    static String filas(ListView lista) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            sb.append(lista.getAdapter().getItem(i)).append('\n');
        }
        return sb.toString();
    }

    /** The cells of a table's rows that show, "|" between cells and a line for each row. */
    static String tabla(TableLayout tabla) {
        StringBuilder sb = new StringBuilder();
        for (int r = 0; r < tabla.getChildCount(); r++) {
            TableRow fila = (TableRow) tabla.getChildAt(r);
            if (fila.getVisibility() != View.VISIBLE) {
                continue;
            }
            for (int c = 0; c < fila.getChildCount(); c++) {
                sb.append(c > 0 ? "|" : "").append(((TextView) fila.getChildAt(c)).getText());
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    static String ultimoToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static AlertDialog ultimoDialogo() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the dialog shown last. */
    static void responder(int boton) {
        ultimoDialogo().getButton(boton).performClick();
        esperar();
    }

    static String mensaje(AlertDialog dialogo) {
        return ((TextView) dialogo.findViewById(android.R.id.message)).getText().toString();
    }

    static Intent admin() {
        return new Intent().putExtra("docu", "1000").putExtra("nombre", "Ana");
    }

    static void crear(Class<? extends Programas> pantalla, String nombre) {
        Programas crear = abrir(pantalla, admin());
        escribir(crear, R.id.cnombre, nombre);
        pulsar(crear, R.id.bGuardar);
        assertEquals("Los datos se guardaron éxitosamente", ultimoToast());
    }

    /** Saves an academic assignment of the seeded professor 2001 for his first subject (1 Bases de datos). */
    static void asignar(String grupo) {
        Asignacion_academica asignacion = abrir(Asignacion_academica.class, new Intent().putExtra("docu", "2001").putExtra("nombre", "Carlos"));
        escribir(asignacion, R.id.cgrupo, grupo);
        escribir(asignacion, R.id.cdia, "Lunes");
        escribir(asignacion, R.id.chora, "07:00");
        escribir(asignacion, R.id.caula, "A-101");
        pulsar(asignacion, R.id.bGuardar);
    }

    static void registrar(Registro registro, String id, String nombres, int perfil) {
        escribir(registro, R.id.cid, id);
        escribir(registro, R.id.cnom, nombres);
        escribir(registro, R.id.cape, "Perez");
        escribir(registro, R.id.cmail, "nuevo@aulamovil.example");
        if (perfil != 0) {
            registro.findViewById(perfil).performClick();
        }
        pulsar(registro, R.id.bGuardar);
    }

    /** Enrols the student in the subject at that place of Matricula_Estudiante's list, with the first program. */
    static void matricular(String estudiante, int asignatura) {
        Matricula_Estudiante matricula = abrir(Matricula_Estudiante.class, admin());
        escribir(matricula, R.id.cid_est, estudiante);
        matricula.sasignat.setSelection(asignatura);
        esperar();
        pulsar(matricula, R.id.bGuardar);
    }

    /** Opens the screen, logged in through Login with that user and password. */
    static Activity ingresar(String usuario, String clave, Class<? extends Activity> menu) {
        Login login = abrir(Login.class, new Intent());
        escribir(login, R.id.cusuario, usuario);
        escribir(login, R.id.cclave, clave);
        pulsar(login, R.id.btn_login);
        return siguiente(login, menu);
    }
}
