-- love_a: voice data of the love_a title (characters a, b), read by the scenes, the album, the shop,
-- the settings and the backup. Build into the asset (both files are committed):
--   rm -f src/main/assets/love_a.db && sqlite3 src/main/assets/love_a.db < src/main/sql/love_a.sql
-- Values as the code reads them: purchased 0 = bought (MultiSceneActivity.update_purchase writes it),
-- enabled 0 = on, shop_visible 0 = listed, already_open 0 = playable in the album before it is heard;
-- purchase_type 0 store, 1 share, 2 review, 99 hidden (collect-all bonus). data_url is a path under
-- http://apps.example/: a voice row names its pack zip (<app>/<chara>/<voice>.mp3 inside), an addon row
-- its shop sample zip (<voice_name>.mp3 inside). touch: 0-3 zones, 4 the shake, 9 no zone.
-- love_a keeps its collect-all bonus packs at purchase_type 0 and out of the shop (shop_visible 1):
-- its main scene plays only types below 99, and only bought coded packs (purchased 0).
PRAGMA page_size = 1024;

CREATE TABLE addon_category (addon_type TEXT, category_index INTEGER, category TEXT);
CREATE TABLE addon (addon_index INTEGER, addon_code TEXT, addon_type TEXT, purchased INTEGER, purchase_type INTEGER,
	enabled INTEGER, shop_visible INTEGER, total_index INTEGER, sort_index INTEGER, voice_name TEXT, data_url TEXT,
	icon TEXT, app_url TEXT, title TEXT, description TEXT, short_title TEXT);
CREATE TABLE voice_collection_a (voice TEXT, voice_second TEXT, data_url TEXT, base_face INTEGER, face INTEGER,
	touch INTEGER, addon_index INTEGER, addon_type TEXT, total_index INTEGER, category_index INTEGER,
	already_open INTEGER, serifu TEXT, serifu_en TEXT);
CREATE TABLE touch_a (mode INTEGER, touch INTEGER);
CREATE TABLE voice_collection_b (voice TEXT, voice_second TEXT, data_url TEXT, base_face INTEGER, face INTEGER,
	touch INTEGER, addon_index INTEGER, addon_type TEXT, total_index INTEGER, category_index INTEGER,
	already_open INTEGER, serifu TEXT, serifu_en TEXT);
CREATE TABLE touch_b (mode INTEGER, touch INTEGER);
CREATE TABLE profile_data (profile_name TEXT, profile_value TEXT);

INSERT INTO addon_category (addon_type, category_index, category) VALUES
('a', 0, 'キャラクターA'),
('b', 1, 'キャラクターB');

-- character a
INSERT INTO addon (addon_index, addon_code, addon_type, purchased, purchase_type, enabled, shop_visible,
	total_index, sort_index, voice_name, data_url, icon, app_url, title, description, short_title) VALUES
(0, NULL, 'a', 1, 0, 0, 1, 0, 0, NULL, NULL, 'love_a_shop_icon_a.png', NULL, 'いつものボイス', '最初から聴けるボイスです。', 'いつもの'),
(1, 'a_a_1', 'a', 1, 0, 0, 0, 1, 1, 'rev_a_sample_1', 'packs/love_a/a/sample_a_a_1.zip', 'love_a_shop_icon_a.png', NULL, 'おはようボイス', '朝のひとことを集めたパックです。', 'おはよう'),
(2, 'a_a_2', 'a', 1, 1, 0, 0, 2, 2, 'rev_a_sample_2', 'packs/love_a/a/sample_a_a_2.zip', 'love_a_shop_icon_a.png', NULL, 'おやすみボイス', 'シェアすると聴けるパックです。', 'おやすみ'),
(3, 'a_a_comp_0', 'a', 1, 0, 0, 1, 3, 3, NULL, NULL, 'love_a_shop_icon_a.png', NULL, 'コンプリート特典', 'すべて聴くと開くボイスです。', '特典'),
(4, 'a_a_4', 'a', 1, 2, 0, 0, 4, 4, 'rev_a_sample_4', 'packs/love_a/a/sample_a_a_4.zip', 'love_a_shop_icon_a.png', NULL, '雨の日ボイス', 'レビューを書くと聴けるパックです。', '雨の日'),
(8, 'a_a_comp_1', 'a', 1, 0, 0, 1, 8, 8, NULL, NULL, 'love_a_shop_icon_a.png', NULL, 'コンプリート特典', 'すべて聴くと開くボイスです。', '特典');
INSERT INTO voice_collection_a (voice, voice_second, data_url, base_face, face, touch, addon_index, addon_type,
	total_index, category_index, already_open, serifu, serifu_en) VALUES
('rev_a_01', 'rev_a_01b', 'packs/love_a/a/free.zip', 0, 0, 0, 0, 'a', 0, 0, 0, 'おかえりなさい。', 'Welcome home.'),
('rev_a_02', NULL, 'packs/love_a/a/free.zip', 0, 0, 0, 0, 'a', 0, 0, 1, '頭、なでてくれるの？', 'Are you patting my head?'),
('rev_a_03', NULL, 'packs/love_a/a/free.zip', 0, 0, 1, 0, 'a', 0, 0, 1, 'じっと見ないで。', 'Don''t stare at me like that.'),
('rev_a_04', NULL, 'packs/love_a/a/free.zip', 0, 0, 1, 0, 'a', 0, 0, 1, '今日はどうだった？', 'How was your day?'),
('rev_a_05', NULL, 'packs/love_a/a/free.zip', 0, 0, 2, 0, 'a', 0, 0, 1, 'くすぐったいよ。', 'That tickles.'),
('rev_a_06', NULL, 'packs/love_a/a/free.zip', 0, 0, 3, 0, 'a', 0, 0, 1, '手、つないでもいい？', 'Can I hold your hand?'),
('rev_a_07', NULL, 'packs/love_a/a/free.zip', 0, 0, 4, 0, 'a', 0, 0, 1, 'わっ、揺らさないで！', 'Whoa, don''t shake me!'),
('rev_a_08', NULL, 'packs/love_a/a/free.zip', 1, 1, 0, 0, 'a', 0, 0, 1, 'ほら、こっち向いて。', 'Come on, look at me.'),
('rev_a_09', NULL, 'packs/love_a/a/free.zip', 1, 1, 0, 0, 'a', 0, 0, 1, 'いい子だね。', 'Good, good.'),
('rev_a_10', NULL, 'packs/love_a/a/free.zip', 1, 1, 1, 0, 'a', 0, 0, 1, '顔が赤いよ？', 'Your face is red.'),
('rev_a_11', NULL, 'packs/love_a/a/free.zip', 1, 1, 2, 0, 'a', 0, 0, 1, '逃げないで。', 'Don''t run away.'),
('rev_a_12', NULL, 'packs/love_a/a/free.zip', 1, 1, 3, 0, 'a', 0, 0, 1, '離さないからね。', 'I won''t let go.'),
('rev_a_13', NULL, 'packs/love_a/a/free.zip', 1, 1, 4, 0, 'a', 0, 0, 1, '落ち着いて。', 'Calm down.'),
('rev_a_14', NULL, 'packs/love_a/a/a_a_1.zip', 0, 0, 0, 1, 'a', 1, 0, 1, 'おはよう、起きて。', 'Good morning, wake up.'),
('rev_a_15', NULL, 'packs/love_a/a/a_a_1.zip', 1, 1, 1, 1, 'a', 1, 0, 1, '朝ごはんできてるよ。', 'Breakfast is ready.'),
('rev_a_16', NULL, 'packs/love_a/a/a_a_2.zip', 0, 0, 2, 2, 'a', 2, 0, 1, '星がきれいだね。', 'The stars are pretty.'),
('rev_a_17', NULL, 'packs/love_a/a/a_a_2.zip', 1, 1, 1, 2, 'a', 2, 0, 1, '眠れないの？', 'Can''t sleep?'),
('rev_a_18', NULL, 'packs/love_a/a/a_a_comp_0.zip', 0, 0, 0, 3, 'a', 3, 0, 1, '全部聴いてくれてありがとう。', 'Thank you for hearing every line.'),
('rev_a_19', NULL, 'packs/love_a/a/a_a_4.zip', 0, 0, 3, 4, 'a', 4, 0, 1, '雨の音、好きなんだ。', 'I like the sound of rain.'),
('rev_a_20', NULL, 'packs/love_a/a/a_a_4.zip', 1, 1, 2, 4, 'a', 4, 0, 1, '濡れちゃった。', 'I got soaked.'),
('rev_a_21', NULL, 'packs/love_a/a/a_a_comp_1.zip', 1, 1, 0, 8, 'a', 8, 0, 1, '全部聴いてくれてありがとう。', 'Thank you for hearing every line.');

-- character b
INSERT INTO addon (addon_index, addon_code, addon_type, purchased, purchase_type, enabled, shop_visible,
	total_index, sort_index, voice_name, data_url, icon, app_url, title, description, short_title) VALUES
(0, NULL, 'b', 1, 0, 0, 1, 0, 0, NULL, NULL, 'love_a_shop_icon_b.png', NULL, 'いつものボイス', '最初から聴けるボイスです。', 'いつもの'),
(1, 'a_b_1', 'b', 1, 0, 0, 0, 1, 1, 'rev_b_sample_1', 'packs/love_a/b/sample_a_b_1.zip', 'love_a_shop_icon_b.png', NULL, 'おはようボイス', '朝のひとことを集めたパックです。', 'おはよう'),
(2, 'a_b_2', 'b', 1, 1, 0, 0, 2, 2, 'rev_b_sample_2', 'packs/love_a/b/sample_a_b_2.zip', 'love_a_shop_icon_b.png', NULL, 'おやすみボイス', 'シェアすると聴けるパックです。', 'おやすみ'),
(3, 'a_b_comp_0', 'b', 1, 0, 0, 1, 3, 3, NULL, NULL, 'love_a_shop_icon_b.png', NULL, 'コンプリート特典', 'すべて聴くと開くボイスです。', '特典'),
(4, 'a_b_4', 'b', 1, 2, 0, 0, 4, 4, 'rev_b_sample_4', 'packs/love_a/b/sample_a_b_4.zip', 'love_a_shop_icon_b.png', NULL, '雨の日ボイス', 'レビューを書くと聴けるパックです。', '雨の日'),
(8, 'a_b_comp_1', 'b', 1, 0, 0, 1, 8, 8, NULL, NULL, 'love_a_shop_icon_b.png', NULL, 'コンプリート特典', 'すべて聴くと開くボイスです。', '特典');
INSERT INTO voice_collection_b (voice, voice_second, data_url, base_face, face, touch, addon_index, addon_type,
	total_index, category_index, already_open, serifu, serifu_en) VALUES
('rev_b_01', 'rev_b_01b', 'packs/love_a/b/free.zip', 0, 0, 0, 0, 'b', 0, 1, 0, 'おかえりなさい。', 'Welcome home.'),
('rev_b_02', NULL, 'packs/love_a/b/free.zip', 0, 0, 0, 0, 'b', 0, 1, 1, '頭、なでてくれるの？', 'Are you patting my head?'),
('rev_b_03', NULL, 'packs/love_a/b/free.zip', 0, 0, 1, 0, 'b', 0, 1, 1, 'じっと見ないで。', 'Don''t stare at me like that.'),
('rev_b_04', NULL, 'packs/love_a/b/free.zip', 0, 0, 1, 0, 'b', 0, 1, 1, '今日はどうだった？', 'How was your day?'),
('rev_b_05', NULL, 'packs/love_a/b/free.zip', 0, 0, 2, 0, 'b', 0, 1, 1, 'くすぐったいよ。', 'That tickles.'),
('rev_b_06', NULL, 'packs/love_a/b/free.zip', 0, 0, 3, 0, 'b', 0, 1, 1, '手、つないでもいい？', 'Can I hold your hand?'),
('rev_b_07', NULL, 'packs/love_a/b/free.zip', 0, 0, 4, 0, 'b', 0, 1, 1, 'わっ、揺らさないで！', 'Whoa, don''t shake me!'),
('rev_b_08', NULL, 'packs/love_a/b/free.zip', 1, 1, 0, 0, 'b', 0, 1, 1, 'ほら、こっち向いて。', 'Come on, look at me.'),
('rev_b_09', NULL, 'packs/love_a/b/free.zip', 1, 1, 0, 0, 'b', 0, 1, 1, 'いい子だね。', 'Good, good.'),
('rev_b_10', NULL, 'packs/love_a/b/free.zip', 1, 1, 1, 0, 'b', 0, 1, 1, '顔が赤いよ？', 'Your face is red.'),
('rev_b_11', NULL, 'packs/love_a/b/free.zip', 1, 1, 2, 0, 'b', 0, 1, 1, '逃げないで。', 'Don''t run away.'),
('rev_b_12', NULL, 'packs/love_a/b/free.zip', 1, 1, 3, 0, 'b', 0, 1, 1, '離さないからね。', 'I won''t let go.'),
('rev_b_13', NULL, 'packs/love_a/b/free.zip', 1, 1, 4, 0, 'b', 0, 1, 1, '落ち着いて。', 'Calm down.'),
('rev_b_14', NULL, 'packs/love_a/b/a_b_1.zip', 0, 0, 0, 1, 'b', 1, 1, 1, 'おはよう、起きて。', 'Good morning, wake up.'),
('rev_b_15', NULL, 'packs/love_a/b/a_b_1.zip', 1, 1, 1, 1, 'b', 1, 1, 1, '朝ごはんできてるよ。', 'Breakfast is ready.'),
('rev_b_16', NULL, 'packs/love_a/b/a_b_2.zip', 0, 0, 2, 2, 'b', 2, 1, 1, '星がきれいだね。', 'The stars are pretty.'),
('rev_b_17', NULL, 'packs/love_a/b/a_b_2.zip', 1, 1, 1, 2, 'b', 2, 1, 1, '眠れないの？', 'Can''t sleep?'),
('rev_b_18', NULL, 'packs/love_a/b/a_b_comp_0.zip', 0, 0, 0, 3, 'b', 3, 1, 1, '全部聴いてくれてありがとう。', 'Thank you for hearing every line.'),
('rev_b_19', NULL, 'packs/love_a/b/a_b_4.zip', 0, 0, 3, 4, 'b', 4, 1, 1, '雨の音、好きなんだ。', 'I like the sound of rain.'),
('rev_b_20', NULL, 'packs/love_a/b/a_b_4.zip', 1, 1, 2, 4, 'b', 4, 1, 1, '濡れちゃった。', 'I got soaked.'),
('rev_b_21', NULL, 'packs/love_a/b/a_b_comp_1.zip', 1, 1, 0, 8, 'b', 8, 1, 1, '全部聴いてくれてありがとう。', 'Thank you for hearing every line.');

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
INSERT INTO touch_b (mode, touch) SELECT mode, touch FROM touch_a ORDER BY rowid;
