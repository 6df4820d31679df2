-- Stand-in for the app's backend (stubs/): the data that no screen of the app creates.
INSERT INTO perfil (nomb_perfil) VALUES ('Profesor'), ('Estudiante'), ('Administrador');
-- users log in with their id as user and password, as Registro creates them; the administrator with admin/admin
INSERT INTO usuario VALUES ('1000', 'Ana', 'Rojas', 'arojas@aulamovil.example', 'admin', 'admin', 3);
INSERT INTO usuario VALUES ('2001', 'Carlos', 'Mendez', 'cmendez@aulamovil.example', '2001', '2001', 1);
INSERT INTO usuario VALUES ('2002', 'Marta', 'Diaz', 'mdiaz@aulamovil.example', '2002', '2002', 1);
INSERT INTO usuario VALUES ('3001', 'Laura', 'Gomez', 'lgomez@aulamovil.example', '3001', '3001', 2);
INSERT INTO asignatura (nomb_asignatura, id_profe) VALUES ('Bases de datos', '2001'), ('Programación móvil', '2001'), ('Redes', '2002');
INSERT INTO contenido VALUES (1, '1', 'Modelo entidad relación', 'Traer el taller 1 resuelto'),
    (1, '2', 'Modelo relacional y normalización', 'Lectura del capítulo 3'),
    (2, '1', 'Ciclo de vida de una actividad', 'Instalar el entorno de desarrollo'),
    (2, '2', 'Interfaces y eventos', 'Entregar el primer prototipo'),
    (3, '1', 'Modelo OSI', 'Quiz de la sesión');
INSERT INTO agenda (id_usuario, fecha_nov, asunto, lugar, hora, mensaje) VALUES
    ('2001', '2026-02-10', 'Reunión de área', 'Sala de profesores', '10:00', 'Revisión de los planes de curso'),
    ('2001', '2026-03-02', 'Comité curricular', 'Decanatura', '14:00', 'Llevar el informe del corte 1'),
    ('3001', '2026-02-20', 'Entrega del proyecto', 'Laboratorio 2', '08:00', 'Primer avance del proyecto');
