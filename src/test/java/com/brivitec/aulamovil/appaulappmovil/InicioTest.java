/*
 * Checks that Inicio hands over to Login on its own after a wait, and that Login has its user,
 * password and login controls.
 */
package com.brivitec.aulamovil.appaulappmovil;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class InicioTest extends AulaTest {

    @Test
    public void inicioAbreLoginDespuesDeSuEspera() throws Exception {
        Inicio inicio = Robolectric.buildActivity(Inicio.class).setup().get();
        Intent siguiente = null;
        // Polls in real time for up to 100 × 100 ms = 10 s; peek leaves the intent for siguiente
        // to open.
        for (int i = 0; i < 100 && siguiente == null; i++) {
            Thread.sleep(100);
            siguiente = shadowOf(inicio).peekNextStartedActivity();
        }
        assertNotNull("Inicio did not start Login", siguiente);
        Login login = siguiente(inicio, Login.class);
        assertNotNull(login.findViewById(R.id.cusuario));
        assertNotNull(login.findViewById(R.id.cclave));
        assertNotNull(login.findViewById(R.id.btn_login));
    }
}
