/*
 * Calls the static WHOIS client and ParseNeko.analyzeMetaKeyword directly on the test thread;
 * start() only makes sure the program and the local servers are up. The tests compare the
 * META_KEYWORDS array and the INNER_LINK and OUTSIDE_LINK lists of the returned map with the pages
 * served. The last boolean argument switches between splitting links by host name and by resolved
 * address, as the two calls in linksAreSplitByHostOrByAddress show.
 */
package scouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * WHOIS lookups and the page analysis (META keywords, link split) the result rows rest on.
 */
public class PageAndDomainTest {

    @BeforeClass
    public static void start() throws Exception {
        // The returned frame is not used; the call only ensures that the local servers and the
        // program have started.
        TestSupport.frame();
    }

    @Test
    public void whoisAnswersJpAndComDomains() {
        assertTrue(MainFrame.whois.getInfo("www.example.jp").contains("EXAMPLE.JP"));
        assertTrue(MainFrame.whois.getInfo("example.com").contains("EXAMPLE.COM"));
        assertTrue(MainFrame.whois.getInfo("unknown.org").contains("No match"));
    }

    @Test
    public void metaKeywordsOfAShiftJISPageAreReadThroughItsMetaCharset() {
        HashMap ht = ParseNeko.analyzeMetaKeyword("http://blog.example.jp/", null, true, false, true);
        // The keywords come out intact only if the page is decoded with the charset its META tag
        // names.
        assertEquals(Arrays.asList("SEO", "検索順位", "ブログ"), Arrays.asList((String[]) ht.get("META_KEYWORDS")));
    }

    @Test
    public void linksAreSplitByHostOrByAddress() {
        HashMap byHost = ParseNeko.analyzeMetaKeyword("http://www.example.jp/seo/links.html", null, false, true, true);
        assertEquals(Arrays.asList("/"), byHost.get("INNER_LINK"));
        assertEquals(Arrays.asList("http://blog.example.jp/", "http://www.example.com/tools.html"), byHost.get("OUTSIDE_LINK"));

        // every sample host resolves to this machine, so by address all links are inner
        HashMap byAddress = ParseNeko.analyzeMetaKeyword("http://www.example.jp/seo/links.html", null, false, true, false);
        // The map is untyped, so the lists are cast to ArrayList to be inspected.
        assertEquals(3, ((ArrayList) byAddress.get("INNER_LINK")).size());
        assertTrue(((ArrayList) byAddress.get("OUTSIDE_LINK")).isEmpty());
    }

    @Test
    public void aQuotedMetaCharsetAndALinkHostThatDoesNotResolveStillGiveThePage() {
        // With address-based splitting, a link whose host does not resolve must still end up in
        // OUTSIDE_LINK rather than stop the analysis.
        HashMap ht = ParseNeko.analyzeMetaKeyword("http://news.example.com/archive.html", null, true, true, false);
        assertEquals(Arrays.asList("archive", "old"), Arrays.asList((String[]) ht.get("META_KEYWORDS")));
        assertEquals(Arrays.asList("http://old.example.net/"), ht.get("OUTSIDE_LINK"));
    }
}
