/*
 * Opens each menu with one user's extras and taps its entries in order, checking the screen each
 * tap starts and that the name travels with it. The expected screens are given in entry order, so
 * reordering a menu's options breaks these checks. Logging out is checked from a menu, where
 * confirming finishes it, and from a screen, where confirming also starts the phone's home screen.
 */
package com.brivitec.aulamovil.appaulappmovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

/** Every entry of every menu opens its screen with the user's extras; "Cerrar Sesión" asks first. */
public class MenusTest extends AulaTest {

    static Intent usuario() {
        // The id goes under both doc and docu, with the name Carlos that every opened screen is
        // checked to receive.
        return new Intent().putExtra("doc", "2001").putExtra("docu", "2001").putExtra("nombre", "Carlos");
    }

    /**
     * The entry count must equal the number of expected screens. getNextStartedActivity consumes
     * each intent, so every tap is checked against its own.
     */
    void revisar(Class<? extends Activity> menu, Class<?>... pantallas) {
        Activity activity = abrir(menu, usuario());
        assertEquals("Carlos", texto(activity, R.id.nusu));
        ListView lista = activity.findViewById(R.id.mi_lista);
        assertEquals(pantallas.length, lista.getAdapter().getCount());
        for (int i = 0; i < pantallas.length; i++) {
            elegir(lista, i);
            Intent abierta = shadowOf(activity).getNextStartedActivity();
            assertEquals(menu.getSimpleName() + " entry " + i, pantallas[i].getName(), abierta.getComponent().getClassName());
            assertEquals("Carlos", abierta.getStringExtra("nombre"));
        }
    }

    @Test
    public void cadaOpcionAbreSuPantalla() {
        revisar(Menu_profesor.class, ListaGestionAcademica.class, Lista_horario.class, Reporte_asignaturas.class,
                Asignacion_academica.class, Ver_agenda.class);
        // Menu_administrador's two entries match the arrays its constructor sets.
        revisar(Menu_administrador.class, ListaGestionApp.class, ListaGestionMantenimiento.class);
        // ListaGestionApp expects Reporte_estudiantes at two consecutive entries.
        revisar(ListaGestionApp.class, Reporte_profesores.class, Reporte_estudiantes.class, Reporte_estudiantes.class,
                Matricula_Estudiante.class, Lista_asignat_automat.class, Generar_asignaturas.class, Programas.class,
                Asignacion_academica.class);
        revisar(ListaGestionMantenimiento.class, Registro.class, Reporte_estudiantes.class, Matricula_Estudiante.class,
                Reporte_asignaturas1.class, Programas.class, Asignacion_academica.class, Facultades.class, Perfiles.class,
                Lista_admon.class, Reporte_profesores.class);
        revisar(ListaGestionAcademica.class, Lista_asistencia_est.class, Crear_corte.class, Lista_curso1.class,
                Registro_contenidos.class);
        revisar(Lista_gestion_academica_est.class, Firma_cont_estudiante.class, Detalle_calif_est.class, Contol_notas.class,
                Ver_agenda_est.class, Registro.class, Lista_asignat_automat.class);
    }

    @Test
    public void cerrarSesionPreguntaAntesDeSalir() {
        Menu_profesor menu = abrir(Menu_profesor.class, usuario());
        // Logging out asks for confirmation first; the negative answer keeps the menu open.
        pulsar(menu, R.id.csalir);
        assertEquals("Está seguro de salir...?", mensaje(ultimoDialogo()));
        responder(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(menu.isFinishing());
        pulsar(menu, R.id.csalir);
        responder(DialogInterface.BUTTON_POSITIVE);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void cerrarSesionEnUnaPantallaVuelveAlInicioDelTelefono() {
        Activity control = abrir(Lista_asistencia_est.class, usuario());
        pulsar(control, R.id.csalir);
        responder(DialogInterface.BUTTON_POSITIVE);
        // From a screen, the positive answer starts the home screen and finishes the screen.
        assertTrue(shadowOf(control).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(control.isFinishing());
    }
}
