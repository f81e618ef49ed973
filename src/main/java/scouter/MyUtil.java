/*
 * Static helpers used across the tool: reading a trimmed setting with a default, picking a browser
 * User-Agent from a fixed list, showing info and error dialogs, counting characters in a text
 * component, and taking URL strings apart into a host, a scheme-less string or a file-name-safe
 * string.
 */
package scouter;

import java.awt.Component;
import java.net.URL;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

/**
 * 共通ユーティリティ
 */
public class MyUtil {

    /**
     * 検索ページ取得時に切り替えるブラウザのUser-Agent
     */
    private static final String[] UA_ARRAY = {
        "Mozilla/5.0 (Windows NT 6.1; rv:10.0) Gecko/20100101 Firefox/10.0",
        "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; Trident/4.0)",
        "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/535.7 (KHTML, like Gecko) Chrome/16.0.912.75 Safari/535.7",
        "Opera/9.80 (Windows NT 6.1; U; ja) Presto/2.10.229 Version/11.60"
    };

    /**
     * 値が無い、または空の場合はdefを返す。値は前後の空白を除去して返す
     */
    public static String myGetProperty(Properties properties, String key, String def) {
        String value = properties.getProperty(key);
        // A value of only spaces counts as missing, so "  " with def "x" gives "x".
        if (value == null || value.trim().isEmpty()) {
            return def;
        }
        return value.trim();
    }

    /**
     * nに応じてUser-Agentを1つ選ぶ
     */
    public static String getUARand(int n) {
        // Taking Math.abs after the modulo keeps negative n in range: with 4 entries, n = -5 gives
        // -5 % 4 = -1, so index 1.
        return UA_ARRAY[Math.abs(n % UA_ARRAY.length)];
    }

    public static void infoDlg(Component parent, String msg, String title) {
        JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.INFORMATION_MESSAGE);
    }

    public static void errDlg(Component parent, String msg, String title) {
        JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * 選択範囲(選択が無い場合は全体)の文字数を表示する
     */
    public static void showCountDialog(JTextComponent tc) {
        String str = tc.getSelectedText();
        // getSelectedText returns null when nothing is selected, and then the whole text is
        // counted; length counts UTF-16 chars.
        if (str == null) {
            str = tc.getText();
        }
        infoDlg(tc, "文字数: " + str.length(), "文字数カウンタ");
    }

    /**
     * URLのホスト名を返す。URLとして解釈できない場合は空文字
     */
    public static String getDomain(String urlStr) {
        try {
            return new URL(urlStr.trim()).getHost();
        } catch (Exception ex) {
            if (MainFrame.DEBUG) {
                ex.printStackTrace();
            }
            return "";
        }
    }

    public static String getBaseHost(String urlStr) {
        return getDomain(urlStr);
    }

    /**
     * http:// https:// を除いたURL文字列
     */
    public static String getPureUrlStr(String urlStr) {
        return urlStr.trim().replaceFirst("^https?://", "");
    }

    /**
     * Windowsのファイル名に使えない文字を _ に置き換える
     */
    public static String replaceWindowsFileName(String str) {
        return str.replaceAll("[\\\\/:*?\"<>|]", "_");
    }
}
