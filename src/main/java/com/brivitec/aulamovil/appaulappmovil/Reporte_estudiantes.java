package com.brivitec.aulamovil.appaulappmovil;

// Lista de los usuarios registrados con el perfil de estudiante
public class Reporte_estudiantes extends Reporte_profesores {
    @Override
    String perfil() {
        return "2";
    }
}
