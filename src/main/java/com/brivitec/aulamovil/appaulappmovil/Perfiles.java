package com.brivitec.aulamovil.appaulappmovil;

// Crea un perfil con el nombre ingresado
public class Perfiles extends Programas {
    @Override
    String servicio() {
        return "insertar_perfil";
    }
}
