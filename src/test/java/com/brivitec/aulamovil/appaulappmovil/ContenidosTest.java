/*
 * Follows a class content through its life: the professor registers it for a session with
 * Registro_contenidos, a student finds it through Firma_cont_estudiante and Generar_contenidos and
 * signs it in Firma_clase_est, and the professor's Verificar_contenidos lists who signed. Setup
 * gives each test a program, a faculty and student 3001 enrolled in the first listed subject, and
 * the registration screen shows these back. Dates are compared with LocalDate.now(), which is why
 * setup aligns the device clock first.
 */
package com.brivitec.aulamovil.appaulappmovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;

/** The professor registers class contents, students verify and sign them, the professor sees who signed. */
public class ContenidosTest extends AulaTest {

    @Before
    public void clase() {
        // the device's clock shows today, the day the stand-in stores a content on
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // The program and faculty created here are what the registration screen later shows in
        // cprograma and cfacultad.
        crear(Programas.class, "Sistemas");
        crear(Facultades.class, "Ingeniería");
        matricular("3001", 0);
    }

    /** "Verificar contenidos" of the professor's academic management menu. */
    static Registro_contenidos registroContenidos() {
        // ListaGestionAcademica entry 3 opens Registro_contenidos.
        Activity academica = abrir(ListaGestionAcademica.class, new Intent().putExtra("docu", "2001").putExtra("nombre", "Carlos"));
        elegir(academica.findViewById(R.id.mi_lista), 3);
        return siguiente(academica, Registro_contenidos.class);
    }

    static void registrar(Registro_contenidos registro) {
        // The subject and the schedule are the fields typed by hand; session, program, faculty and
        // professor come prefilled.
        escribir(registro, R.id.cidasignatura, "1");
        escribir(registro, R.id.chorario, "07:00-09:00");
        pulsar(registro, R.id.bGuardar);
    }

    @Test
    public void elProfesorRegistraElContenidoDeUnaSesion() {
        Registro_contenidos registro = registroContenidos();
        // The session spinner holds 16 sessions and starts on session 1.
        assertEquals(16, registro.ssesion.getCount());
        assertEquals("1", texto(registro, R.id.csesion));
        assertEquals("Sistemas", texto(registro, R.id.cprograma));
        assertEquals("Ingeniería", texto(registro, R.id.cfacultad));
        assertEquals("2001", texto(registro, R.id.cidprofe));
        pulsar(registro, R.id.bGuardar);
        // Saving before the subject and the schedule are typed is refused.
        assertEquals("Existen campos vacios o incorrectos", ultimoToast());

        registrar(registro);
        assertEquals("El contenido fue creado éxitosamente", ultimoToast());
        // The same session, subject and schedule a second time is reported as already created.
        registrar(registro);
        assertEquals("El contenido ya fue creada", ultimoToast());

        pulsar(registro, R.id.bVerificar);
        Verificar_contenidos verificar = siguiente(registro, Verificar_contenidos.class);
        // Verification shows the stored detail, dated today thanks to the aligned clock.
        assertEquals("Sesión: 1\nAsignatura: Bases de datos\nHorario: 07:00-09:00\nFecha: " + LocalDate.now(), texto(verificar, R.id.cdetalle));
        assertEquals("Ningún estudiante ha firmado la sesión", ultimoToast());
    }

    @Test
    public void sinServidorNadaSeDaPorGuardado() throws Exception {
        Registro_contenidos registro = registroContenidos();
        // Firma_clase_est is opened before the port is cut, so only the two saves meet no server.
        Firma_clase_est clase = abrir(Firma_clase_est.class, new Intent().putExtra("docu", "3001"));
        sinServidor();
        registrar(registro);
        assertEquals("No se pudo conectar con el servidor", ultimoToast());
        pulsar(clase, R.id.bFirma);
        assertEquals("No se pudo conectar con el servidor", ultimoToast());
    }

    @Test
    public void unDiaConMuchosContenidosSeVerificaEntero() {
        Registro_contenidos registro = registroContenidos();
        // Two schedules × 16 sessions store 32 contents for subject 1 on the same day.
        for (String horario : new String[] {"07:00-09:00", "14:00-16:00"}) {
            for (int sesion = 0; sesion < 16; sesion++) {
                registro.ssesion.setSelection(sesion);
                // Lets the spinner selection take effect before the fields for that session are
                // filled.
                esperar();
                escribir(registro, R.id.cidasignatura, "1");
                escribir(registro, R.id.chorario, horario);
                pulsar(registro, R.id.bGuardar);
            }
        }
        Firma_cont_estudiante firma = abrir(Firma_cont_estudiante.class, new Intent().putExtra("docu", "3001"));
        pulsar(firma, R.id.bVerific);
        // Verification still opens Generar_contenidos with that many contents on one day.
        siguiente(firma, Generar_contenidos.class);
    }

    @Test
    public void elEstudianteFirmaElContenidoYElProfesorLoVe() {
        Activity menu = ingresar("3001", "3001", Lista_gestion_academica_est.class);
        elegir(menu.findViewById(R.id.mi_lista), 0);
        Firma_cont_estudiante firma = siguiente(menu, Firma_cont_estudiante.class);
        assertEquals("3001", texto(firma, R.id.idstu));
        pulsar(firma, R.id.bVerific);
        // Before any content exists, verification gives a toast and starts nothing.
        assertEquals("No se ha creado ningún asignatura", ultimoToast());
        assertNull(shadowOf(firma).getNextStartedActivity());

        registrar(registroContenidos());
        pulsar(firma, R.id.bVerific);
        Generar_contenidos generar = siguiente(firma, Generar_contenidos.class);
        // Generar_contenidos carries the professor, subject and session of the content just
        // registered.
        assertEquals("2001", texto(generar, R.id.gcidprofe));
        assertEquals("1", texto(generar, R.id.gcidasg));
        assertEquals("1", texto(generar, R.id.gcsesion));
        pulsar(generar, R.id.bgc);
        Firma_clase_est clase = siguiente(generar, Firma_clase_est.class);
        assertEquals("Carlos Mendez", texto(clase, R.id.nmbprofe1));
        assertEquals("1", texto(clase, R.id.ses1));
        assertEquals("Bases de datos", texto(clase, R.id.asga1));
        assertEquals("Sistemas", texto(clase, R.id.proma1));
        assertEquals("Ingeniería", texto(clase, R.id.fc1));
        assertEquals(LocalDate.now().toString(), texto(clase, R.id.fh1));
        // The 07:00-09:00 schedule shows split into its start and end hour.
        assertEquals("07:00", texto(clase, R.id.hinic1));
        assertEquals("09:00", texto(clase, R.id.hrfin1));
        assertEquals("Modelo entidad relación", texto(clase, R.id.content1));
        assertEquals("Traer el taller 1 resuelto", texto(clase, R.id.observ1));
        pulsar(clase, R.id.bFirma);
        assertEquals("La firma fue registrada éxitosamente", ultimoToast());

        // the professor opens the registration again: the detail exists, so it shows and opens the signatures
        Registro_contenidos registro = abrir(Registro_contenidos.class,
                new Intent().putExtra("docu", "2001").putExtra("nombre", "Carlos").putExtra("idasignatura", "1"));
        // With the idasignatura extra the screen finds the saved detail and opens
        // Verificar_contenidos by itself, with no button pressed.
        assertEquals("1", texto(registro, R.id.cdetalle));
        Verificar_contenidos verificar = siguiente(registro, Verificar_contenidos.class);
        assertTrue(texto(verificar, R.id.cdetalle).startsWith("Sesión: 1\nAsignatura: Bases de datos\n"));
        // The signer is listed by id and full name.
        assertEquals("3001 Laura Gomez\n", filas(verificar.lista));
    }
}
