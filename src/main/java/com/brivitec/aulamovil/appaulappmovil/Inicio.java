/*
 * Splash screen: a background thread waits about five seconds in 100 ms steps (50 sleeps), then
 * opens Login. The finally block finishes this activity even if the wait is interrupted.
 */
package com.brivitec.aulamovil.appaulappmovil;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class Inicio extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inicio);
        Thread t = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    int con=0;
                    while(con<5000)
                    {
                        sleep(100);
                        con+=100;
                    }
                    // If the thread is interrupted, this line is skipped and Login never opens.
                    // The finally block still closes the splash.
                    Intent i = new Intent(Inicio.this, Login.class);
                    startActivity(i);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    finish();
                }
            }
        };
        t.start();
    }
}
