-- The catalogue database shipped with the app. build/aapt.sh runs this file through sqlite3 into
-- target/assets/3.db; ExternalDbOpenHelper copies that asset into the app's database on first open.
-- Tables and columns are those the code reads and writes; a small sample catalogue follows.

-- Its version equals ExternalDbOpenHelper.DB_VERSION, so the copied file is neither upgraded nor rebuilt.
PRAGMA user_version = 2;

-- Folders (GroupActivity). A collection belongs to a folder when collections.sort = [group]._id + 1.
CREATE TABLE [group] (
  _id  INTEGER PRIMARY KEY AUTOINCREMENT,
  name TEXT,
  foto TEXT DEFAULT ''                      -- picture path or URL; empty shows the default icon
);

-- Collections (catalogues), listed by MainActivity and MainActivity2.
CREATE TABLE collections (
  _id      INTEGER PRIMARY KEY AUTOINCREMENT,
  name     TEXT,
  autor    TEXT DEFAULT '',
  foto     TEXT DEFAULT '',
  adID     TEXT DEFAULT '',                 -- author's ad unit key, empty for none
  readonly INTEGER DEFAULT 0,               -- 1: a downloaded catalogue the user may not edit
  unID     TEXT DEFAULT '',                 -- id of a downloaded catalogue, empty for the user's own
  sort     INTEGER DEFAULT 0                -- folder: [group]._id + 1, or 0 for none
);

-- Series of a collection (SeriesActivity).
CREATE TABLE general (
  _id           INTEGER PRIMARY KEY AUTOINCREMENT,
  id_collection INTEGER,                    -- collections._id
  name          TEXT,
  date          TEXT DEFAULT '',            -- the series' description line (years of issue)
  foto          TEXT DEFAULT '',
  sort          INTEGER DEFAULT 0           -- order of the series in the collection
);

-- Coins of a series (MonetActivity, MonetEdit, FullMonetActivity, SearchActivity).
CREATE TABLE monets (
  _id         INTEGER PRIMARY KEY AUTOINCREMENT,
  id_general  INTEGER,                      -- general._id
  name        TEXT,
  nominal     REAL DEFAULT 0,
  year        TEXT DEFAULT '',
  dvor        TEXT DEFAULT '',              -- mint
  price       INTEGER DEFAULT 0,            -- catalogue price in roubles; 0 means face value
  raritet     INTEGER DEFAULT 0,            -- rarity 0..3
  tiraz       TEXT DEFAULT '',              -- mintage
  size        TEXT DEFAULT '',
  massa       TEXT DEFAULT '',
  diametr     TEXT DEFAULT '',
  tolshcina   TEXT DEFAULT '',              -- thickness
  gurt        TEXT DEFAULT '',              -- edge
  splav       TEXT DEFAULT '',              -- alloy
  katalog     TEXT DEFAULT '',              -- catalogue number
  date_vipusk TEXT DEFAULT '',              -- date of issue
  revers      TEXT DEFAULT '',              -- reverse description
  avers       TEXT DEFAULT '',              -- obverse description
  info        TEXT DEFAULT '',
  memo1       TEXT DEFAULT '',
  memo2       TEXT DEFAULT '',
  pic_revers  TEXT DEFAULT '',              -- picture paths or URLs; empty shows nofoto.gif
  pic_avers   TEXT DEFAULT '',
  http        TEXT DEFAULT '',
  value       INTEGER DEFAULT 0,            -- how many the user has
  quality     INTEGER DEFAULT 0,            -- bits 1 G, 2 VG, 4 F, 8 VF, 16 XF, 32 AU, 64 UNC, 128 BU, 256 Proof
  coment      TEXT DEFAULT '',
  myprice     TEXT DEFAULT ''               -- the user's own price, empty for none
);

-- Sample catalogue ---------------------------------------------------------------------------------

INSERT INTO [group] (_id, name, foto) VALUES (1, 'Современная Россия', '');

INSERT INTO collections (_id, name, autor, foto, adID, readonly, unID, sort) VALUES
  (1, 'Монеты регулярного чекана 1997–2009', 'Коллекционер', '', '', 0, '', 2),
  (2, 'Памятные 10 рублей (биметалл)',        'Коллекционер', '', '', 0, '', 2);

INSERT INTO general (_id, id_collection, name, date, foto, sort) VALUES
  (1, 1, '1 рубль',                '1997–2009', '', 1),
  (2, 1, '2 рубля',                '1997–2009', '', 2),
  (3, 1, '5 рублей',               '1997–2009', '', 3),
  (4, 2, 'Министерства',           '2002',      '', 1),
  (5, 2, 'Древние города России',  '2002–',     '', 2);

-- Regular coinage: copper-nickel, common specifications per denomination.
INSERT INTO monets (id_general, name, nominal, year, dvor, price, raritet, tiraz, massa, diametr, tolshcina, gurt, splav, revers, avers, info, value, quality, coment, myprice) VALUES
  (1, '1 рубль', 1, '1997', 'ММД',  0,   0, 'нет данных', '3,25 г', '20,5 мм', '1,5 мм', 'прерывисто-рифлёный', 'медь-никель', 'Номинал, растительный орнамент', 'Двуглавый орёл, надпись БАНК РОССИИ', '', 2, 16, 'из обращения', ''),
  (1, '1 рубль', 1, '1997', 'СПМД', 0,   0, 'нет данных', '3,25 г', '20,5 мм', '1,5 мм', 'прерывисто-рифлёный', 'медь-никель', 'Номинал, растительный орнамент', 'Двуглавый орёл, надпись БАНК РОССИИ', '', 1, 8,  '', ''),
  (1, '1 рубль', 1, '1999', 'СПМД', 300, 1, 'нет данных', '3,25 г', '20,5 мм', '1,5 мм', 'прерывисто-рифлёный', 'медь-никель', 'Номинал, растительный орнамент', 'Двуглавый орёл, надпись БАНК РОССИИ', 'Редкий год', 0, 0, '', ''),
  (1, '1 рубль', 1, '2003', 'СПМД', 0,   2, 'нет данных', '3,25 г', '20,5 мм', '1,5 мм', 'прерывисто-рифлёный', 'медь-никель', 'Номинал, растительный орнамент', 'Двуглавый орёл, надпись БАНК РОССИИ', 'Цена по договорённости', 0, 0, '', ''),
  (2, '2 рубля', 2, '1997', 'ММД',  0,   0, 'нет данных', '5,1 г',  '23 мм',   '1,8 мм', 'прерывисто-рифлёный', 'медь-никель', 'Номинал, растительный орнамент', 'Двуглавый орёл, надпись БАНК РОССИИ', '', 1, 64, 'из набора', '50'),
  (2, '2 рубля', 2, '1999', 'ММД',  150, 1, 'нет данных', '5,1 г',  '23 мм',   '1,8 мм', 'прерывисто-рифлёный', 'медь-никель', 'Номинал, растительный орнамент', 'Двуглавый орёл, надпись БАНК РОССИИ', '', 0, 0, '', ''),
  (2, '2 рубля', 2, '2003', 'СПМД', 500, 3, 'нет данных', '5,1 г',  '23 мм',   '1,8 мм', 'прерывисто-рифлёный', 'медь-никель', 'Номинал, растительный орнамент', 'Двуглавый орёл, надпись БАНК РОССИИ', 'Очень редкая', 0, 0, '', ''),
  (3, '5 рублей', 5, '1997', 'ММД',  0,  0, 'нет данных', '6,45 г', '25 мм',   '1,8 мм', 'прерывисто-рифлёный', 'медь, плакированная мельхиором', 'Номинал, растительный орнамент', 'Двуглавый орёл, надпись БАНК РОССИИ', '', 1, 32, '', ''),
  (3, '5 рублей', 5, '1998', 'СПМД', 0,  0, 'нет данных', '6,45 г', '25 мм',   '1,8 мм', 'прерывисто-рифлёный', 'медь, плакированная мельхиором', 'Номинал, растительный орнамент', 'Двуглавый орёл, надпись БАНК РОССИИ', '', 0, 0, '', ''),
  (3, '5 рублей', 5, '2003', 'СПМД', 800, 3, 'нет данных', '6,45 г', '25 мм', '1,8 мм', 'прерывисто-рифлёный', 'медь, плакированная мельхиором', 'Номинал, растительный орнамент', 'Двуглавый орёл, надпись БАНК РОССИИ', 'Очень редкая', 0, 0, '', '');

-- Commemorative bimetallic 10 roubles: brass ring, copper-nickel centre.
INSERT INTO monets (id_general, name, nominal, year, dvor, price, raritet, tiraz, massa, diametr, tolshcina, gurt, splav, date_vipusk, revers, avers, info, value, quality, coment, myprice) VALUES
  (4, 'Министерство финансов',          10, '2002', 'СПМД', 40, 0, '5 000 000', '8,4 г', '27 мм', '2,1 мм', '300 рифлений и надпись ДЕСЯТЬ РУБЛЕЙ', 'латунь, медь-никель', '2002', 'Герб министерства', 'Номинал, надпись БАНК РОССИИ', 'Серия «Министерства»', 1, 64, '', ''),
  (4, 'Министерство иностранных дел',   10, '2002', 'СПМД', 40, 0, '5 000 000', '8,4 г', '27 мм', '2,1 мм', '300 рифлений и надпись ДЕСЯТЬ РУБЛЕЙ', 'латунь, медь-никель', '2002', 'Герб министерства', 'Номинал, надпись БАНК РОССИИ', 'Серия «Министерства»', 0, 0, '', ''),
  (4, 'Вооружённые силы',               10, '2002', 'СПМД', 40, 0, '5 000 000', '8,4 г', '27 мм', '2,1 мм', '300 рифлений и надпись ДЕСЯТЬ РУБЛЕЙ', 'латунь, медь-никель', '2002', 'Эмблема Вооружённых сил', 'Номинал, надпись БАНК РОССИИ', 'Серия «Министерства»', 0, 0, '', ''),
  (5, 'Дербент',                        10, '2002', 'СПМД', 60, 0, '5 000 000', '8,4 г', '27 мм', '2,1 мм', '300 рифлений и надпись ДЕСЯТЬ РУБЛЕЙ', 'латунь, медь-никель', '2002', 'Крепость Нарын-Кала', 'Номинал, надпись БАНК РОССИИ', 'Серия «Древние города России»', 1, 16, 'из обращения', ''),
  (5, 'Кострома',                       10, '2002', 'СПМД', 60, 0, '5 000 000', '8,4 г', '27 мм', '2,1 мм', '300 рифлений и надпись ДЕСЯТЬ РУБЛЕЙ', 'латунь, медь-никель', '2002', 'Панорама города', 'Номинал, надпись БАНК РОССИИ', 'Серия «Древние города России»', 0, 0, '', ''),
  (5, 'Старая Русса',                   10, '2002', 'СПМД', 60, 0, '5 000 000', '8,4 г', '27 мм', '2,1 мм', '300 рифлений и надпись ДЕСЯТЬ РУБЛЕЙ', 'латунь, медь-никель', '2002', 'Собор Святой Троицы', 'Номинал, надпись БАНК РОССИИ', 'Серия «Древние города России»', 0, 0, '', '');
