/*
 * Sends a string as an HTTP request body and returns the response text, after installing an
 * authenticator built from the given user name and password as the JVM-wide default. Response
 * lines are joined with their line breaks dropped, and on any failure the text read so far is
 * returned, so the result is never null and may be empty.
 */
package scouter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClientHttpURLConnectionAuth {

    public static StringBuffer startConnection(URL url, String postStr, String username, String password, String encode) {

        BufferedReader br = null;
        StringBuffer retBuf = new StringBuffer();
        try {
            HttpAuthenticator http_authenticator = new HttpAuthenticator(username, password);
            // setDefault replaces the default for the whole JVM, so every later connection that is
            // asked for credentials uses this authenticator, not only this call.
            Authenticator.setDefault(http_authenticator);

            HttpURLConnection urlconn = (HttpURLConnection) url.openConnection();
            urlconn.setRequestProperty("Accept-Language", "ja");
            // Enabling output makes the connection send a body, which turns an HTTP request into a
            // POST.
            urlconn.setDoOutput(true);
            urlconn.setUseCaches(false);
            OutputStream os = urlconn.getOutputStream();
            // PrintStream encodes postStr with the platform default charset; the encode argument
            // is used only to decode the response.
            PrintStream ps = new PrintStream(os);
            ps.print(postStr);
            ps.close();
            ps = null;
            br = new BufferedReader(
                    new InputStreamReader(urlconn.getInputStream(), encode));
            String s;
            while ((s = br.readLine()) != null) {
                // readLine strips line terminators, so consecutive lines are appended with nothing
                // between them.
                retBuf.append(s);
            }
        } catch (Exception ex) {
            if (MainFrame.DEBUG) {
                ex.printStackTrace();
            }
            // Returns whatever was read before the failure, possibly an empty buffer.
            return retBuf;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ex) {
                    //なにもしない
                }
                br = null;

            }
        }
        return retBuf;
    }
}
