-- Catálogo de prueba: anime.zip se construye con este SQL (language 0 = subtitulado, 1 = doblado)
CREATE TABLE animes (id INTEGER PRIMARY KEY, name TEXT NOT NULL, name_alternative TEXT, poster TEXT, overview TEXT, banner TEXT, genres TEXT);
CREATE TABLE episodes (id INTEGER PRIMARY KEY, anime_id INTEGER NOT NULL, number TEXT NOT NULL);
CREATE TABLE players (id INTEGER PRIMARY KEY, episode_id INTEGER NOT NULL, server_id INTEGER NOT NULL, language INTEGER NOT NULL, link TEXT NOT NULL);
CREATE TABLE servers (id INTEGER PRIMARY KEY, name TEXT NOT NULL);

INSERT INTO animes VALUES
 (1, 'Guerreros del Alba', 'Dawn Warriors, Akatsuki no Senshi', '/a1.png', 'Un grupo de jóvenes defiende su aldea al amanecer.', '/b1.png', 'Acción, Aventura'),
 (2, 'Academia Estelar', 'Star Academy', '/a2.png', 'Estudiantes que sueñan con viajar entre las estrellas.', NULL, 'Comedia, Escolar'),
 (3, 'El Chef Samurái', 'Samurai Chef', '/a3.png', 'Un samurái retirado abre un restaurante en Edo.', NULL, 'Acción, Comedia'),
 (4, 'Noche de Fantasmas', 'Ghost Night', '/a4.png', 'Una detective resuelve casos con ayuda de espíritus.', NULL, 'Misterio, Sobrenatural'),
 (5, 'Pequeño Dragón', 'Little Dragon', '/a5.png', 'Un dragón diminuto busca su lugar en el mundo.', NULL, 'Comedia, Fantasía');

INSERT INTO episodes VALUES
 (1, 1, '1'), (2, 1, '2'), (3, 1, '10'),
 (4, 2, '1'), (5, 2, '2'),
 (6, 3, '1'),
 (7, 4, '1'),
 (8, 5, '1');

INSERT INTO servers VALUES (1, 'Gamma'), (2, 'Delta'), (3, 'Alpha'), (4, 'Epsilon');

INSERT INTO players VALUES
 (1, 1, 4, 0, 'lulu1'),
 (2, 1, 3, 0, 'dumba1'),
 (3, 1, 2, 1, 'bysera1'),
 (4, 2, 4, 0, 'vacio'),
 (5, 2, 1, 0, 'chris1'),
 (6, 2, 1, 1, 'chris1'),
 (7, 3, 3, 0, 'dumba1'),
 (8, 3, 2, 1, 'bysera1'),
 (9, 4, 1, 0, 'chris1'),
 (10, 5, 4, 0, 'vacio'),
 (11, 6, 2, 0, 'bysera1'),
 (12, 7, 3, 0, 'dumba1');
