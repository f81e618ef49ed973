/*
 * Fetches an HTML page over HTTP and returns a map that can hold the page's META keywords and its
 * links, split into inner and outside lists. analyzeMetaKeyword first settles on a charset. It
 * uses the caller's encode if given, else the charset in the Content-Type header, else a META
 * charset that metaEncodeSearch finds by reading the head of the page once, else
 * MainFrame.JIS_AUTO_ENCODE. It then requests the page a second time and decodes it with that
 * charset. The head lines go through the NekoHTML DOMParser for metaKeywordSearch, and anchors in
 * the whole text are matched with a regular expression. Any failure ends the work quietly and
 * returns whatever the map holds so far.
 */
package scouter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.InputSource;

/**
 * METAキーワード・リンクの解析
 */
public class ParseNeko {

    /**
     * Returns a raw HashMap with up to three keys. META_KEYWORDS is a String[] put only when
     * isMetaGet is true. INNER_LINK and OUTSIDE_LINK are ArrayLists of href strings put only when
     * isLinkGet is true. A failed first connect or reconnect returns the empty map, and a later
     * exception leaves out any key not yet put. A non-null encode skips all charset detection.
     */
    public static HashMap analyzeMetaKeyword(String baseUrlString,
            String encode, boolean isMetaGet, boolean isLinkGet, boolean isDomainOutSide) {
        BufferedReader br = null;
        String use_encode = null;
        final HashMap ht = new HashMap();
        URL url = null;
        HttpURLConnection httpURLConnection = null;

        // 解析
        org.cyberneko.html.parsers.DOMParser parser = null;
        org.w3c.dom.Document doc = null;
        org.w3c.dom.Element root = null;
        String tmpStr = null;
        // When isDomainOutSide is true, baseDomain is compared as a string with each absolute
        // link's host; otherwise it is resolved to baseIP for an address comparison.
        final String baseDomain = MyUtil.getDomain(baseUrlString);
        InetAddress baseIP = null;
        InetAddress tmpIP = null;
        // Matches an anchor whose href follows "<a " directly, in single or double quotes, and
        // captures the URL; the lazy .*? stops at the first </a>. The page lines are later joined
        // without line breaks, so an anchor spread over several lines still matches.
        final Pattern hrefPatterrn = Pattern.compile("<a href=['\"]([^'\"]+)['\"].*?</a>", Pattern.CASE_INSENSITIVE);

        try {
            url = new URL(baseUrlString);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            // Both timeouts are 20 seconds, and the second connection below uses the same values.
            httpURLConnection.setConnectTimeout(20000);
            httpURLConnection.setReadTimeout(20000);
            httpURLConnection.connect();
        } catch (Exception ex) {
            if (MainFrame.DEBUG) {
                Logger.getLogger(ParseNeko.class.getName()).log(Level.SEVERE, null, ex);
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
                httpURLConnection = null;
            }
            // A page that cannot be reached gives an empty map, not null.
            return ht;
        }

        if (encode == null) {
            // Http-header-Content-Typeからencodeを取得
            final Map headers = httpURLConnection.getHeaderFields();
            final Iterator it = headers.keySet().iterator();
            while (it.hasNext()) {
                final String key = (String) it.next();
                final String key1 = "CHARSET=";
                int idx = -1;
                String head_encode = "";
                if (key != null) {
                    if (key.equals("Content-Type")) {
                        tmpStr = headers.get(key).toString();
                        if (tmpStr != null || tmpStr.length() > 0) {
                            tmpStr = tmpStr.toUpperCase();
                            idx = tmpStr.indexOf(key1);
                            if (idx > 0) {
                                // The value is the header List's toString, so text/html;
                                // charset=UTF-8 becomes "[TEXT/HTML; CHARSET=UTF-8]" after
                                // upper-casing, and the text from after CHARSET= up to "]" yields
                                // UTF-8. The key match with "Content-Type" is case-sensitive.
                                head_encode = tmpStr.substring(tmpStr.indexOf(key1) + key1.length(), tmpStr.indexOf("]"));
                                // NONE or an empty value leaves use_encode null so the META search
                                // runs, but the loop still stops at this first header holding
                                // CHARSET=.
                                if (!head_encode.equals("NONE") && head_encode.length() > 0) {
                                    use_encode = head_encode;
                                }
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            use_encode = encode;
        }

        // META内のencodeを取得
        if (use_encode == null) {
            try {
                // This reads the first connection's body, so that stream is used up here and the
                // final read needs the reconnect below.
                br = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), MainFrame.JIS_AUTO_ENCODE));
            } catch (Exception ex) {
                if (MainFrame.DEBUG) {
                    ex.printStackTrace();
                }
                use_encode = MainFrame.JIS_AUTO_ENCODE;
            }
            if (use_encode == null) {
                String line = null;
                String uLine;
                final StringBuilder metaStrBuilder = new StringBuilder();
                try {
                    while ((line = br.readLine()) != null) {
                        uLine = line.toUpperCase().trim();
                        // Only a line beginning exactly with <BODY> (no attributes) ends the scan;
                        // without one the whole page is read.
                        if (uLine.startsWith("<BODY>")) {
                            break;
                        }
                        if (uLine.startsWith("<HEAD")
                                || uLine.startsWith("<META")
                                || uLine.startsWith("</HEAD")) {
                            if (uLine.startsWith("<META")
                                    && uLine.endsWith("/>")) {
                                // Self-closing META tags are rewritten to end in ">" before
                                // parsing; replaceAll changes every "/>" on that line.
                                line = line.replaceAll("/>", ">");
                            }
                            metaStrBuilder.append(line);
                        }
                    }
                } catch (IOException ex) { }
                try {
                    tmpStr = metaStrBuilder.toString();
                    parser = new org.cyberneko.html.parsers.DOMParser();
                    parser.parse(new InputSource(new StringReader(tmpStr)));
                    doc = parser.getDocument();
                    root = doc.getDocumentElement();
                    // The collected head lines are parsed as a small document of their own, so
                    // only HEAD and META markup reach metaEncodeSearch.
                    final String meta_encode = metaEncodeSearch(root, baseUrlString,MainFrame.JIS_AUTO_ENCODE);

                    // A found charset such as SHIFT_JIS is used as it is; null, empty or NONE
                    // falls back to JIS_AUTO_ENCODE, so use_encode is non-null on every path from
                    // here on.
                    if (meta_encode != null && meta_encode.length() > 0 && !meta_encode.equals("NONE")) {
                        use_encode = meta_encode;
                    } else {
                        use_encode = MainFrame.JIS_AUTO_ENCODE;
                    }
                } catch (Exception ex) {
                    if (MainFrame.DEBUG) {
                        ex.printStackTrace();
                    }
                    use_encode = MainFrame.JIS_AUTO_ENCODE;
                } finally {
                    parser = null;
                    doc = null;
                    tmpStr = null;
                    root = null;
                }
            }
        }
        if (httpURLConnection != null) {
            httpURLConnection.disconnect();
            httpURLConnection = null;
        }
        if (br != null) {
            try {
                br.close();
            } catch (IOException ex) { }
            br = null;
        }
        // The first connection's stream was already read while looking for a META charset, so the
        // page is requested again and then decoded with the chosen charset. The disconnect above
        // always sets this to null, so this branch always runs.
        if (httpURLConnection == null) {
            try {
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setConnectTimeout(20000);
                httpURLConnection.setReadTimeout(20000);
                httpURLConnection.connect();
            } catch (IOException ex) {
                return ht;
            }
        }
        // An unsupported or malformed charset name (e.g. a quoted one) falls back to the
        // auto-detect encoding, so the InputStreamReader below does not fail on it.
        try {
            if (!Charset.isSupported(use_encode)) {
                use_encode = MainFrame.JIS_AUTO_ENCODE;
            }
        } catch (IllegalArgumentException ex) {
            use_encode = MainFrame.JIS_AUTO_ENCODE;
        }
        //HTML上のMETAのキーワードを切り出し
        String line = null;
        String uLine = null;
        StringBuilder htmlHeadSB = new StringBuilder();
        StringBuilder htmlAllSB = new StringBuilder();
        try {
            // A read or decode failure from here on jumps to the empty catch, which keeps only the
            // keys already put.
            br = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), use_encode));
            while ((line = br.readLine()) != null) {
                // With isMetaGet false, no head lines are collected, the <BODY> check is skipped
                // and every line goes into htmlAllSB.
                if (isMetaGet) {
                    uLine = line.toUpperCase().trim();
                    if (uLine.startsWith("<HEAD")
                            || uLine.startsWith("<META")
                            || uLine.startsWith("</HEAD")) {
                        if (uLine.startsWith("<META")
                                && uLine.endsWith("/>")) {
                            line = line.replaceAll("/>", ">");
                        }
                        htmlHeadSB.append(line);
                    }
                    // When links are not wanted the read stops at a line starting with <BODY>, and
                    // that line is not added to htmlAllSB.
                    if (!isLinkGet) {
                        if (uLine.startsWith("<BODY>")) {
                            break;
                        }
                    }
                }
                // Lines are appended with no separator, so "foo" and "bar" on two lines become
                // "foobar".
                htmlAllSB.append(line);
            }

            // META KEYWORD の解析
            if (isMetaGet) {
                tmpStr = htmlHeadSB.toString();
                htmlHeadSB = null;
                parser = new org.cyberneko.html.parsers.DOMParser();
                parser.parse(new InputSource(new StringReader(tmpStr)));
                doc = parser.getDocument();
                root = doc.getDocumentElement();
                String metaString = metaKeywordSearch(root, baseUrlString, use_encode);
                String[] metaKeywords = {metaString};
                // Only the first separator found is used, tried in the order comma, space,
                // ideographic comma, ideographic space, and only if it is not at index 0. For
                // example, "seo, tool" splits on "," into "seo" and " tool", keeping the space. An
                // empty string leaves the one-element array {""}.
                if (!metaString.isEmpty()) {
                    if (metaString.indexOf(",") > 0) {
                        metaKeywords = metaString.split(",");
                    } else if (metaString.indexOf(" ") > 0) {
                        metaKeywords = metaString.split(" ");
                    } else if (metaString.indexOf("、") > 0) {
                        metaKeywords = metaString.split("、");
                    } else if (metaString.indexOf("　") > 0) {
                        metaKeywords = metaString.split("　");
                    }
                }
                // メモリー対策として空にする
                metaString = null;
                ht.put("META_KEYWORDS", metaKeywords);
                // メモリー対策として空にする
                parser = null;
                doc = null;
                root = null;
            }

            // LINK 内の解析
            if (isLinkGet) {
                String hrefUrlStr = null;
                String tmpDomain = null;
                // If the base host does not resolve, the exception ends processing in the catch below.
                // META_KEYWORDS may already be in the map, but the link keys will be absent.
                baseIP = InetAddress.getByName(baseDomain);
                tmpStr = htmlAllSB.toString();
                final ArrayList innerLinkList = new ArrayList();
                final ArrayList outsideLinkList = new ArrayList();
                final Matcher matcher = hrefPatterrn.matcher(tmpStr);
                while (matcher.find()) {
                    // リンク先URL内の空白文字を除去
                    hrefUrlStr = matcher.group(1).replaceAll("\\s", "");
                    // Any href not starting with "http" (relative paths, fragments, mailto: and
                    // the like) counts as inner without a host check.
                    if (!hrefUrlStr.startsWith("http")) {
                        innerLinkList.add(hrefUrlStr);
                    } else {
                        tmpDomain = MyUtil.getBaseHost(hrefUrlStr);
                        // When isDomainOutSide is false, a link counts as inner if its host
                        // resolves to the same address as the base host, and as outside if it
                        // does not resolve. When it is true, the host strings must be equal.
                        // Either way this may need one DNS lookup per link.
                        if (!isDomainOutSide) {
                            try {
                                tmpIP = InetAddress.getByName(tmpDomain);
                            } catch (UnknownHostException ex) {
                                tmpIP = null;
                            }
                            if (baseIP.equals(tmpIP)) {
                                innerLinkList.add(hrefUrlStr);
                            } else {
                                outsideLinkList.add(hrefUrlStr);
                            }
                        } else {
                            if (baseDomain.equals(tmpDomain)) {
                                innerLinkList.add(hrefUrlStr);
                            } else {
                                outsideLinkList.add(hrefUrlStr);
                            }
                        }

                    }
                }
                ht.put("INNER_LINK", innerLinkList);
                ht.put("OUTSIDE_LINK", outsideLinkList);
            }
        } catch (Exception ex) {
        } finally {
            // The finally block runs both on success and after a swallowed exception, so the
            // second connection and its reader are released either way.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
                httpURLConnection = null;
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ex) { }
                br = null;
            }
            htmlAllSB = null;
            htmlHeadSB = null;
            uLine = null;
            line = null;
            parser = null;
            doc = null;
            tmpStr = null;
        }
        // Runs on every call that gets past the first connect.
        System.gc();
        return ht;
    }

    /**
     * Walks the element tree depth-first in document order and returns the upper-cased, trimmed
     * charset from the first META with HTTP-EQUIV CONTENT-TYPE and a non-empty part after
     * CHARSET=. It returns null if none is found. A BODY element ends the walk at its own level.
     * Every other element, HEAD and META included, is searched recursively, and the first
     * non-empty result stops the loop.
     */
    private static String metaEncodeSearch(final org.w3c.dom.Element elm, final String urlString, final String use_encode) throws Exception {
        final org.w3c.dom.NodeList children = elm.getChildNodes();
        String retString = null;
        org.w3c.dom.Element tmpElm = null;
        String siteEncode = null;
        if (children != null) {
            org.w3c.dom.Node child = null;
            final int len = children.getLength();
            for (int idx = 0; idx < len; idx++) {
                child = children.item(idx);
                if (child.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
                    tmpElm = (org.w3c.dom.Element) child;
                    if (tmpElm.getTagName().equalsIgnoreCase("BODY")) {
                        break;
                    }
                    // <HEAD>
                    if (tmpElm.getTagName().equalsIgnoreCase("HEAD")) { // 処理なし
                    } // <META>
                    else if (tmpElm.getTagName().equals("META")) {
                        // HTTP-EQUIV=CONTENT-TYPE の属性を持ったMETAタグ内から文字コードを取得
                        if (tmpElm.getAttribute("HTTP-EQUIV").equalsIgnoreCase("CONTENT-TYPE")) {
                            // For example, CONTENT "text/html; charset=Shift_JIS" splits into
                            // "TEXT/HTML; " and "SHIFT_JIS", and the second part is returned.
                            final String[] value = tmpElm.getAttribute("CONTENT").trim().toUpperCase().split("CHARSET=");
                            if (value.length > 1) {
                                if (value[1].length() > 0) {
                                    siteEncode = value[1].trim();
                                    if (MainFrame.DEBUG) {
                                        System.out.println("SITE_ENCODE:" + siteEncode + ":" + urlString);
                                    }
                                    retString = siteEncode;
                                    break;
                                }
                            }
                        }
                    }
                    // A recursive call that finds nothing returns null, which leaves retString
                    // null and lets the loop go on to the next sibling.
                    retString = metaEncodeSearch(tmpElm, urlString, use_encode);
                    if (retString != null && retString.length() > 0) {
                        break;
                    }
                }
            }
        }
        return retString;
    }

    /**
     * Same walk as metaEncodeSearch, but it returns the trimmed CONTENT of the first non-empty
     * META NAME=KEYWORDS. It returns "" rather than null when nothing is found, which the
     * isEmpty check in analyzeMetaKeyword relies on.
     */
    private static String metaKeywordSearch(final org.w3c.dom.Element elm, final String urlString, final String use_encode) throws Exception {
        final org.w3c.dom.NodeList children = elm.getChildNodes();
        String retString = "";
        org.w3c.dom.Element tmpElm = null;
        if (children != null) {
            org.w3c.dom.Node child = null;
            final int len = children.getLength();
            for (int idx = 0; idx < len; idx++) {
                child = children.item(idx);
                if (child.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
                    tmpElm = (org.w3c.dom.Element) child;
                    if (tmpElm.getTagName().equalsIgnoreCase("BODY")) {
                        break;
                    }
                    if (tmpElm.getTagName().equalsIgnoreCase("META")) {
                        // META KEYWORDS の属性を持ったMETAタグ内のキーワードを取得
                        if (tmpElm.getAttribute("NAME").equalsIgnoreCase("KEYWORDS")) {
                            // キーワード取得
                            final String metaKeywords = tmpElm.getAttribute("CONTENT").trim();
                            // A KEYWORDS META with blank CONTENT does not stop the walk; the
                            // search goes on into that element's children and later siblings.
                            if (metaKeywords.length() > 0) {
                                retString = metaKeywords;
                                break;
                            }
                        }
                    }
                    // The recursive result replaces retString, and an empty one keeps the loop
                    // going.
                    retString = metaKeywordSearch(tmpElm, urlString, use_encode);
                    if (retString.length() > 0) {
                        break;
                    }
                }
            }
        }
        return retString;
    }
}
