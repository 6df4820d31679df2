package com.brivitec.aulamovil.appaulappmovil;

// Menu del administrador: el mismo menu del profesor con sus propias opciones
public class Menu_administrador extends Menu_profesor
{
    public Menu_administrador()
    {
        opciones = new String[] {
                "Gestión App",
                "Mantenimiento"
        };
        imgid = new Integer[] {
                R.drawable.administrador,
                R.drawable.crear_perfil
        };
        pantallas = new Class<?>[] {
                ListaGestionApp.class,
                ListaGestionMantenimiento.class
        };
    }
}
