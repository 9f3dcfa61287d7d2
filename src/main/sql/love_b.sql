-- love_b: voice data of the love_b title (characters a), read by the scenes, the album, the shop,
-- the settings and the backup. Build into the asset (both files are committed):
--   rm -f src/main/assets/love_b.db && sqlite3 src/main/assets/love_b.db < src/main/sql/love_b.sql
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
('a', 0, 'キャラクター');

-- character a
INSERT INTO addon (addon_index, addon_code, addon_type, purchased, purchase_type, enabled, shop_visible,
	total_index, sort_index, voice_name, data_url, icon, app_url, title, description, short_title) VALUES
(0, 'b_a_free', 'a', 1, 0, 0, 1, 0, 0, NULL, NULL, 'kinenbi_shop_icon.png', NULL, 'いつものボイス', '最初から聴けるボイスです。', 'いつもの'),
(1, 'b_a_1', 'a', 1, 0, 0, 0, 1, 1, 'kinenbi_sample_1', 'packs/love_b/a/sample_b_a_1.zip', 'kinenbi_shop_icon.png', NULL, 'おはようボイス', '朝のひとことを集めたパックです。', 'おはよう'),
(2, 'b_a_2', 'a', 1, 1, 0, 0, 2, 2, 'kinenbi_sample_2', 'packs/love_b/a/sample_b_a_2.zip', 'kinenbi_shop_icon.png', NULL, 'おやすみボイス', 'シェアすると聴けるパックです。', 'おやすみ'),
(3, 'b_a_3', 'a', 1, 2, 0, 0, 3, 3, 'kinenbi_sample_3', 'packs/love_b/a/sample_b_a_3.zip', 'kinenbi_shop_icon.png', NULL, '雨の日ボイス', 'レビューを書くと聴けるパックです。', '雨の日'),
(8, 'b_a_comp_0', 'a', 1, 99, 0, 1, 8, 8, NULL, NULL, 'kinenbi_shop_icon.png', NULL, 'コンプリート特典', 'すべて聴くと開くボイスです。', '特典');
INSERT INTO voice_collection_a (voice, voice_second, data_url, base_face, face, touch, addon_index, addon_type,
	total_index, category_index, already_open, serifu, serifu_en) VALUES
('kinenbi_01', NULL, 'packs/love_b/a/b_a_free.zip', 0, 'tere', 0, 0, 'a', 0, 0, 0, 'おかえりなさい。', 'Welcome home.'),
('kinenbi_02', NULL, 'packs/love_b/a/b_a_free.zip', 0, 'egao', 0, 0, 'a', 0, 0, 1, '頭、なでてくれるの？', 'Are you patting my head?'),
('kinenbi_03', NULL, 'packs/love_b/a/b_a_free.zip', 0, 'tere', 1, 0, 'a', 0, 0, 1, 'じっと見ないで。', 'Don''t stare at me like that.'),
('kinenbi_04', NULL, 'packs/love_b/a/b_a_free.zip', 0, 'egao', 1, 0, 'a', 0, 0, 1, '今日はどうだった？', 'How was your day?'),
('kinenbi_05', NULL, 'packs/love_b/a/b_a_free.zip', 0, 'tere', 2, 0, 'a', 0, 0, 1, 'くすぐったいよ。', 'That tickles.'),
('kinenbi_06', NULL, 'packs/love_b/a/b_a_free.zip', 0, 'egao', 3, 0, 'a', 0, 0, 1, '手、つないでもいい？', 'Can I hold your hand?'),
('kinenbi_07', NULL, 'packs/love_b/a/b_a_free.zip', 0, 'tere', 4, 0, 'a', 0, 0, 1, 'わっ、揺らさないで！', 'Whoa, don''t shake me!'),
('kinenbi_08', NULL, 'packs/love_b/a/b_a_1.zip', 0, 'egao', 0, 1, 'a', 1, 0, 1, 'おはよう、起きて。', 'Good morning, wake up.'),
('kinenbi_09', NULL, 'packs/love_b/a/b_a_1.zip', 0, 'tere', 1, 1, 'a', 1, 0, 1, '朝ごはんできてるよ。', 'Breakfast is ready.'),
('kinenbi_10', NULL, 'packs/love_b/a/b_a_1.zip', 0, 'egao', 2, 1, 'a', 1, 0, 1, '寝ぐせついてる。', 'You have bed hair.'),
('kinenbi_11', NULL, 'packs/love_b/a/b_a_1.zip', 0, 'tere', 3, 1, 'a', 1, 0, 1, '遅刻しちゃうよ。', 'You''ll be late.'),
('kinenbi_12', NULL, 'packs/love_b/a/b_a_1.zip', 0, 'egao', 4, 1, 'a', 1, 0, 1, '目、覚めた？', 'Are you awake now?'),
('kinenbi_13', NULL, 'packs/love_b/a/b_a_2.zip', 0, 'tere', 0, 2, 'a', 2, 0, 1, 'もう寝る時間だよ。', 'It''s time for bed.'),
('kinenbi_14', NULL, 'packs/love_b/a/b_a_2.zip', 0, 'egao', 1, 2, 'a', 2, 0, 1, '眠れないの？', 'Can''t sleep?'),
('kinenbi_15', NULL, 'packs/love_b/a/b_a_2.zip', 0, 'tere', 2, 2, 'a', 2, 0, 1, '星がきれいだね。', 'The stars are pretty.'),
('kinenbi_16', NULL, 'packs/love_b/a/b_a_2.zip', 0, 'egao', 3, 2, 'a', 2, 0, 1, 'おやすみなさい。', 'Good night.'),
('kinenbi_17', NULL, 'packs/love_b/a/b_a_2.zip', 0, 'tere', 4, 2, 'a', 2, 0, 1, '夜ふかしはだめ。', 'No staying up late.'),
('kinenbi_18', NULL, 'packs/love_b/a/b_a_3.zip', 0, 'egao', 0, 3, 'a', 3, 0, 1, '雨、やまないね。', 'The rain won''t stop.'),
('kinenbi_19', NULL, 'packs/love_b/a/b_a_3.zip', 0, 'tere', 1, 3, 'a', 3, 0, 1, '傘、一緒に入る？', 'Share my umbrella?'),
('kinenbi_20', NULL, 'packs/love_b/a/b_a_3.zip', 0, 'egao', 2, 3, 'a', 3, 0, 1, '濡れちゃった。', 'I got soaked.'),
('kinenbi_21', NULL, 'packs/love_b/a/b_a_3.zip', 0, 'tere', 3, 3, 'a', 3, 0, 1, '雨の音、好きなんだ。', 'I like the sound of rain.'),
('kinenbi_22', NULL, 'packs/love_b/a/b_a_3.zip', 0, 'egao', 4, 3, 'a', 3, 0, 1, '雷、こわくない？', 'Aren''t you scared of thunder?'),
('kinenbi_23', NULL, 'packs/love_b/a/b_a_comp_0.zip', 0, 'tere', 0, 8, 'a', 8, 0, 1, '全部聴いてくれてありがとう。', 'Thank you for hearing every line.');

-- touch grids: 160 cells a mode, row by row (cell i: y = i / 10, x = i % 10), as the main scenes read them
CREATE TEMP TABLE cell (i INTEGER);
WITH RECURSIVE n(i) AS (SELECT 0 UNION ALL SELECT i + 1 FROM n WHERE i < 159) INSERT INTO cell SELECT i FROM n;
INSERT INTO touch_a (mode, touch) SELECT 0, CASE
	WHEN i / 10 BETWEEN 2 AND 5 AND i % 10 BETWEEN 2 AND 7 THEN 0
	WHEN i / 10 BETWEEN 6 AND 9 AND i % 10 BETWEEN 2 AND 7 THEN 1
	WHEN i / 10 BETWEEN 10 AND 12 AND i % 10 BETWEEN 1 AND 8 THEN 2
	WHEN i / 10 BETWEEN 13 AND 15 AND i % 10 BETWEEN 0 AND 9 THEN 3
	ELSE 9 END FROM cell ORDER BY i;
