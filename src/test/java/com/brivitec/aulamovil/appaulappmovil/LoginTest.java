/*
 * Tests entry into the app. Registro stores a user whose id serves as both login and password,
 * Login routes each user by profile to the professor's or the student's menu, and Login_amd admits
 * only the administrator. A failed or incomplete attempt is detected by the absence of a started
 * screen, since each successful step starts one. The report screens reached from Registro list
 * users filtered by profile.
 */
package com.brivitec.aulamovil.appaulappmovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;

/** Login, the administrator's login, registration and the lists of users. */
public class LoginTest extends AulaTest {

    @Test
    public void unProfesorRegistradoIngresaASuMenu() {
        Login login = abrir(Login.class, new Intent());
        // Registro is reached from Login's registration link.
        login.findViewById(R.id.cregistro).performClick();
        Registro registro = siguiente(login, Registro.class);
        // cperfil1 is the professor profile, as the later login lands on Menu_profesor.
        registrar(registro, "4100", "Pedro", R.id.cperfil1);
        assertEquals("Los datos se guardaron éxitosamente", ultimoToast());
        // After saving, Registro starts a chooser and clears the id field for the next entry.
        Intent correo = shadowOf(registro).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, correo.getAction());
        assertEquals("", texto(registro, R.id.cid));

        // the id is the user and the password
        Menu_profesor menu = (Menu_profesor) ingresar("4100", "4100", Menu_profesor.class);
        // The menu shows the registered name and keeps the id in docu.
        assertEquals("Pedro", texto(menu, R.id.nusu));
        assertEquals("4100", menu.docu);
    }

    @Test
    public void unEstudianteIngresaAlMenuDelEstudiante() {
        Registro registro = abrir(Registro.class, new Intent());
        // cperfil2 is the student profile, which routes the login to Lista_gestion_academica_est.
        registrar(registro, "5100", "Sofia", R.id.cperfil2);
        Lista_gestion_academica_est menu = (Lista_gestion_academica_est) ingresar("5100", "5100", Lista_gestion_academica_est.class);
        assertEquals("Sofia", texto(menu, R.id.nusu));
        assertEquals("5100", menu.docu);
    }

    @Test
    public void registroIncompletoNoGuardaNada() {
        Registro registro = abrir(Registro.class, new Intent());
        // A profile of 0 clicks no radio button, so no profile is chosen.
        registrar(registro, "5200", "Sofia", 0);
        assertEquals("Debe seleccionar un perfil", ultimoToast());
        // With the profile now chosen, the empty mail is the next field refused, with the message
        // shown.
        escribir(registro, R.id.cmail, "");
        registro.findViewById(R.id.cperfil2).performClick();
        pulsar(registro, R.id.bGuardar);
        assertEquals("Debe ingresar el Curso", ultimoToast());
        // No chooser was started, so nothing was saved; the failed login below confirms it.
        assertNull(shadowOf(registro).getNextStartedActivity());

        Login login = abrir(Login.class, new Intent());
        escribir(login, R.id.cusuario, "5200");
        escribir(login, R.id.cclave, "5200");
        pulsar(login, R.id.btn_login);
        assertNull("nothing was stored", shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginSinDatosOConClaveErradaNoAbreNada() {
        Login login = abrir(Login.class, new Intent());
        escribir(login, R.id.cusuario, "2001");
        pulsar(login, R.id.btn_login);
        assertEquals("Debe ingresar su contraseña", ultimoToast());
        // The hidden progress bar shows the check stopped the login before any request.
        assertEquals("no request was sent", View.GONE, login.findViewById(R.id.progressBarCircular).getVisibility());

        escribir(login, R.id.cclave, "otra");
        pulsar(login, R.id.btn_login);
        // A wrong password starts no menu.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void elMenuDeLoginAbreSusDialogosYElIngresoDelAdministrador() {
        Login login = abrir(Login.class, new Intent());
        // Each of the three menu items opens a dialog; the negative button closes it and leaves
        // Login running.
        for (int opcion : new int[] {R.id.info_app, R.id.descripcion, R.id.desarrollo}) {
            shadowOf(login).clickMenuItem(opcion);
            AlertDialog dialogo = ultimoDialogo();
            assertTrue(dialogo.isShowing());
            responder(DialogInterface.BUTTON_NEGATIVE);
            assertFalse(dialogo.isShowing());
            assertFalse(login.isFinishing());
        }
        shadowOf(login).clickMenuItem(R.id.descripcion);
        // The positive button of the description dialog closes Login.
        responder(DialogInterface.BUTTON_POSITIVE);
        assertTrue(login.isFinishing());

        // A new Login is opened because the previous one is finishing.
        login = abrir(Login.class, new Intent());
        shadowOf(login).clickMenuItem(R.id.logueo);
        siguiente(login, Login_amd.class);
        // salir closes Login directly, with no dialog.
        shadowOf(login).clickMenuItem(R.id.salir);
        assertTrue(login.isFinishing());
    }

    @Test
    public void elAdministradorIngresaASuMenu() {
        Login_amd login = abrir(Login_amd.class, new Intent());
        // Empty fields are refused with the wrong-credentials message.
        pulsar(login, R.id.btn_login);
        assertEquals("Usuario o Contraseña incorrecta", ultimoToast());

        escribir(login, R.id.cusuario, "2001");
        escribir(login, R.id.cclave, "2001");
        pulsar(login, R.id.btn_login);
        // Valid professor credentials still start nothing here.
        assertNull("a professor is no administrator", shadowOf(login).getNextStartedActivity());

        escribir(login, R.id.cusuario, "admin");
        escribir(login, R.id.cclave, "admin");
        pulsar(login, R.id.btn_login);
        Menu_administrador menu = siguiente(login, Menu_administrador.class);
        assertEquals("Ana", texto(menu, R.id.nusu));
    }

    @Test
    public void lasListasDeRegistroMuestranLosUsuariosRegistrados() {
        Registro registro = abrir(Registro.class, new Intent());
        registrar(registro, "4200", "Lucia", R.id.cperfil1);
        registrar(registro, "5300", "Tomas", R.id.cperfil2);
        // Each registration started a chooser; clearing them lets siguiente see the report
        // screens.
        shadowOf(registro).clearNextStartedActivities();

        pulsar(registro, R.id.bListar);
        // Reporte_profesores lists the new professor next to the seeded 2001, and no student.
        Reporte_profesores profesores = siguiente(registro, Reporte_profesores.class);
        String lista = filas(profesores.lista);
        assertTrue(lista, lista.contains("4200 Lucia Perez") && lista.contains("2001 Carlos Mendez"));
        assertFalse(lista, lista.contains("Tomas"));

        pulsar(registro, R.id.bListarEst);
        // Reporte_estudiantes differs from Reporte_profesores only in profile "2", so the same
        // screen lists only students.
        Reporte_estudiantes estudiantes = siguiente(registro, Reporte_estudiantes.class);
        lista = filas(estudiantes.lista);
        assertTrue(lista, lista.contains("5300 Tomas Perez") && lista.contains("3001 Laura Gomez"));
        assertFalse(lista, lista.contains("Lucia"));
    }
}
