/*
 * Static helpers that fetch web content over HttpURLConnection, each opening, reading and closing
 * its own connection with no shared state besides the line separator. The first is a plain GET
 * that keeps line breaks. The second is a GET to a fixed host on port 80, whose body text after
 * the last colon becomes an int code. The third writes a raw request body and returns the reply.
 * The fourth is a GET with browser-style headers that unzips gzip replies. Failures are swallowed
 * and give an empty or partial buffer or a negative int, except in startConnection, which lets
 * IOException reach its caller.
 */
package scouter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class MyHttpAccess {

	/**
	 * HTTP GETで接続をかける関数。取得した内容が返却される。
	 * 
	 * @param myURL--&gt;アクセスをかけるURL
	 * @param encode--&gt;受信時のエンコードの形式
	 */
	public static synchronized StringBuilder startHTTPGetContents(URL myURL,String encode){

		// Returned even after an IOException, so the caller gets whatever was read before the
		// failure, possibly nothing, and cannot tell an error from an empty page.
		StringBuilder sb = new StringBuilder();
		BufferedReader br = null;
		HttpURLConnection http = null;

		try{
			String lineStr = "";

			// HTTP通信の実行
			http = (HttpURLConnection) myURL.openConnection();
			http.setConnectTimeout(20000);
			http.setReadTimeout(20000);
			http.setUseCaches(false);
			http.setRequestMethod("GET");
			http.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30)");
			http.connect();

			// リスポンスの受取りの受信処理
			br =  new BufferedReader (new InputStreamReader (http.getInputStream(), encode));

			// readLine strips each original line ending and crlf is appended instead, so CRLF and
			// LF pages both come back with the platform separator, including after the last line.
			while( (lineStr = br.readLine()) != null ) {
				sb.append(lineStr).append(crlf);
			}
		}catch(IOException e){
		}finally{

			// The reader is closed before the connection is disconnected, and close failures are
			// ignored so the method still returns sb.
			if(br!=null){
				try {
					br.close();br = null;
				} catch (IOException e1) {}
			}

			if(http!=null){
				http.disconnect();
				http = null;
			}
		}
		return sb;
	}// end method

	// 改行コード
	private static String crlf = System.getProperty("line.separator");


	public MyHttpAccess() {
		super();
	}




	/**
	 * Returns -1 when the status is not 200 or any exception occurs, -3 when the text after the
	 * last colon is not an integer, and otherwise that integer; a body "Rank_1:1:4" gives "4", so
	 * 4.
	 */
	public static int getPageRank(String reqStr){

		BufferedReader reader = null;
		StringBuilder retBuf = new StringBuilder();
		int ret = -1;

		HttpURLConnection urlconn = null;
		try{

			// reqStr is used as the file part of the URL, so it carries the path and query.
			URL url = new URL("http" , "toolbarqueries.google.co.jp", 80, reqStr);
			urlconn = (HttpURLConnection) url.openConnection();
			urlconn.setConnectTimeout(60000);
			urlconn.setReadTimeout(60000);
			urlconn.setRequestMethod("GET");
			// Redirects are not followed, so a 3xx status fails the 200 check below and the result
			// stays -1.
			urlconn.setInstanceFollowRedirects(false);
			urlconn.setRequestProperty("Host", "toolbarqueries.google.co.jp");
			urlconn.setRequestProperty("User-Agent","Mozilla/5.0 (Windows; U; Windows NT 6.1; ja; rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13 GTB7.1 GoogleToolbarFF 7.1.20101113");
			urlconn.setRequestProperty("Accept-Language","ja,en-us;q=0.7,en;q=0.3");
			urlconn.setRequestProperty("Accept-Charset","Shift_JIS,utf-8;q=0.7,*;q=0.7");
			urlconn.setUseCaches(false);
			urlconn.connect();

			if(MainFrame.DEBUG){
				System.out.println("リクエストコード[" +reqStr + "] ");
				System.out.println("レスポンスコード[" + urlconn.getResponseCode() + "] レスポンスメッセージ["+ urlconn.getResponseMessage() + "]");
				System.out.println("\n---- ボディ ----");
			}

			if(urlconn.getResponseCode() == 200){

				reader =  new BufferedReader(new InputStreamReader(urlconn.getInputStream()));
				while (true){
	                String line = reader.readLine();
					if(line == null){
						break;
					}
					// Lines are joined with no separator, so the colon search runs over the whole
					// body as one string.
					retBuf.append(line);
				}// end while

					try{

						// 最後の「:」以降をランク値とする
						String rankInt = retBuf.substring(retBuf.lastIndexOf(":")+1);
						ret = Integer.parseInt(rankInt);

					}catch(NumberFormatException ne){
						//値の数字変換例外 規定のPageRank以外の回答が来ている
						ret = -3;
					}

			}// end if

		}catch(Exception ex){

			ex.printStackTrace();
		}finally{

			try{
				if(reader!=null){
					reader.close();reader = null;
				}

				if(urlconn != null){
					urlconn.disconnect();
					urlconn = null;
				}
			}catch(Exception e){}
			// A garbage collection is requested after every call, whatever the outcome.
			System.gc();
		}
		return ret;

	}// end method


	/**
	 * HttpURLConnectionを使用して、実際にアクセスをかける関数 
	 * @throws IOException
	 */
	public static StringBuffer startConnection(URL url, String postStr,String encode) throws IOException{


		StringBuffer retBuf = new StringBuffer();
		HttpURLConnection http = (HttpURLConnection) url.openConnection();
		// Enabling output makes HttpURLConnection send the request as a POST, since no method is
		// set.
		http.setDoOutput(true);
		http.setRequestProperty("Accept-Language", "ja");
		http.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; GoogleToolbar 2.0.114-big; Windows XP 5.1)");
		http.setReadTimeout(10000);
		http.setConnectTimeout(10000);
		http.setUseCaches(false);

		// リクエストデータの変換、送信処理
		OutputStream os = http.getOutputStream();
		// PrintStream encodes postStr with the platform default charset.
		PrintStream ps = new PrintStream(os);
		ps.print(postStr);

		if(ps!=null){
			// Closing the stream also closes os and completes the request body before the response
			// is read below.
			ps.close();ps = null;
		}

		// リスポンスの受取りの受信処理
		BufferedReader br = new BufferedReader (new InputStreamReader (http.getInputStream(), encode));

		String s;
		if(br!=null){
			while ((s = br.readLine()) != null) {
				retBuf.append(s);
			}

			// バッファリーダを閉じる
			br.close();br = null;
		}

		return retBuf;
	}// end method


	/**
	 * GET with the caller's User-Agent and fixed Host, Referer and Accept headers, returning the
	 * lines joined with no separator; any exception is swallowed and the text read so far is
	 * returned.
	 */
	public static StringBuilder startHTTPYahoo(URL myURL,String encode,String UA){

		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();

		HttpURLConnection http = null;
		try{

			// HTTP通信の実行
			http = (HttpURLConnection) myURL.openConnection();
			http.setUseCaches(false);
			http.setReadTimeout(1000  * 10);
			http.setConnectTimeout(1000 * 10);
			http.setRequestMethod("GET");
			http.setRequestProperty("Host","yahoo.co.jp");
			http.setRequestProperty("User-Agent",UA);
			http.setRequestProperty("Accept","text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
			http.setRequestProperty("Accept-Language","ja,en-us;q=0.7,en;q=0.3");
			http.setRequestProperty("Accept-Encoding","gzip,deflate");
			http.setRequestProperty("Accept-Charset","Shift_JIS,utf-8;q=0.7,*;q=0.7");
			http.setRequestProperty("Keep-Alive","300");
			http.setRequestProperty("Connection","keep-alive");
			http.setRequestProperty("Referer", "http://www.yahoo.co.jp/");

			http.connect();

			// gzip圧縮されている場合は展開して読み込む
			String encoding = http.getHeaderField("Content-Encoding");
			// The header is compared case-insensitively, and only "gzip" gets a GZIPInputStream;
			// any other value is read as plain text in the given encoding.
			if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
			    br = new BufferedReader(new InputStreamReader(new GZIPInputStream(http.getInputStream()),encode));
			  } else {
			   br = new BufferedReader(new InputStreamReader(http.getInputStream(),encode));
			  }

			if(br!=null){

				String line = null;
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
			}

		}catch(Exception e){
		}finally{

			if(br!=null){

				try {br.close(); br = null;} catch (IOException e1) {
					if(MainFrame.DEBUG){
						e1.printStackTrace();
					}
				}
			}

			if(http != null){
				http.disconnect();
			}
		}

		return sb;
	}// end method


}
