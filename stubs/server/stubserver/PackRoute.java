/*
 * Replacement for the app's pack host, apps.example, and its mirrors mirror01/mirror02.apps.example
 * (the same files): GET /<data_url> answers a zip made on request. stubs/data/packs.txt lists every
 * data_url of the seven databases with the entries of its zip: a voice pack holds
 * <app>/<chara>/<voice>.mp3 (and the row's voice_second), a shop sample <voice_name>.mp3. Each entry is
 * a copy of the app's silent clip src/main/res/raw/bgm.mp3. The zips are AES-encrypted with the
 * password that MultiSceneActivity passes to A_DownloadAssist. Another path answers 404.
 * packs.txt is remade from the databases, at the project's root, with:
 *   (cd src/main/assets && for db in love_?.db; do app=${db%.db}
 *    for t in $(sqlite3 $db "select name from sqlite_master where name like 'voice_collection_%'"); do c=${t#voice_collection_}
 *     sqlite3 $db "select data_url || ' ' || group_concat('$app/$c/' || voice || '.mp3' || ifnull(' $app/$c/' || voice_second || '.mp3', ''), ' ') from $t group by data_url"
 *    done
 *    sqlite3 $db "select data_url || ' ' || group_concat(voice_name || '.mp3', ' ') from addon where data_url is not null group by data_url"
 *   done) > /tmp/packs && (head -2 stubs/data/packs.txt && cat /tmp/packs) > stubs/data/packs.txt.new && mv stubs/data/packs.txt.new stubs/data/packs.txt
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

public class PackRoute implements StubServer.Route {
	/** The password that MultiSceneActivity.download_start passes. */
	static final String PASSWORD = "YOUR_ZIP_PASSWORD";

	@Override
	public void handle(HttpExchange exchange, String path) throws IOException {
		String[] entries = entries(path.substring(1));
		if (entries == null) {
			StubServer.send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		File zip = File.createTempFile("pack", ".zip");
		zip.delete();
		try {
			ZipParameters parameters = new ZipParameters();
			parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
			parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
			parameters.setEncryptFiles(true);
			parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
			parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
			parameters.setPassword(PASSWORD);
			parameters.setSourceExternalStream(true);
			ZipFile file = new ZipFile(zip);
			for (int i = 1; i < entries.length; i++) {
				parameters.setFileNameInZip(entries[i]);
				try (InputStream in = new FileInputStream(StubServer.data("../../src/main/res/raw/bgm.mp3"))) {
					file.addStream(in, parameters);
				}
			}
			StubServer.send(exchange, 200, "application/zip", Files.readAllBytes(zip.toPath()));
		} catch (ZipException e) {
			throw new IOException(e);
		} finally {
			zip.delete();
		}
	}

	/** The line of packs.txt for the data_url (the data_url, then the entries), or null. */
	private static String[] entries(String dataUrl) throws IOException {
		for (String line : Files.readAllLines(StubServer.data("packs.txt").toPath(), StandardCharsets.UTF_8)) {
			String[] words = line.split(" ");
			if (words[0].equals(dataUrl)) {
				return words;
			}
		}
		return null;
	}
}
