package com.lannotro.asgard.lovetun;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP GET into a file; call it off the main thread.
 */
public class A_WebClient {
	/**
	 * Writes the body of url to dstPath. True only when the answer is 2xx and the whole body
	 * (as long as its Content-Length, when given) was written.
	 */
	public boolean get(String url, String dstPath) {
		HttpURLConnection connection = null;
		boolean flg = false;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			int code = connection.getResponseCode();
			if (code >= 200 && code < 300) {
				int length = connection.getContentLength();
				long total = 0;
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(dstPath);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						total += n;
					}
				} finally {
					out.close();
					in.close();
				}
				flg = (length < 0 || total == length);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return flg;
	}
}
