/*
 * Looks up a domain's whois record through Apache Commons Net, sending names that end in ".jp" in
 * any letter case to JPRS_HOST and all others to the client's default host.
 */
package scouter;

import org.apache.commons.net.whois.WhoisClient;

/**
 * ドメイン情報の問い合わせ(.jpはJPRS、それ以外はInterNIC)
 */
public class MyWhois {

    public static final String JPRS_HOST = "whois.jprs.jp";

    /**
     * 問い合わせ結果の文字列。失敗時はnull
     */
    public String getInfo(String domain) {
        WhoisClient whoisClient = new WhoisClient();
        String host = domain.toLowerCase().endsWith(".jp") ? JPRS_HOST : WhoisClient.DEFAULT_HOST;
        try {
            // The connect timeout is 20000 ms; the disconnect in finally runs after both success
            // and failure, and its own errors are ignored.
            whoisClient.setConnectTimeout(20000);
            whoisClient.connect(host);
            return whoisClient.query(domain);
        } catch (Exception ex) {
            if (MainFrame.DEBUG) {
                ex.printStackTrace();
            }
            return null;
        } finally {
            try {
                whoisClient.disconnect();
            } catch (Exception ex) {
            }
        }
    }
}
