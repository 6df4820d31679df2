/*
 * Walks the administrator and professor screens for subjects, programs, faculties, academic
 * assignments and enrolment. Each test creates what it needs through the screens themselves, using
 * the helpers of AulaTest. It then checks the result where another screen shows it: in list rows,
 * in spinner options or in the last toast. Some tests reopen a screen, or open a second screen, to
 * confirm that a change reached the backend rather than just the form.
 */
package com.brivitec.aulamovil.appaulappmovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;

/** Administrators, subjects, programs, faculties, profiles, academic assignment and enrolment. */
public class AdministracionTest extends AulaTest {


    /**
     * Mirrors filas for spinners. The whole option list, in order and one per line, can then be
     * compared with a single string.
     */
    static String opciones(Spinner spinner) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < spinner.getCount(); i++) {
            sb.append(spinner.getItemAtPosition(i)).append('\n');
        }
        return sb.toString();
    }



    @Test
    public void listaLosAdministradores() {
        Lista_admon lista = abrir(Lista_admon.class, admin());
        assertEquals("Ana Rojas\n", filas(lista.lista));
    }

    /**
     * Edits the third subject, renaming it and moving it from professor 2002 to 2001. It then
     * checks that both the administrator list and professor 2001's own list show the new name.
     * After volver, tapping another row must still open the editor, which shows the list still
     * reacts once the screen resumes.
     */
    @Test
    public void cambiaElNombreYElProfesorDeUnaAsignatura() {
        Generar_asignaturas todas = abrir(Generar_asignaturas.class, admin());
        assertEquals("1 Bases de datos\n2 Programación móvil\n3 Redes\n", filas(todas.lista));

        Reporte_asignaturas1 lista = abrir(Reporte_asignaturas1.class, admin());
        elegir(lista.lista, 2);
        Mantener_asignaturas1 mantener = siguiente(lista, Mantener_asignaturas1.class);
        assertEquals("Redes", texto(mantener, R.id.cnombre));
        assertEquals("2002", texto(mantener, R.id.cidprofe));
        escribir(mantener, R.id.cnombre, "Redes de datos");
        escribir(mantener, R.id.cidprofe, "2001");
        pulsar(mantener, R.id.bGuardar);
        assertEquals("La asignatura se modificó éxitosamente", ultimoToast());
        volver(lista);
        elegir(lista.lista, 0);
        siguiente(lista, Mantener_asignaturas1.class);

        lista = abrir(Reporte_asignaturas1.class, admin());
        assertTrue(filas(lista.lista).contains("3. Redes de datos"));
        Reporte_asignaturas delProfesor = abrir(Reporte_asignaturas.class, new Intent().putExtra("docu", "2001"));
        assertTrue(filas(delProfesor.lista).contains("3. Redes de datos"));
        // Rows 0 and 1 of the professor's list must each open Detalle_alum_clase, including the
        // subject that was just reassigned.
        elegir(delProfesor.lista, 0);
        siguiente(delProfesor, Detalle_alum_clase.class);
        volver(delProfesor);
        elegir(delProfesor.lista, 1);
        siguiente(delProfesor, Detalle_alum_clase.class);
    }

    /**
     * Programs must appear in the order they were created, in all three screens that offer them.
     * The faculty spinner lists only faculties, and the created profile shows up in neither
     * spinner.
     */
    @Test
    public void losProgramasYFacultadesCreadosLlenanLosSpinners() {
        crear(Programas.class, "Ingeniería de sistemas");
        crear(Programas.class, "Ingeniería civil");
        crear(Facultades.class, "Ingeniería");
        crear(Perfiles.class, "Monitor");

        Intent profesor = new Intent().putExtra("docu", "2001").putExtra("nombre", "Carlos");
        String programas = "Ingeniería de sistemas\nIngeniería civil\n";
        assertEquals(programas, opciones(abrir(Asignacion_academica.class, profesor).sprograma));
        assertEquals(programas, opciones(abrir(Reg_auto_mat_est.class, profesor).sprog));
        Registro_contenidos contenidos = abrir(Registro_contenidos.class, profesor);
        assertEquals(programas, opciones(contenidos.sprograma));
        assertEquals("Ingeniería\n", opciones(contenidos.sfacultad));
    }

    /**
     * Fifty long names check that the spinners keep every entry: each count must be exactly 50.
     */
    @Test
    public void unaListaLargaDeProgramasLlenaLosSpinners() {
        for (int i = 1; i <= 50; i++) {
            crear(Programas.class, "Programa de formación número " + i + " en ingeniería y ciencias aplicadas");
        }
        Intent profesor = new Intent().putExtra("docu", "2001").putExtra("nombre", "Carlos");
        assertEquals(50, abrir(Asignacion_academica.class, profesor).sprograma.getCount());
        assertEquals(50, abrir(Reg_auto_mat_est.class, profesor).sprog.getCount());
        assertEquals(50, abrir(Registro_contenidos.class, profesor).sprograma.getCount());
    }

    /**
     * The screens are opened while the backend still answers, so their initial loads succeed. Only
     * the actions after sinServidor must fail, and each one must show the connection toast instead
     * of a success message.
     */
    @Test
    public void sinServidorNadaSeDaPorGuardado() throws Exception {
        crear(Programas.class, "Sistemas");
        Registro registro = abrir(Registro.class, new Intent());
        Asignacion_academica asignacion = abrir(Asignacion_academica.class, new Intent().putExtra("docu", "2001"));
        Reg_auto_mat_est auto = abrir(Reg_auto_mat_est.class, new Intent().putExtra("docu", "3001").putExtra("idasignatura", "3"));
        sinServidor();
        abrir(Reporte_asignaturas.class, new Intent().putExtra("docu", "2001"));
        assertEquals("No se pudo conectar con el servidor", ultimoToast());
        registrar(registro, "5001", "Mario", R.id.cperfil2);
        assertEquals("No se pudo conectar con el servidor", ultimoToast());
        asignar("G1");
        assertEquals("No se pudo conectar con el servidor", ultimoToast());
        pulsar(asignacion, R.id.bModificar);
        assertEquals("No se pudo conectar con el servidor", ultimoToast());
        pulsar(auto, R.id.bGuardar);
        assertEquals("No se pudo conectar con el servidor", ultimoToast());
    }

    @Test
    public void unNombreVacioNoSeGuarda() {
        // Facultades is used through a Programas reference. A save with no name is refused, and
        // afterwards no faculty appears in the spinner.
        Programas crear = abrir(Facultades.class, admin());
        pulsar(crear, R.id.bGuardar);
        assertEquals("Debe ingresar el nombre", ultimoToast());
        Registro_contenidos contenidos = abrir(Registro_contenidos.class, new Intent().putExtra("docu", "2001"));
        assertEquals(0, contenidos.sfacultad.getCount());
    }

    /**
     * Menu entry 3 of professor 2001 opens the assignment form. Its subject spinner offers only
     * that professor's two subjects, each as name-id. A save clears the group field. Consultar by
     * id refills the form. Picking the second program and then Modificar changes the stored
     * program to 2. Delete is refused for a professor.
     */
    @Test
    public void laAsignacionAcademicaSeGuardaConsultaYModifica() {
        crear(Programas.class, "Sistemas");
        crear(Programas.class, "Civil");
        Menu_profesor menu = (Menu_profesor) ingresar("2001", "2001", Menu_profesor.class);
        elegir(menu.findViewById(R.id.mi_lista), 3);
        Asignacion_academica asignacion = siguiente(menu, Asignacion_academica.class);
        assertEquals("Bases de datos-1\nProgramación móvil-2\n", opciones(asignacion.sasignatura));
        assertEquals("1", texto(asignacion, R.id.casig));
        escribir(asignacion, R.id.cgrupo, "G1");
        escribir(asignacion, R.id.cdia, "Lunes");
        escribir(asignacion, R.id.chora, "07:00");
        escribir(asignacion, R.id.caula, "A-101");
        pulsar(asignacion, R.id.bGuardar);
        assertEquals("Los datos se guardaron éxitosamente", ultimoToast());
        assertEquals("", texto(asignacion, R.id.cgrupo));

        pulsar(asignacion, R.id.bListar);
        Lista_curso1 cursos = siguiente(asignacion, Lista_curso1.class);
        assertEquals("1 Bases de datos , Grupo:G1 , Lunes , 07:00 , Lugar:A-101 \n", filas(cursos.listView));

        escribir(asignacion, R.id.cid_asignacion, "1");
        pulsar(asignacion, R.id.bConsultar);
        assertEquals("G1", texto(asignacion, R.id.cgrupo));
        assertEquals("1", texto(asignacion, R.id.casig));
        assertEquals("1", texto(asignacion, R.id.cprog));
        assertEquals("Lunes", texto(asignacion, R.id.cdia));
        assertEquals("A-101", texto(asignacion, R.id.caula));

        asignacion.sprograma.setSelection(1);
        // esperar lets the spinner's selection callback run before the form is read by Modificar.
        esperar();
        escribir(asignacion, R.id.cdia, "Martes");
        escribir(asignacion, R.id.caula, "B-202");
        pulsar(asignacion, R.id.bModificar);
        assertEquals("Los datos se modificaron Éxitosamente", ultimoToast());
        pulsar(asignacion, R.id.bConsultar);
        assertEquals("2", texto(asignacion, R.id.cprog));
        assertEquals("Martes", texto(asignacion, R.id.cdia));
        assertEquals("B-202", texto(asignacion, R.id.caula));

        pulsar(asignacion, R.id.bEliminar);
        assertEquals("No tiene permisos para eliminr", ultimoToast());
    }

    /**
     * Without an hour the save is refused, and the fields already typed keep their text. With
     * nothing stored, the course list shows its toast and never gets an adapter.
     */
    @Test
    public void laAsignacionSinDatosNoSeGuarda() {
        Asignacion_academica asignacion = abrir(Asignacion_academica.class, new Intent().putExtra("docu", "2001"));
        escribir(asignacion, R.id.cgrupo, "G1");
        escribir(asignacion, R.id.cdia, "Lunes");
        escribir(asignacion, R.id.caula, "A-101");
        pulsar(asignacion, R.id.bGuardar);
        assertEquals("Debe ingresar la hora de la clase", ultimoToast());
        assertEquals("G1", texto(asignacion, R.id.cgrupo));
        Lista_curso1 cursos = abrir(Lista_curso1.class, new Intent().putExtra("docu", "2001"));
        assertEquals("Todavía no has creado ningún curso", ultimoToast());
        assertNull(cursos.listView.getAdapter());
    }

    /**
     * Enrols student 3001 in the subject at spinner position 1, which has id 2. The student must
     * then appear in both the class list and the attendance list for subject 2. The list for
     * subject 1 gets no adapter at all.
     */
    @Test
    public void laMatriculaPoneAlEstudianteEnLaListaDeLaClase() {
        crear(Programas.class, "Sistemas");
        Matricula_Estudiante matricula = abrir(Matricula_Estudiante.class, admin());
        escribir(matricula, R.id.cid_est, "3001");
        matricula.sasignat.setSelection(1);
        esperar();
        pulsar(matricula, R.id.bGuardar);
        assertEquals("La matricula se creo éxitosamente", ultimoToast());

        Intent clase = new Intent().putExtra("docu", "2001").putExtra("idasignatura", "2");
        assertEquals("3001 \n Laura Gomez\n", filas(abrir(Lista_estudiantes1.class, clase).lista));
        assertEquals("3001 \n Laura Gomez\n", filas(abrir(Lista_asistencia_c1ase.class, clase).lista));
        assertNull(abrir(Lista_estudiantes1.class, new Intent().putExtra("docu", "2001").putExtra("idasignatura", "1")).lista.getAdapter());
    }

    /**
     * Menu entry 5 of student 3001 lists every subject, and row 2 (id 3) is chosen. The date
     * picker decides the academic period stored in peraca. Professor 2002, who holds subject 3,
     * then sees the student, and the student's enrolled subjects list only that subject.
     */
    @Test
    public void elEstudianteSeAutomatriculaEnElPeriodoDeLaFecha() {
        crear(Programas.class, "Sistemas");
        Activity menu = ingresar("3001", "3001", Lista_gestion_academica_est.class);
        elegir(menu.findViewById(R.id.mi_lista), 5);
        Lista_asignat_automat asignaturas = siguiente(menu, Lista_asignat_automat.class);
        assertEquals("1. Bases de datos\n2. Programación móvil\n3. Redes\n", filas(asignaturas.lista));
        elegir(asignaturas.lista, 2);
        Reg_auto_mat_est auto = siguiente(asignaturas, Reg_auto_mat_est.class);
        assertEquals("Redes", texto(auto, R.id.casignat));
        DatePicker fecha = auto.findViewById(R.id.datePicker2);
        // DatePicker months count from 0, so 0 is January and 7 is August. A date in January gives
        // the suffix -1 and one in August gives -2.
        fecha.updateDate(2026, 0, 20);
        pulsar(auto, R.id.bGuardar);
        assertEquals("2026-1", auto.peraca);
        fecha.updateDate(2026, 7, 15);
        pulsar(auto, R.id.bGuardar);
        assertEquals("2026-2", auto.peraca);
        assertEquals("La matricula se creo éxitosamente", ultimoToast());

        // the subject's professor, 2002, gets the student in the class list
        Lista_estudiantes1 clase = abrir(Lista_estudiantes1.class, new Intent().putExtra("docu", "2002").putExtra("idasignatura", "3"));
        assertEquals("3001 \n Laura Gomez\n", filas(clase.lista));
        Detalle_calif_est inscritas = abrir(Detalle_calif_est.class, new Intent().putExtra("docu", "3001"));
        assertEquals("3. Redes\n", filas(inscritas.lista));
    }
}
