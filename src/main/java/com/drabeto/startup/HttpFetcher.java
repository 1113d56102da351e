/*
 * Performs a blocking HTTP GET and returns the response body as a string; ArrivalAdapter calls it
 * from a worker thread. Any status other than 200 yields the empty string. Connection and read
 * failures reach the caller as IOException.
 */
package com.drabeto.startup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpFetcher {
	
	public static String fetch(String path) throws IOException {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// The connection attempt gives up after 6000 ms.
		conn.setConnectTimeout(6000);
		conn.setRequestMethod("GET");
		String entity = "";
		if (conn.getResponseCode() == 200) {
			InputStream in = conn.getInputStream();
			byte[] b = null;
			try {
				b = readStream(in);
			} catch (Exception e) {
				e.printStackTrace();
				// 读取中途失败时交给调用者处理，不再用空的 b 构造字符串
				throw e;
			} finally {
				// 读取失败时也关闭输入流
				in.close();
			}
			// Decodes the bytes with the platform default charset.
			entity = new String(b);
		}
		conn.disconnect();
		return entity;
	}

	/**
	 * Reads the whole stream into memory in 1024-byte chunks until read returns -1, then closes
	 * the stream. fetch closes it again in its finally block.
	 */
	private static byte[] readStream(InputStream inputStream) throws IOException {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inputStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		inputStream.close();
		outStream.close();
		return outStream.toByteArray();
	}
}
