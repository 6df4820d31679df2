/*
 * Reuses the subject list screen for a student: it lists the subjects the student is enrolled in
 * and opens the grades of the chosen one.
 */
package com.brivitec.aulamovil.appaulappmovil;

import android.content.Intent;

// Asignaturas en las que el estudiante esta matriculado; la elegida abre sus calificaciones
public class Detalle_calif_est extends Listado_asig_asistencia {

    @Override
    String servicio() {
        return "listar_asignat_est.php?cid_est=" + docu;
    }

    @Override
    Intent abrir(int position) {
        Intent intent = new Intent(this, Lista_Calif_cortes.class);
        // The teacher id comes from the tapped row's JSON, while the student's own document is
        // passed as idestudiante.
        intent.putExtra("docu", ja.optJSONObject(position).optString("id_profe"));
        intent.putExtra("nombre", nombre);
        intent.putExtra("idestudiante", docu);
        intent.putExtra("nom_est", nombre);
        intent.putExtra("idasignatura", cod_asignat[position]);
        intent.putExtra("nasg", nom_asignat[position]);
        intent.putExtra("corte", "");
        return intent;
    }
}
