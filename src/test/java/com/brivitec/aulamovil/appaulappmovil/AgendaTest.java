/*
 * Tests editing the professor's agenda, editing the student's board with its check for empty
 * fields, and listing the professor's courses as a schedule. Each test reaches its screen through
 * Login and the menu, then changes data through Editar_agenda or the assignment form. It then
 * reopens the list to see what the backend kept.
 */
package com.brivitec.aulamovil.appaulappmovil;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

/** The professor's and the student's agenda, and the professor's schedule. */
public class AgendaTest extends AulaTest {

    /**
     * Expected row text of professor 2001's two seeded agenda entries, in the order Ver_agenda
     * shows them. The edit test builds the changed row from COMITE by text replacement, so only
     * the date and the place may differ.
     */
    static final String REUNION = "Fecha: 2026-02-10\nAsunto: Reunión de área\nLugar: Sala de profesores\nHora: 10:00\nMensaje: Revisión de los planes de curso\n";
    static final String COMITE = "Fecha: 2026-03-02\nAsunto: Comité curricular\nLugar: Decanatura\nHora: 14:00\nMensaje: Llevar el informe del corte 1\n";

    /**
     * Menu entry 4 opens the agenda. The second entry gets a new date and place. After volver, row
     * 0 must still open the editor. Reopening from the menu must show the first entry unchanged
     * and the second one updated.
     */
    @Test
    public void elProfesorCambiaUnaEntradaDeSuAgenda() {
        Activity menu = ingresar("2001", "2001", Menu_profesor.class);
        elegir(menu.findViewById(R.id.mi_lista), 4);
        Ver_agenda agenda = siguiente(menu, Ver_agenda.class);
        assertEquals(REUNION + COMITE, filas(agenda.listView));

        elegir(agenda.listView, 1);
        Editar_agenda editar = siguiente(agenda, Editar_agenda.class);
        assertEquals("Comité curricular", texto(editar, R.id.casunto));
        escribir(editar, R.id.cfecha, "2026-03-05");
        escribir(editar, R.id.clugar, "Auditorio");
        pulsar(editar, R.id.bGuardar);
        assertEquals("La agenda se modificó éxitosamente", ultimoToast());
        volver(agenda);
        elegir(agenda.listView, 0);
        siguiente(agenda, Editar_agenda.class);

        elegir(menu.findViewById(R.id.mi_lista), 4);
        agenda = siguiente(menu, Ver_agenda.class);
        assertEquals(REUNION + COMITE.replace("2026-03-02", "2026-03-05").replace("Decanatura", "Auditorio"), filas(agenda.listView));
    }

    /**
     * Menu entry 3 of student 3001 opens the board. An empty message is refused with a toast. A
     * second save with a new hour and message must be kept, which the reopened board confirms.
     */
    @Test
    public void elEstudianteCambiaUnaEntradaDeSuTablero() {
        Activity menu = ingresar("3001", "3001", Lista_gestion_academica_est.class);
        elegir(menu.findViewById(R.id.mi_lista), 3);
        Ver_agenda_est tablero = siguiente(menu, Ver_agenda_est.class);
        assertEquals("Fecha: 2026-02-20\nAsunto: Entrega del proyecto\nLugar: Laboratorio 2\nHora: 08:00\nMensaje: Primer avance del proyecto\n",
                filas(tablero.listView));

        elegir(tablero.listView, 0);
        Editar_agenda editar = siguiente(tablero, Editar_agenda.class);
        escribir(editar, R.id.cmensaje, "");
        pulsar(editar, R.id.bGuardar);
        assertEquals("Existen campos vacios", ultimoToast());
        escribir(editar, R.id.chora, "09:30");
        escribir(editar, R.id.cmensaje, "Segundo avance");
        pulsar(editar, R.id.bGuardar);

        tablero = abrir(Ver_agenda_est.class, new Intent().putExtra("docu", "3001"));
        assertEquals("Fecha: 2026-02-20\nAsunto: Entrega del proyecto\nLugar: Laboratorio 2\nHora: 09:30\nMensaje: Segundo avance\n",
                filas(tablero.listView));
    }

    /**
     * Two assignments, G1 and G2, for professor 2001's first subject must be listed by the
     * schedule screen (menu entry 1) with ids 1 and 2, in the order they were saved.
     */
    @Test
    public void elHorarioListaLosCursosDelProfesor() {
        crear(Programas.class, "Sistemas");
        asignar("G1");
        asignar("G2");
        Activity menu = ingresar("2001", "2001", Menu_profesor.class);
        elegir(menu.findViewById(R.id.mi_lista), 1);
        Activity horario = siguiente(menu, Lista_horario.class);
        pulsar(horario, R.id.bListar);
        Lista_curso1 cursos = siguiente(horario, Lista_curso1.class);
        assertEquals("1 Bases de datos , Grupo:G1 , Lunes , 07:00 , Lugar:A-101 \n2 Bases de datos , Grupo:G2 , Lunes , 07:00 , Lugar:A-101 \n",
                filas(cursos.listView));
    }
}
