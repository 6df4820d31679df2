/*
 * Drives grading end to end through the screens: the professor defines evaluation items per corte
 * with Crear_corte, fills grades on the Detalle sheet, and the weighted sums are checked on the
 * professor's and the student's grade lists and in Contol_notas. Every test starts from the same
 * course set up before it: a program, professor 2001 assigned to group G1, and student 3001
 * enrolled. notas() adds two graded items for the tests that read grades. Each step reads grades
 * saved by an earlier one, so the order of steps inside a test matters.
 */
package com.brivitec.aulamovil.appaulappmovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.DatePicker;

import org.junit.Before;
import org.junit.Test;

/** Evaluation items, the grade sheet, the grade lists of professor and student, and grade control. */
public class CalificacionesTest extends AulaTest {

    /**
     * Runs after the base class has started this test's own backend, so each test gets this fresh
     * course with no evaluation items yet.
     */
    @Before
    public void clase() {
        crear(Programas.class, "Sistemas");
        asignar("G1");
        matricular("3001", 0);
    }

    /**
     * Fills and saves one evaluation item. corte counts from 1 and the spinner from 0, so corte 2
     * selects position 1. DatePicker months count from 0, so mes 3 becomes 2, and the table later
     * shows 2026-03-02.
     */
    static void caracteristica(Crear_corte crear, int corte, int mes, int dia, String porcentaje, String descripcion) {
        crear.scorte.setSelection(corte - 1);
        ((DatePicker) crear.findViewById(R.id.datePicker2)).updateDate(2026, mes - 1, dia);
        escribir(crear, R.id.cporcentaje, porcentaje);
        escribir(crear, R.id.cdescripcion, descripcion);
        pulsar(crear, R.id.bGuardar);
        // Checking the toast makes a refused save fail here, before a later step reads the table.
        assertEquals("La característica se creó éxitosamente", ultimoToast());
    }

    /** Two items of corte 1 graded 4.0 (30%) and 3.0 (20%) for the student 3001. */
    static void notas() {
        // Corte 1 then sums to 4.0 × 30% + 3.0 × 20% = 1.2 + 0.6 = 1.80, the value the grade lists
        // expect.
        Crear_corte crear = abrir(Crear_corte.class, new Intent().putExtra("docu", "2001"));
        caracteristica(crear, 1, 3, 2, "30", "Parcial");
        caracteristica(crear, 1, 3, 9, "20", "Taller");
        Detalle detalle = AsistenciaTest.planilla("2001");
        // The button shows only corte 1's items, so notas[0] and notas[1] are the Parcial and
        // Taller rows, in the order they were created.
        pulsar(detalle, R.id.button);
        detalle.notas[0].setText("4.0");
        detalle.notas[1].setText("3.0");
        pulsar(detalle, R.id.guardar);
    }

    @Test
    public void sinServidorLasNotasNoSeDanPorGuardadas() throws Exception {
        pulsar(AsistenciaTest.planilla("2001"), R.id.guardar);
        caracteristica(abrir(Crear_corte.class, new Intent().putExtra("docu", "2001")), 1, 3, 2, "30", "Parcial");
        Detalle detalle = AsistenciaTest.planilla("2001");
        pulsar(detalle, R.id.button);
        detalle.notas[0].setText("4.0");
        // The port is cut only after the sheet has loaded its items, so only the save meets no
        // server.
        sinServidor();
        pulsar(detalle, R.id.guardar);
        assertEquals("No se pudo conectar con el servidor", ultimoToast());
    }

    @Test
    public void elProfesorCreaLosCortesYLlenaLaPlanilla() {
        Activity menu = ingresar("2001", "2001", Menu_profesor.class);
        // Menu_profesor entry 0 opens ListaGestionAcademica; there entry 1 is Crear_corte and
        // entry 2 is Lista_curso1.
        elegir(menu.findViewById(R.id.mi_lista), 0);
        Activity academica = siguiente(menu, ListaGestionAcademica.class);
        elegir(academica.findViewById(R.id.mi_lista), 1);
        Crear_corte crear = siguiente(academica, Crear_corte.class);
        // The course spinner is filled from the assignment made in setup, so G1 of subject 1 comes
        // first.
        assertEquals("1 Bases de datos , Grupo:G1", crear.scurso.getSelectedItem());
        caracteristica(crear, 1, 3, 2, "30", "Parcial");
        caracteristica(crear, 1, 3, 9, "20", "Taller");
        caracteristica(crear, 2, 4, 6, "50", "Proyecto");

        elegir(academica.findViewById(R.id.mi_lista), 2);
        Lista_curso1 cursos = siguiente(academica, Lista_curso1.class);
        pulsar(cursos, R.id.ingresar);
        // Without a tapped row, Lista_curso1 starts nothing.
        assertNull("no course is selected", shadowOf(cursos).getNextStartedActivity());
        elegir(cursos.listView, 0);
        pulsar(cursos, R.id.ingresar);
        Lista_estudiantes estudiantes = siguiente(cursos, Lista_estudiantes.class);
        assertEquals("3001 \n Laura Gomez\n", filas(estudiantes.lista));
        elegir(estudiantes.lista, 0);
        Detalle detalle = siguiente(estudiantes, Detalle.class);
        assertTrue(texto(detalle, R.id.titulo).contains("Laura Gomez"));
        // the definitive: every item of the course
        assertEquals("Fecha|2026-03-02|2026-03-09|2026-04-06\nPorcentaje|30|20|50\nNota|0|0|0\n", tabla(detalle.tabla));

        // button filters the sheet to corte 1, so the Proyecto item of corte 2 drops out.
        pulsar(detalle, R.id.button);
        assertEquals("Fecha|2026-03-02|2026-03-09\nPorcentaje|30|20\nNota|0|0\n", tabla(detalle.tabla));
        detalle.notas[0].setText("4.0");
        detalle.notas[1].setText("3.0");
        pulsar(detalle, R.id.guardar);
        assertEquals("Notas actualizadas", ultimoToast());

        detalle = AsistenciaTest.planilla("2001");
        // The reopened sheet loads the saved grades: 4 × 30% + 3 × 20% = 1.80.
        assertEquals("Nota corte: 1.80", texto(detalle, R.id.DFC));
        pulsar(detalle, R.id.button);
        assertEquals("Fecha|2026-03-02|2026-03-09\nPorcentaje|30|20\nNota|4|3\n", tabla(detalle.tabla));
        assertEquals("Nota corte: 1.80", texto(detalle, R.id.DFC));
        // Corte 1's first grade goes to 5.0. Then button2 switches to corte 2, where notas[0] is
        // the single Proyecto item, graded 4.0.
        detalle.notas[0].setText("5.0");
        pulsar(detalle, R.id.guardar);
        pulsar(detalle, R.id.button2);
        detalle.notas[0].setText("4.0");
        pulsar(detalle, R.id.guardar);

        detalle = AsistenciaTest.planilla("2001");
        // The total spans every corte: 5 × 30% + 3 × 20% + 4 × 50% = 1.5 + 0.6 + 2.0 = 4.10.
        assertEquals("Nota corte: 4.10", texto(detalle, R.id.DFC));
        pulsar(detalle, R.id.button);
        assertEquals("Nota|5|3\n", tabla(detalle.tabla).split("\n", 3)[2]);
        // No item was created for corte 3, so button3 gives the toast and leaves nothing to fill.
        pulsar(detalle, R.id.button3);
        assertEquals("Todavía no has creado ninguna característica", ultimoToast());
        // nothing is shown, so nothing is saved
        pulsar(detalle, R.id.guardar);
        assertEquals("Todavía no has creado ninguna característica", ultimoToast());
        // A freshly opened sheet proves the empty save changed nothing.
        assertEquals("Nota corte: 4.10", texto(AsistenciaTest.planilla("2001"), R.id.DFC));
    }

    @Test
    public void unProfesorConMasCursosQueLosQueSeVenAbreLaPlanillaDelElegido() {
        // Seven more groups make eight courses for professor 2001, more than the list lays out at
        // once.
        for (int g = 2; g <= 8; g++) {
            asignar("G" + g);
        }
        Lista_curso1 cursos = abrir(Lista_curso1.class, new Intent().putExtra("docu", "2001").putExtra("nombre", "Carlos"));
        assertTrue("the list shows fewer rows than courses", cursos.listView.getChildCount() < 8);
        // elegir taps a laid-out child view, so row 7 must be scrolled into view first; otherwise
        // no child exists for it.
        mostrar(cursos.listView, 7);
        assertTrue(cursos.listView.getItemAtPosition(7).toString().contains("Grupo:G8"));
        elegir(cursos.listView, 7);
        pulsar(cursos, R.id.ingresar);
        // peek leaves the intent queued, so siguiente can still open it.
        Intent planilla = shadowOf(cursos).peekNextStartedActivity();
        // The id_horario extra must equal the first token of the chosen row, so the sheet opened
        // belongs to the scrolled-to G8 row.
        assertEquals(cursos.listView.getItemAtPosition(7).toString().split(" ")[0], planilla.getStringExtra("id_horario"));
        Lista_estudiantes estudiantes = siguiente(cursos, Lista_estudiantes.class);
        assertEquals("3001 \n Laura Gomez\n", filas(estudiantes.lista));
    }

    @Test
    public void elProfesorVeYCambiaLasNotasDeUnEstudiante() {
        notas();
        Activity menu = ingresar("2001", "2001", Menu_profesor.class);
        // Menu_profesor entry 2 is Reporte_asignaturas.
        elegir(menu.findViewById(R.id.mi_lista), 2);
        Reporte_asignaturas asignaturas = siguiente(menu, Reporte_asignaturas.class);
        elegir(asignaturas.lista, 0);
        Detalle_alum_clase asignatura = siguiente(asignaturas, Detalle_alum_clase.class);
        assertEquals("Bases de datos", texto(asignatura, R.id.textView));
        pulsar(asignatura, R.id.bListar);
        Lista_estudiantes1 estudiantes = siguiente(asignatura, Lista_estudiantes1.class);
        elegir(estudiantes.lista, 0);
        // The intent is kept to reopen the grade list after the edit; peek does not consume it.
        Intent calificaciones = shadowOf(estudiantes).peekNextStartedActivity();
        Lista_calificaciones lista = siguiente(estudiantes, Lista_calificaciones.class);
        assertEquals("Laura", texto(lista, R.id.cest));
        assertEquals("Fecha : 2026-03-02\nAct. : Parcial\nNota :4\nVlor. : 30%\n"
                + "Fecha : 2026-03-09\nAct. : Taller\nNota :3\nVlor. : 20%\n", filas(lista.lista));
        // DEF is the same weighted sum as on the sheet: 4 × 0.30 + 3 × 0.20 = 1.8.
        assertEquals("DEF.: 1.8\n", filas(lista.listadef));

        elegir(lista.lista, 0);
        Edicion_nota1 edicion = siguiente(lista, Edicion_nota1.class);
        assertEquals("4", texto(edicion, R.id.cnota));
        escribir(edicion, R.id.cnota, "5");
        pulsar(edicion, R.id.bGuardar);
        assertEquals("La nota se modificó éxitosamente", ultimoToast());

        // Reopening with the kept intent makes the list reload from the backend.
        lista = abrir(Lista_calificaciones.class, calificaciones);
        assertTrue(filas(lista.lista).startsWith("Fecha : 2026-03-02\nAct. : Parcial\nNota :5\n"));
        // After the edit, 5 × 0.30 + 3 × 0.20 = 1.5 + 0.6 = 2.1.
        assertEquals("DEF.: 2.1\n", filas(lista.listadef));

        // a grade below the rows laid out
        assertEquals(1, lista.lista.getChildCount());
        // Only one row is laid out, so row 1 needs mostrar before elegir can find its view.
        mostrar(lista.lista, 1);
        elegir(lista.lista, 1);
        assertEquals("3", texto(siguiente(lista, Edicion_nota1.class), R.id.cnota));
    }

    @Test
    public void elEstudianteVeSusNotas() {
        notas();
        Activity menu = ingresar("3001", "3001", Lista_gestion_academica_est.class);
        // Entry 1 of the student menu is Detalle_calif_est.
        elegir(menu.findViewById(R.id.mi_lista), 1);
        Detalle_calif_est asignaturas = siguiente(menu, Detalle_calif_est.class);
        assertEquals("1. Bases de datos\n", filas(asignaturas.lista));
        elegir(asignaturas.lista, 0);
        Lista_Calif_cortes notas = siguiente(asignaturas, Lista_Calif_cortes.class);
        assertEquals("Bases de datos", texto(notas, R.id.casinatura));
        assertEquals("Fecha : 2026-03-02\nAct. : Parcial\nNota :4\nVlor. : 30%\n"
                + "Fecha : 2026-03-09\nAct. : Taller\nNota :3\nVlor. : 20%\n", filas(notas.lista));
        // The student sees the same 1.8 as the professor's list.
        assertEquals("DEF.: 1.8\n", filas(notas.listadef));
    }

    @Test
    public void elControlDeNotasDaLaNotaQueFaltaParaAprobar() {
        // Opened directly with the student's extras; entry 2 of this menu is Contol_notas.
        Activity menu = abrir(Lista_gestion_academica_est.class, new Intent().putExtra("docu", "3001").putExtra("nombre", "Laura"));
        elegir(menu.findViewById(R.id.mi_lista), 2);
        Contol_notas control = siguiente(menu, Contol_notas.class);
        escribir(control, R.id.cnota1, "4.0");
        escribir(control, R.id.cpor1, "30");
        escribir(control, R.id.cnota2, "3.0");
        pulsar(control, R.id.bCalcular);
        // The calculation is refused while only cpor2 is empty.
        assertEquals("Debe ingresar las notas y los porcentajes", ultimoToast());
        escribir(control, R.id.cpor2, "30");
        pulsar(control, R.id.bCalcular);
        // 4.0 × 30% + 3.0 × 30% = 2.10 accumulated, which leaves 40% for corte 3. The 2.25 shown
        // fits a pass mark of 3.0: (3.0 − 2.10) / 0.40 = 2.25.
        assertEquals("Acumulado: 2.10\nNota faltante en el corte 3 (40.00%): 2.25", texto(control, R.id.cresultado));
    }
}
