-- love_c: voice data of the love_c title (characters a), read by the scenes, the album, the shop,
-- the settings and the backup. Build into the asset (both files are committed):
--   rm -f src/main/assets/love_c.db && sqlite3 src/main/assets/love_c.db < src/main/sql/love_c.sql
-- Values as the code reads them: purchased 0 = bought (MultiSceneActivity.update_purchase writes it),
-- enabled 0 = on, shop_visible 0 = listed, already_open 0 = playable in the album before it is heard;
-- purchase_type 0 store, 1 share, 2 review, 99 hidden (collect-all bonus). data_url is a path under
-- http://apps.example/: a voice row names its pack zip (<app>/<chara>/<voice>.mp3 inside), an addon row
-- its shop sample zip (<voice_name>.mp3 inside). touch: 0-3 zones, 4 the shake, 9 no zone.
PRAGMA page_size = 1024;

CREATE TABLE addon_category (addon_type TEXT, category_index INTEGER, category TEXT);
CREATE TABLE addon (addon_index INTEGER, addon_code TEXT, addon_type TEXT, purchased INTEGER, purchase_type INTEGER,
	enabled INTEGER, shop_visible INTEGER, total_index INTEGER, sort_index INTEGER, voice_name TEXT, data_url TEXT,
	icon TEXT, app_url TEXT, title TEXT, description TEXT, short_title TEXT);
CREATE TABLE voice_collection_a (voice TEXT, voice_second TEXT, data_url TEXT, base_face INTEGER, face TEXT,
	touch INTEGER, addon_index INTEGER, addon_type TEXT, total_index INTEGER, category_index INTEGER,
	already_open INTEGER, serifu TEXT, serifu_en TEXT);
CREATE TABLE touch_a (mode INTEGER, touch INTEGER);
CREATE TABLE profile_data (profile_name TEXT, profile_value TEXT);

INSERT INTO addon_category (addon_type, category_index, category) VALUES
('a', 0, 'アメとムチ');

-- character a
INSERT INTO addon (addon_index, addon_code, addon_type, purchased, purchase_type, enabled, shop_visible,
	total_index, sort_index, voice_name, data_url, icon, app_url, title, description, short_title) VALUES
(0, NULL, 'a', 1, 0, 0, 1, 0, 0, NULL, NULL, 'love_c_shop_icon_a.png', NULL, 'いつものボイス', '最初から聴けるボイスです。', 'いつもの'),
(1, 'c_a_1', 'a', 1, 0, 0, 0, 1, 1, 'amemuchi_sample_1', 'packs/love_c/a/sample_c_a_1.zip', 'love_c_shop_icon_a.png', NULL, 'おはようボイス', '朝のひとことを集めたパックです。', 'おはよう'),
(2, 'c_a_2', 'a', 1, 1, 0, 0, 2, 2, 'amemuchi_sample_2', 'packs/love_c/a/sample_c_a_2.zip', 'love_c_shop_icon_a.png', NULL, 'おやすみボイス', 'シェアすると聴けるパックです。', 'おやすみ'),
(4, 'c_a_comp_0', 'a', 1, 99, 0, 1, 4, 4, NULL, NULL, 'love_c_shop_icon_a.png', NULL, 'コンプリート特典', 'すべて聴くと開くボイスです。', '特典'),
(5, 'c_a_5', 'a', 1, 2, 0, 0, 5, 5, 'amemuchi_sample_5', 'packs/love_c/a/sample_c_a_5.zip', 'love_c_shop_icon_a.png', NULL, '雨の日ボイス', 'レビューを書くと聴けるパックです。', '雨の日'),
(9, 'c_a_comp_1', 'a', 1, 99, 0, 1, 9, 9, NULL, NULL, 'love_c_shop_icon_a.png', NULL, 'コンプリート特典', 'すべて聴くと開くボイスです。', '特典');
INSERT INTO voice_collection_a (voice, voice_second, data_url, base_face, face, touch, addon_index, addon_type,
	total_index, category_index, already_open, serifu, serifu_en) VALUES
('amemuchi_01', NULL, 'packs/love_c/a/free.zip', 0, 'ame', 0, 0, 'a', 0, 0, 0, 'おかえりなさい。', 'Welcome home.'),
('amemuchi_02', NULL, 'packs/love_c/a/free.zip', 0, 'ame', 0, 0, 'a', 0, 0, 1, '頭、なでてくれるの？', 'Are you patting my head?'),
('amemuchi_03', NULL, 'packs/love_c/a/free.zip', 0, 'ame', 1, 0, 'a', 0, 0, 1, 'じっと見ないで。', 'Don''t stare at me like that.'),
('amemuchi_04', NULL, 'packs/love_c/a/free.zip', 0, 'ame', 1, 0, 'a', 0, 0, 1, '今日はどうだった？', 'How was your day?'),
('amemuchi_05', NULL, 'packs/love_c/a/free.zip', 0, 'ame', 2, 0, 'a', 0, 0, 1, 'くすぐったいよ。', 'That tickles.'),
('amemuchi_06', NULL, 'packs/love_c/a/free.zip', 0, 'ame', 3, 0, 'a', 0, 0, 1, '手、つないでもいい？', 'Can I hold your hand?'),
('amemuchi_07', NULL, 'packs/love_c/a/free.zip', 0, 'ame', 4, 0, 'a', 0, 0, 1, 'わっ、揺らさないで！', 'Whoa, don''t shake me!'),
('amemuchi_08', NULL, 'packs/love_c/a/c_a_1.zip', 0, 'ame', 0, 1, 'a', 1, 0, 1, 'おはよう、起きて。', 'Good morning, wake up.'),
('amemuchi_09', NULL, 'packs/love_c/a/c_a_1.zip', 0, 'ame', 1, 1, 'a', 1, 0, 1, '朝ごはんできてるよ。', 'Breakfast is ready.'),
('amemuchi_10', NULL, 'packs/love_c/a/c_a_1.zip', 0, 'ame', 2, 1, 'a', 1, 0, 1, '寝ぐせついてる。', 'You have bed hair.'),
('amemuchi_11', NULL, 'packs/love_c/a/c_a_1.zip', 0, 'ame', 3, 1, 'a', 1, 0, 1, '遅刻しちゃうよ。', 'You''ll be late.'),
('amemuchi_12', NULL, 'packs/love_c/a/c_a_1.zip', 0, 'ame', 4, 1, 'a', 1, 0, 1, '目、覚めた？', 'Are you awake now?'),
('amemuchi_13', NULL, 'packs/love_c/a/c_a_2.zip', 0, 'ame', 0, 2, 'a', 2, 0, 1, 'もう寝る時間だよ。', 'It''s time for bed.'),
('amemuchi_14', NULL, 'packs/love_c/a/c_a_2.zip', 0, 'ame', 1, 2, 'a', 2, 0, 1, '眠れないの？', 'Can''t sleep?'),
('amemuchi_15', NULL, 'packs/love_c/a/c_a_2.zip', 0, 'ame', 2, 2, 'a', 2, 0, 1, '星がきれいだね。', 'The stars are pretty.'),
('amemuchi_16', NULL, 'packs/love_c/a/c_a_2.zip', 0, 'ame', 3, 2, 'a', 2, 0, 1, 'おやすみなさい。', 'Good night.'),
('amemuchi_17', NULL, 'packs/love_c/a/c_a_2.zip', 0, 'ame', 4, 2, 'a', 2, 0, 1, '夜ふかしはだめ。', 'No staying up late.'),
('amemuchi_18', NULL, 'packs/love_c/a/c_a_comp_0.zip', 0, 'ame', 0, 4, 'a', 4, 0, 1, '全部聴いてくれてありがとう。', 'Thank you for hearing every line.'),
('amemuchi_19', NULL, 'packs/love_c/a/c_a_5.zip', 1, 'muchi', 0, 5, 'a', 5, 0, 1, '雨、やまないね。', 'The rain won''t stop.'),
('amemuchi_20', NULL, 'packs/love_c/a/c_a_5.zip', 1, 'muchi', 1, 5, 'a', 5, 0, 1, '傘、一緒に入る？', 'Share my umbrella?'),
('amemuchi_21', NULL, 'packs/love_c/a/c_a_5.zip', 1, 'muchi', 2, 5, 'a', 5, 0, 1, '濡れちゃった。', 'I got soaked.'),
('amemuchi_22', NULL, 'packs/love_c/a/c_a_5.zip', 1, 'muchi', 3, 5, 'a', 5, 0, 1, '雨の音、好きなんだ。', 'I like the sound of rain.'),
('amemuchi_23', NULL, 'packs/love_c/a/c_a_5.zip', 1, 'muchi', 4, 5, 'a', 5, 0, 1, '雷、こわくない？', 'Aren''t you scared of thunder?'),
('amemuchi_24', NULL, 'packs/love_c/a/c_a_comp_1.zip', 1, 'muchi', 0, 9, 'a', 9, 0, 1, '全部聴いてくれてありがとう。', 'Thank you for hearing every line.');

-- touch grids: 160 cells a mode, row by row (cell i: y = i / 10, x = i % 10), as the main scenes read them
CREATE TEMP TABLE cell (i INTEGER);
WITH RECURSIVE n(i) AS (SELECT 0 UNION ALL SELECT i + 1 FROM n WHERE i < 159) INSERT INTO cell SELECT i FROM n;
INSERT INTO touch_a (mode, touch) SELECT 0, CASE
	WHEN i / 10 BETWEEN 2 AND 5 AND i % 10 BETWEEN 2 AND 7 THEN 0
	WHEN i / 10 BETWEEN 6 AND 9 AND i % 10 BETWEEN 2 AND 7 THEN 1
	WHEN i / 10 BETWEEN 10 AND 12 AND i % 10 BETWEEN 1 AND 8 THEN 2
	WHEN i / 10 BETWEEN 13 AND 15 AND i % 10 BETWEEN 0 AND 9 THEN 3
	ELSE 9 END FROM cell ORDER BY i;
INSERT INTO touch_a (mode, touch) SELECT 1, CASE
	WHEN i / 10 BETWEEN 2 AND 4 AND i % 10 BETWEEN 3 AND 6 THEN 0
	WHEN i / 10 BETWEEN 5 AND 8 AND i % 10 BETWEEN 1 AND 8 THEN 1
	WHEN i / 10 BETWEEN 9 AND 11 AND i % 10 BETWEEN 1 AND 8 THEN 2
	WHEN i / 10 BETWEEN 12 AND 15 AND i % 10 BETWEEN 2 AND 7 THEN 3
	ELSE 9 END FROM cell ORDER BY i;
