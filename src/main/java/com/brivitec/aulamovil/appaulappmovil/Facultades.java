package com.brivitec.aulamovil.appaulappmovil;

// Crea una facultad con el nombre ingresado
public class Facultades extends Programas {
    @Override
    String servicio() {
        return "insertar_facultad";
    }
}
