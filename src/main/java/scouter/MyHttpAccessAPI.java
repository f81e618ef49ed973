/*
 * Fetches a URL by HTTP GET with a caller-chosen User-Agent and charset, and returns the body as
 * text with each line it reads ended by the system line separator.
 */
package scouter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyHttpAccessAPI {

	/**
	 * 指定のUser-AgentでHTTP GETを行い、取得した内容を返す。行は改行コードでつなぐ。
	 * 通信エラーの場合はそれまでに読めた内容を返す。
	 */
	public static StringBuilder startHTTPGetContentsWithAPI(URL myURL, String encode, String userAgent) {

		StringBuilder sb = new StringBuilder();
		BufferedReader br = null;
		HttpURLConnection http = null;

		try {
			String lineStr = "";

			http = (HttpURLConnection) myURL.openConnection();
			// Connect and read waits are each capped at 20000 ms, so a silent server ends in an
			// IOException rather than blocking the caller.
			http.setConnectTimeout(20000);
			http.setReadTimeout(20000);
			http.setUseCaches(false);
			http.setRequestMethod("GET");
			http.setRequestProperty("User-Agent", userAgent);
			http.connect();

			br = new BufferedReader(new InputStreamReader(http.getInputStream(), encode));
			while ((lineStr = br.readLine()) != null) {
				// readLine drops the original line ending, so the separator is appended again: a
				// body "a\r\nb" becomes "a", separator, "b", separator.
				sb.append(lineStr).append(crlf);
			}
		} catch (IOException e) {
			if (MainFrame.DEBUG) {
				e.printStackTrace();
			}
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e1) {}
			}
			if (http != null) {
				http.disconnect();
			}
		}
		return sb;
	}// end method

	// 改行コード
	private static String crlf = System.getProperty("line.separator");
}
