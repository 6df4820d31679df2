-- Stand-in for the app's backend (stubs/): the tables behind its PHP services.
CREATE TABLE perfil (id_perfil INT AUTO_INCREMENT PRIMARY KEY, nomb_perfil VARCHAR(60) NOT NULL);
CREATE TABLE usuario (id VARCHAR(20) PRIMARY KEY, nombres VARCHAR(80), apellidos VARCHAR(80), mail VARCHAR(120),
    usuario VARCHAR(40) UNIQUE, clave VARCHAR(40), id_perfil INT);
CREATE TABLE programa (id_programa INT AUTO_INCREMENT PRIMARY KEY, nomb_programa VARCHAR(80) NOT NULL);
CREATE TABLE facultad (id_facultad INT AUTO_INCREMENT PRIMARY KEY, nom_facultad VARCHAR(80) NOT NULL);
CREATE TABLE asignatura (id_asignatura INT AUTO_INCREMENT PRIMARY KEY, nomb_asignatura VARCHAR(80), id_profe VARCHAR(20));
-- academic assignment: a course (horario) of a subject given by a professor
CREATE TABLE asignacion (id_horario INT AUTO_INCREMENT PRIMARY KEY, id_profe VARCHAR(20), grupo VARCHAR(20), id_asignatura INT,
    id_programa INT, dia VARCHAR(20), hora VARCHAR(20), lugar VARCHAR(40));
CREATE TABLE matricula (id_matricula INT AUTO_INCREMENT PRIMARY KEY, id_profe VARCHAR(20), id_asignatura INT, per_aca VARCHAR(10),
    id_estudiante VARCHAR(20), id_programa INT);
CREATE TABLE asistencia (id_asistencia INT AUTO_INCREMENT PRIMARY KEY, id_profe VARCHAR(20), id_estudiante VARCHAR(20),
    id_asignatura INT, fecha DATE, per_academico VARCHAR(10), asistencia INT);
-- evaluation items of a course and the grades of its students
CREATE TABLE caracteristica (id_caracteristicas INT AUTO_INCREMENT PRIMARY KEY, id_horario INT, corte INT, fecha DATE,
    porcentaje DOUBLE, descripcion VARCHAR(120));
CREATE TABLE calificacion (id_calificacion INT AUTO_INCREMENT PRIMARY KEY, id_caracteristicas INT, id_estudiante VARCHAR(20), nota DOUBLE);
-- the syllabus of each subject, session by session
CREATE TABLE contenido (id_asignatura INT, sesion VARCHAR(10), contenido VARCHAR(200), observacion VARCHAR(200));
-- a class content registered by the professor, and the students' signatures of it
CREATE TABLE detalle_contenido (id_detalle INT AUTO_INCREMENT PRIMARY KEY, sesion VARCHAR(10), id_facultad INT, id_programa INT,
    id_asignatura INT, horario VARCHAR(40), id_profe VARCHAR(20), fecha DATE DEFAULT CURRENT_DATE);
CREATE TABLE firma (id_firma INT AUTO_INCREMENT PRIMARY KEY, firma VARCHAR(20), sesion VARCHAR(10), id_profe VARCHAR(20),
    id_asignatura INT, id_estudiante VARCHAR(20), fecha DATE);
CREATE TABLE agenda (id_agenda INT AUTO_INCREMENT PRIMARY KEY, id_usuario VARCHAR(20), fecha_nov VARCHAR(20), asunto VARCHAR(80),
    lugar VARCHAR(80), hora VARCHAR(20), mensaje VARCHAR(200));
