/*
 * Tests taking attendance, counting absences per student and the attendance matrix of the report.
 * Before each test, clase builds one class of two enrolled students. tomar then saves one day at a
 * time with exactly one student marked present. Each test reads the result back from
 * Reporte_asistencia, or from Informe_asistencia reached through planilla.
 */
package com.brivitec.aulamovil.appaulappmovil;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Taking attendance, counting absences and the attendance matrix. */
public class AsistenciaTest extends AulaTest {

    /**
     * Creates the program and assignment the class needs, registers student 5001 with the profile
     * radio button cperfil2, and enrols 3001 and then 5001 in the subject at position 0. The list
     * screens are expected to show the students in that order.
     */
    @Before
    public void clase() {
        crear(Programas.class, "Sistemas");
        asignar("G1");
        registrar(abrir(Registro.class, new Intent()), "5001", "Mario", R.id.cperfil2);
        matricular("3001", 0);
        matricular("5001", 0);
    }

    /** Saves the attendance of that day with only the student at {@code presente} present. */
    static void tomar(Lista_asistencia_c1ase asistencia, int mes, int dia, int presente) {
        ListView lista = asistencia.lista;
        for (int i = 0; i < lista.getCount(); i++) {
            // Only rows whose checked state differs from the wanted one are tapped. Exactly the
            // row at presente ends up checked, whatever the list kept from the last save. For
            // example, going from presente 0 to 1 taps both rows.
            if (lista.isItemChecked(i) != (i == presente)) {
                elegir(lista, i);
            }
        }
        ((DatePicker) asistencia.findViewById(R.id.datePicker2)).updateDate(2026, mes - 1, dia);
        pulsar(asistencia, R.id.bGuardar);
        assertEquals("Los datos se guardaron éxitosamente", ultimoToast());
    }

    /**
     * Goes menu entry 0, then 0, then the list button, subject 0, the detail and the attendance
     * list. Three days are saved, with student 0 present twice and student 1 once, which gives 1
     * and 2 absences. Report row 1 must open the detail of subject 1 again.
     */
    @Test
    public void elProfesorTomaLaAsistenciaYVeLasInasistencias() {
        Activity menu = ingresar("2001", "2001", Menu_profesor.class);
        elegir(menu.findViewById(R.id.mi_lista), 0);
        Activity academica = siguiente(menu, ListaGestionAcademica.class);
        elegir(academica.findViewById(R.id.mi_lista), 0);
        Activity control = siguiente(academica, Lista_asistencia_est.class);
        pulsar(control, R.id.bListar);
        Listado_asig_asistencia asignaturas = siguiente(control, Listado_asig_asistencia.class);
        assertEquals("1. Bases de datos\n2. Programación móvil\n", filas(asignaturas.lista));
        elegir(asignaturas.lista, 0);
        Detalle_asistencia_alum detalle = siguiente(asignaturas, Detalle_asistencia_alum.class);
        assertEquals("Bases de datos", texto(detalle, R.id.textView));
        pulsar(detalle, R.id.bListar);
        Lista_asistencia_c1ase asistencia = siguiente(detalle, Lista_asistencia_c1ase.class);
        assertEquals("3001 \n Laura Gomez\n5001 \n Mario Perez\n", filas(asistencia.lista));

        tomar(asistencia, 3, 9, 0);
        tomar(asistencia, 3, 16, 0);
        tomar(asistencia, 3, 23, 1);

        pulsar(asistencia, R.id.bListar);
        Reporte_asistencia reporte = siguiente(asistencia, Reporte_asistencia.class);
        assertEquals("3001\nLaura Gomez\nInasistencias: 1\n5001\nMario Perez\nInasistencias: 2\n", filas(reporte.lista));
        elegir(reporte.lista, 1);
        Detalle_asistencia_alum otra = siguiente(reporte, Detalle_asistencia_alum.class);
        assertEquals("Bases de datos", texto(otra, R.id.textView));
        assertEquals("1", otra.idasignatura);
        volver(reporte);
        elegir(reporte.lista, 0);
        siguiente(reporte, Detalle_asistencia_alum.class);
    }

    /**
     * Both screens, and the grade sheet from planilla, load while the backend answers. After
     * sinServidor, the report and the attendance save must each show the connection toast.
     * sinLista opens after the failure with no students loaded, so its save must show no toast at
     * all. The resets keep earlier toasts out of each check.
     */
    @Test
    public void sinServidorNadaSeDaPorGuardado() throws Exception {
        Intent curso = new Intent().putExtra("docu", "2001").putExtra("idasignatura", "1");
        Lista_asistencia_c1ase asistencia = abrir(Lista_asistencia_c1ase.class, curso);
        Detalle detalle = planilla("2001");
        sinServidor();
        pulsar(detalle, R.id.asistencia);
        siguiente(detalle, Informe_asistencia.class);
        assertEquals("No se pudo conectar con el servidor", ultimoToast());
        ShadowToast.reset();
        pulsar(asistencia, R.id.bGuardar);
        assertEquals("No se pudo conectar con el servidor", ultimoToast());

        Lista_asistencia_c1ase sinLista = abrir(Lista_asistencia_c1ase.class, curso);
        ShadowToast.reset();
        pulsar(sinLista, R.id.bGuardar);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /** Lista_curso1 → the course → its first student's grade sheet (Detalle). */
    static Detalle planilla(String profesor) {
        Lista_curso1 cursos = abrir(Lista_curso1.class, new Intent().putExtra("docu", profesor).putExtra("nombre", "Carlos"));
        elegir(cursos.listView, 0);
        pulsar(cursos, R.id.ingresar);
        Lista_estudiantes estudiantes = siguiente(cursos, Lista_estudiantes.class);
        elegir(estudiantes.lista, 0);
        return siguiente(estudiantes, Detalle.class);
    }

    /**
     * Before any attendance is stored, the report only shows its toast. After two days with
     * presence swapped between the students, the matrix has a header row that starts with an empty
     * cell followed by one cell per date, and one Si/No row per student.
     */
    @Test
    public void elInformeMuestraLaMatrizDeAsistencia() {
        Detalle sinAsistencia = planilla("2001");
        pulsar(sinAsistencia, R.id.asistencia);
        siguiente(sinAsistencia, Informe_asistencia.class);
        assertEquals("Todavía no has registrado ninguna asistencia", ultimoToast());

        Lista_asistencia_c1ase asistencia = abrir(Lista_asistencia_c1ase.class,
                new Intent().putExtra("docu", "2001").putExtra("idasignatura", "1"));
        tomar(asistencia, 3, 9, 0);
        tomar(asistencia, 3, 16, 1);
        Detalle detalle = planilla("2001");
        pulsar(detalle, R.id.asistencia);
        Informe_asistencia informe = siguiente(detalle, Informe_asistencia.class);
        assertEquals("|2026-03-09|2026-03-16\nLaura Gomez|Si|No\nMario Perez|No|Si\n", tabla(informe.tabla));
    }

    /**
     * Student 1500 is enrolled between the two saved days. Their row must read No for the first
     * date and Si for the second, since only the first list row is marked present on that second
     * day. The expected table lists the late student first.
     */
    @Test
    public void unEstudianteMatriculadoTardeTieneNoEnLasFechasAnteriores() {
        tomar(abrir(Lista_asistencia_c1ase.class, new Intent().putExtra("docu", "2001").putExtra("idasignatura", "1")), 3, 9, 0);
        registrar(abrir(Registro.class, new Intent()), "1500", "Pedro", R.id.cperfil2);
        matricular("1500", 0);
        tomar(abrir(Lista_asistencia_c1ase.class, new Intent().putExtra("docu", "2001").putExtra("idasignatura", "1")), 3, 16, 0);
        Detalle detalle = planilla("2001");
        pulsar(detalle, R.id.asistencia);
        Informe_asistencia informe = siguiente(detalle, Informe_asistencia.class);
        assertEquals("|2026-03-09|2026-03-16\nPedro Perez|No|Si\nLaura Gomez|Si|No\nMario Perez|No|No\n", tabla(informe.tabla));
    }
}
