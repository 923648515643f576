CREATE TABLE Artists(artist_id VARCHAR, image VARCHAR, name VARCHAR, name_hindi VARCHAR, enable INT, "order" INT);
CREATE TABLE Items(title VARCHAR, subtitle VARCHAR, video_id VARCHAR, artist_id VARCHAR, enable INT, isAll INT, "order" INT);
INSERT INTO Artists VALUES
  ('a1', '', 'Vishnu Sharma', 'विष्णु शर्मा', 1, 1),
  ('a2', '', 'Tenali Raman', 'तेनाली रामन', 1, 2),
  ('a3', '', 'Retired Teller', 'सेवानिवृत्त', 0, 3),
  ('a4', '', 'Akbar Birbal', 'अकबर बीरबल', 1, 4);
INSERT INTO Items VALUES
  ('The Monkey and the Crocodile', 'Vishnu Sharma', 'vid0000001', 'a1', 1, 1, 1),
  ('The Lion and the Rabbit', 'Vishnu Sharma', 'vid0000002', 'a1', 1, 1, 2),
  ('The Thirsty Crow', 'Tenali Raman', 'vid0000003', 'a2', 1, 1, 3),
  ('The Cat and the Bell', 'Tenali Raman', 'vid0000004', 'a2', 1, 0, 4),
  ('A Hidden Story', 'Vishnu Sharma', 'vid0000005', 'a1', 0, 1, 5);
