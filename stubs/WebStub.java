/*
 * STAND-IN, not part of the program. One JDK-only server that answers, on 127.0.0.1, for every
 * outside service the program calls and that cannot be reached here: the Yahoo! JAPAN search page,
 * its web-search and related-word APIs, Yahoo and Google suggest, the Google toolbar PageRank,
 * Hatena's similar-word XML-RPC, the PrineTec link API, the WHOIS servers (port 43) and the web
 * pages the results point to. Every answer is computed from the request and the small sample web
 * beside this file (web/<host>/..., whois/<domain>). stubs/hosts points the host names here.
 *
 * Run as root from the repository root or from stubs/:  java stubs/WebStub.java
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class WebStub {

    /** One page of the sample web. */
    static class Page {
        String host;
        String path;          // "/" for index.html
        Path file;
        String title = "";
        List<String> keywords = new ArrayList<>();
        String text = "";
        List<String> links = new ArrayList<>();   // canonical URLs of sample pages it links to
        double pageRank;

        String url() {
            return "http://" + host + path;
        }

        String pure() {
            return host + path;
        }
    }

    static final Pattern META_KEYWORDS = Pattern.compile("<meta name=\"keywords\" content=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    static final Pattern CHARSET = Pattern.compile("charset=([A-Za-z0-9_-]+)", Pattern.CASE_INSENSITIVE);
    static final Pattern HREF = Pattern.compile("<a href=\"([^\"]+)\"", Pattern.CASE_INSENSITIVE);
    static final Pattern XMLRPC_STRING = Pattern.compile("<value>(?:<string>)?([^<]*)(?:</string>)?</value>");

    /** URL-metrics columns, as bits of Cols. */
    static final String[] COLS = {"ut", "uu", "uid", "ueid", "pid", "pp", "upa", "pda"};

    static Path base;
    static final Map<String, Page> pages = new LinkedHashMap<>();   // key: host + path
    static Properties settings = new Properties();

    public static void main(String[] args) throws Exception {
        base = Files.isDirectory(Path.of("web")) ? Path.of(".") : Path.of("stubs");
        try (FileInputStream in = new FileInputStream(base.resolve("tool.properties").toFile())) {
            settings.load(in);
        }
        loadSampleWeb();

        InetAddress local = InetAddress.getByName("127.0.0.1");
        HttpServer http = HttpServer.create(new InetSocketAddress(local, 80), 50);
        http.createContext("/", WebStub::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();

        ServerSocket whois = new ServerSocket(43, 50, local);
        System.out.println("WebStub: listening on 127.0.0.1:80 and 127.0.0.1:43 (" + pages.size() + " sample pages)");
        while (true) {
            Socket socket = whois.accept();
            new Thread(() -> answerWhois(socket)).start();
        }
    }

    // ------------------------------------------------------------------ sample web

    static void loadSampleWeb() throws IOException {
        Path web = base.resolve("web");
        List<Path> files;
        try (Stream<Path> walk = Files.walk(web)) {
            files = walk.filter(p -> p.toString().endsWith(".html")).sorted().collect(Collectors.toList());
        }
        for (Path file : files) {
            Page page = new Page();
            Path rel = web.relativize(file);
            page.host = rel.getName(0).toString();
            String path = "/" + rel.subpath(1, rel.getNameCount()).toString().replace('\\', '/');
            page.path = path.endsWith("/index.html") ? path.substring(0, path.length() - "index.html".length()) : path;
            page.file = file;
            pages.put(page.pure(), page);
        }
        for (Page page : pages.values()) {
            String html = decode(Files.readAllBytes(page.file));
            Matcher m = TITLE.matcher(html);
            if (m.find()) {
                page.title = m.group(1).trim();
            }
            m = META_KEYWORDS.matcher(html);
            if (m.find()) {
                for (String keyword : m.group(1).split(",")) {
                    if (!keyword.trim().isEmpty()) {
                        page.keywords.add(keyword.trim());
                    }
                }
            }
            page.text = page.title + " " + String.join(" ", page.keywords) + " " + html.replaceAll("(?s)<head>.*</head>", " ").replaceAll("<[^>]*>", " ");
            m = HREF.matcher(html);
            while (m.find()) {
                String target = canonical(URI.create(page.url()).resolve(m.group(1).trim()).toString());
                if (pages.containsKey(target)) {
                    page.links.add(target);
                }
            }
        }
        computePageRank();
    }

    /** Page text decoded with the charset its META names (UTF-8 when none). */
    static String decode(byte[] bytes) {
        Matcher m = CHARSET.matcher(new String(bytes, StandardCharsets.ISO_8859_1));
        Charset charset = m.find() && Charset.isSupported(m.group(1)) ? Charset.forName(m.group(1)) : StandardCharsets.UTF_8;
        return new String(bytes, charset);
    }

    /** "host/path" of a URL (with or without its scheme), with index.html as "/". */
    static String canonical(String url) {
        String pure = url.trim().replaceFirst("^https?://", "");
        int slash = pure.indexOf('/');
        String host = (slash < 0 ? pure : pure.substring(0, slash)).toLowerCase();
        String path = slash < 0 ? "/" : pure.substring(slash);
        if (path.endsWith("/index.html")) {
            path = path.substring(0, path.length() - "index.html".length());
        }
        return host + path;
    }

    static void computePageRank() {
        int n = pages.size();
        Map<String, Double> rank = new HashMap<>();
        pages.keySet().forEach(k -> rank.put(k, 1.0 / n));
        for (int iteration = 0; iteration < 50; iteration++) {
            Map<String, Double> next = new HashMap<>();
            pages.keySet().forEach(k -> next.put(k, 0.15 / n));
            for (Page page : pages.values()) {
                double share = rank.get(page.pure());
                if (page.links.isEmpty()) {
                    pages.keySet().forEach(k -> next.merge(k, 0.85 * share / n, Double::sum));
                } else {
                    for (String target : page.links) {
                        next.merge(target, 0.85 * share / page.links.size(), Double::sum);
                    }
                }
            }
            rank.putAll(next);
        }
        pages.values().forEach(p -> p.pageRank = rank.get(p.pure()));
    }

    /** value placed on a scale from low to high by its position between min and max. */
    static long scale(double value, double min, double max, int low, int high) {
        return max <= min ? high : low + Math.round((high - low) * (value - min) / (max - min));
    }

    static double minRank() {
        return pages.values().stream().mapToDouble(p -> p.pageRank).min().orElse(0);
    }

    static double maxRank() {
        return pages.values().stream().mapToDouble(p -> p.pageRank).max().orElse(0);
    }

    static double hostRank(String host) {
        return pages.values().stream().filter(p -> p.host.equals(host)).mapToDouble(p -> p.pageRank).sum();
    }

    static long pageAuthority(Page page) {
        return scale(page.pageRank, minRank(), maxRank(), 1, 100);
    }

    static long domainAuthority(String host) {
        List<Double> hostRanks = pages.values().stream().map(p -> hostRank(p.host)).collect(Collectors.toList());
        double min = hostRanks.stream().mapToDouble(d -> d).min().orElse(0);
        double max = hostRanks.stream().mapToDouble(d -> d).max().orElse(0);
        return pages.values().stream().anyMatch(p -> p.host.equals(host)) ? scale(hostRank(host), min, max, 1, 100) : 1;
    }

    /** Pages that hold every word of the query, most occurrences first, then by PageRank. */
    static List<Page> search(String query) {
        String[] words = query.trim().split("[\\s\u3000]+");
        Map<Page, Integer> scores = new HashMap<>();
        for (Page page : pages.values()) {
            int score = 0;
            boolean all = !query.trim().isEmpty();
            for (String word : words) {
                int count = count(page.text, word);
                all &= count > 0;
                score += count;
            }
            if (all) {
                scores.put(page, score);
            }
        }
        return scores.keySet().stream()
                .sorted(Comparator.comparing((Page p) -> -scores.get(p)).thenComparing(p -> -p.pageRank))
                .collect(Collectors.toList());
    }

    static int count(String text, String word) {
        int count = 0;
        for (int i = text.indexOf(word); word.length() > 0 && i >= 0; i = text.indexOf(word, i + word.length())) {
            count++;
        }
        return count;
    }

    /** META keywords of the given pages, most frequent first, leaving out the excluded words. */
    static List<String> keywordsOf(List<Page> found, List<String> exclude) {
        Map<String, Integer> counts = new TreeMap<>();
        for (Page page : found) {
            for (String keyword : page.keywords) {
                if (!exclude.contains(keyword)) {
                    counts.merge(keyword, 1, Integer::sum);
                }
            }
        }
        return counts.keySet().stream().sorted(Comparator.comparing(k -> -counts.get(k))).collect(Collectors.toList());
    }

    // ------------------------------------------------------------------ HTTP

    static void handle(HttpExchange exchange) throws IOException {
        try {
            String hostHeader = exchange.getRequestHeaders().getFirst("Host");
            String host = hostHeader == null ? "" : hostHeader.replaceFirst(":\\d+$", "").toLowerCase();
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (pages.values().stream().anyMatch(p -> p.host.equals(host))) {
                Page page = pages.get(canonical(host + path));
                if (page == null) {
                    send(exchange, 404, "text/html", "<html><body>Not Found</body></html>");
                } else {
                    // no charset in the header: the page's own META names it
                    send(exchange, 200, "text/html", Files.readAllBytes(page.file));
                }
                return;
            }
            switch (host + path) {
                case "search.yahoo.co.jp/search" -> send(exchange, 200, "text/html; charset=UTF-8", searchPage(query));
                // Neither API case looks at an application ID, whereas Yahoo! JAPAN's web APIs
                // reject requests that lack a valid appid; here every request gets results.
                case "search.yahooapis.jp/WebSearchServicePro/V1/webSearch" -> send(exchange, 200, "text/xml; charset=UTF-8", webSearch(query));
                case "search.yahooapis.jp/AssistSearchServicePro/V1/webunitSearch" -> send(exchange, 200, "text/xml; charset=UTF-8", relatedWords(query));
                case "google.com/complete/search" -> send(exchange, 200, "text/xml; charset=UTF-8", googleSuggest(query));
                case "asprov.search.yahoo.co.jp/AssistSearchService/V2/webassistSearch" -> send(exchange, 200, "application/json; charset=UTF-8", yahooSuggest(query));
                case "toolbarqueries.google.co.jp/tbr" -> toolbarRank(exchange, query);
                case "d.hatena.ne.jp/xmlrpc" -> send(exchange, 200, "text/xml; charset=UTF-8",
                        similarWords(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                default -> {
                    if (host.equals("lsapi.prinetec.org") && path.startsWith("/linkscape/")) {
                        linkApi(exchange, path, query);
                    } else {
                        send(exchange, 404, "text/plain", "Not Found");
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            send(exchange, 500, "text/plain", "Internal Server Error");
        }
    }

    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    static int intParam(Map<String, String> query, String name, int def) {
        try {
            return Integer.parseInt(query.get(name));
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String json(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String summary(Page page) {
        String text = page.text.replaceAll("\\s+", " ").trim();
        return text.substring(0, Math.min(60, text.length()));
    }

    /** Search page: p query, b first position (1-based), n hits per page. */
    static String searchPage(Map<String, String> query) {
        String q = query.getOrDefault("p", "");
        List<Page> found = search(q);
        int first = Math.max(1, intParam(query, "b", 1));
        int count = Math.max(1, intParam(query, "n", 10));
        StringBuilder html = new StringBuilder("<html>\n<head>\n<title>" + xml(q) + " - 検索結果</title>\n</head>\n<body>\n");
        html.append("<div id=\"WS2m\">\n");
        for (Page page : found.subList(Math.min(first - 1, found.size()), Math.min(first - 1 + count, found.size()))) {
            html.append("<div class=\"w\"><h3><a href=\"").append(page.url()).append("\">").append(xml(page.title))
                    .append("</a></h3><div class=\"a\">").append(xml(summary(page))).append("</div></div>\n");
        }
        return html.append("</div>\n</body>\n</html>\n").toString();
    }

    /** Web search API: query, start (1-based), results. */
    static String webSearch(Map<String, String> query) {
        List<Page> found = search(query.getOrDefault("query", ""));
        int first = Math.max(1, intParam(query, "start", 1));
        int count = Math.max(1, intParam(query, "results", 10));
        List<Page> hits = found.subList(Math.min(first - 1, found.size()), Math.min(first - 1 + count, found.size()));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ResultSet totalResultsAvailable=\""
                + found.size() + "\" totalResultsReturned=\"" + hits.size() + "\" firstResultPosition=\"" + first + "\">\n");
        for (Page page : hits) {
            xml.append("<Result><Title>").append(xml(page.title)).append("</Title><Summary>").append(xml(summary(page)))
                    .append("</Summary><Url>").append(page.url()).append("</Url></Result>\n");
        }
        return xml.append("</ResultSet>\n").toString();
    }

    static List<String> words(String q) {
        return List.of(q.trim().split("[\\s\u3000]+"));
    }

    /** Related-word API: META keywords that stand beside the query on the pages it finds. */
    static String relatedWords(Map<String, String> query) {
        String q = query.getOrDefault("query", "");
        List<String> related = keywordsOf(search(q), words(q));
        related = related.subList(0, Math.min(related.size(), Math.max(1, intParam(query, "results", 10))));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ResultSet totalResultsAvailable=\""
                + related.size() + "\" totalResultsReturned=\"" + related.size() + "\">\n");
        for (String word : related) {
            xml.append("<Result>").append(xml(word)).append("</Result>\n");
        }
        return xml.append("</ResultSet>\n").toString();
    }

    /** Google suggest: the query followed by each word found beside it. */
    static String googleSuggest(Map<String, String> query) {
        String q = query.getOrDefault("q", "").trim();
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><toplevel>");
        for (String word : keywordsOf(search(q), words(q))) {
            xml.append("<CompleteSuggestion><suggestion data=\"").append(xml(q + " " + word)).append("\"/></CompleteSuggestion>");
        }
        return xml.append("</toplevel>").toString();
    }

    /** Yahoo suggest: titles of the pages found (up to " - ") that hold the query. */
    static String yahooSuggest(Map<String, String> query) {
        String q = query.getOrDefault("p", "").trim();
        List<String> titles = new ArrayList<>();
        for (Page page : search(q)) {
            String title = page.title.replaceFirst(" - .*$", "");
            if (title.contains(q) && !titles.contains(title)) {
                titles.add(title);
            }
        }
        return "[" + json(q) + ",[" + titles.stream().map(WebStub::json).collect(Collectors.joining(",")) + "]]";
    }

    /** Hatena similar words: the other META keywords of the pages that carry any given word. */
    static String similarWords(String request) {
        List<String> given = new ArrayList<>();
        Matcher m = XMLRPC_STRING.matcher(request);
        while (m.find()) {
            given.add(m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&").trim());
        }
        List<Page> carrying = pages.values().stream()
                .filter(p -> p.keywords.stream().anyMatch(given::contains)).collect(Collectors.toList());
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<methodResponse><params><param><value><struct>"
                + "<member><name>wordlist</name><value><array><data>");
        for (String word : keywordsOf(carrying, given)) {
            xml.append("<value><struct><member><name>word</name><value><string>").append(xml(word))
                    .append("</string></value></member></struct></value>");
        }
        return xml.append("</data></array></value></member></struct></value></param></params></methodResponse>\n").toString();
    }

    /** Toolbar PageRank 0-10 of a sample page; 404 off the sample web. */
    static void toolbarRank(HttpExchange exchange, Map<String, String> query) throws IOException {
        String q = query.getOrDefault("q", "");
        Page page = pages.get(canonical(q.replaceFirst("^info:", "")));
        if (page == null) {
            send(exchange, 404, "text/plain", "Not Found");
        } else {
            send(exchange, 200, "text/plain", "Rank_1:1:" + scale(page.pageRank, minRank(), maxRank(), 0, 10) + "\n");
        }
    }

    // ------------------------------------------------------------------ link API

    /** Signed with the access ID and secret key of tool.properties, and not yet expired. */
    static boolean signed(Map<String, String> query) throws Exception {
        String id = query.get("AccessID");
        String expires = query.get("Expires");
        String signature = query.get("Signature");
        if (id == null || expires == null || signature == null
                || !id.equals(settings.getProperty("PRINETEC_ACCESS_ID", "").trim())
                || Long.parseLong(expires) < System.currentTimeMillis() / 1000) {
            return false;
        }
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(settings.getProperty("PRINETEC_SECRET_KEY", "").trim().getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        byte[] expected = mac.doFinal((id + "\n" + expires).getBytes(StandardCharsets.UTF_8));
        return MessageDigest.isEqual(expected, Base64.getDecoder().decode(signature));
    }

    static void linkApi(HttpExchange exchange, String path, Map<String, String> query) throws Exception {
        if (!signed(query)) {
            send(exchange, 401, "application/json", "{\"status\":\"401\",\"error_message\":\"Permission denied\"}");
            return;
        }
        String rest = path.replaceFirst("^/linkscape/[a-z-]+/", "");
        String target = canonical(URLDecoder.decode(rest, StandardCharsets.UTF_8));
        if (path.startsWith("/linkscape/url-metrics/")) {
            send(exchange, 200, "application/json", urlMetrics(target, Long.parseLong(query.getOrDefault("Cols", "255"))));
        } else if (path.startsWith("/linkscape/links/")) {
            send(exchange, 200, "application/json", links(target, query));
        } else {
            send(exchange, 404, "text/plain", "Not Found");
        }
    }

    /** Metrics of one URL from the sample web's link graph; only the fields that Cols asks for. */
    static String urlMetrics(String target, long cols) {
        Page page = pages.get(target);
        String host = target.replaceFirst("/.*$", "");
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("ut", page == null ? "" : page.title);
        values.put("uu", target);
        long uid = 0;
        long ueid = 0;
        long pid = 0;
        for (Page from : pages.values()) {
            for (String link : from.links) {
                uid += link.equals(target) ? 1 : 0;
                ueid += link.equals(target) && !from.host.equals(host) ? 1 : 0;
                pid += link.startsWith(host + "/") ? 1 : 0;
            }
        }
        values.put("uid", uid);
        values.put("ueid", ueid);
        values.put("pid", pid);
        values.put("pp", pages.values().stream().filter(p -> p.host.equals(host)).count());
        values.put("upa", page == null ? 1 : pageAuthority(page));
        values.put("pda", domainAuthority(host));
        List<String> fields = new ArrayList<>();
        for (int bit = 0; bit < COLS.length; bit++) {
            if ((cols & (1L << bit)) != 0) {
                Object value = values.get(COLS[bit]);
                fields.add(json(COLS[bit]) + ":" + (value instanceof String ? json((String) value) : value));
            }
        }
        return "{" + String.join(",", fields) + "}";
    }

    /** Pages linking to the target, internal (same host) or external, sorted, offset and limited. */
    static String links(String target, Map<String, String> query) {
        String host = target.replaceFirst("/.*$", "");
        String filter = query.getOrDefault("Filter", "external");
        List<Page> sources = pages.values().stream()
                .filter(p -> p.links.contains(target))
                .filter(p -> filter.contains("internal") && p.host.equals(host) || filter.contains("external") && !p.host.equals(host))
                .sorted(Comparator.comparing((Page p) -> -p.pageRank))
                .collect(Collectors.toList());
        int offset = Math.max(0, intParam(query, "Offset", 0));
        int limit = Math.max(0, intParam(query, "Limit", 25));
        return sources.stream().skip(offset).limit(limit)
                .map(p -> "{\"uu\":" + json(p.pure()) + "}").collect(Collectors.joining(",", "[", "]"));
    }

    // ------------------------------------------------------------------ WHOIS

    /** The record of the domain the queried name ends with, else "No match!!". */
    static void answerWhois(Socket socket) {
        try (socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String name = in.readLine();
            name = name == null ? "" : name.trim().toLowerCase();
            String answer = "No match!!\r\n";
            try (Stream<Path> records = Files.list(base.resolve("whois"))) {
                for (Path record : records.collect(Collectors.toList())) {
                    String domain = record.getFileName().toString();
                    if (name.equals(domain) || name.endsWith("." + domain)) {
                        answer = Files.readString(record);
                    }
                }
            }
            OutputStream out = socket.getOutputStream();
            out.write(answer.getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
