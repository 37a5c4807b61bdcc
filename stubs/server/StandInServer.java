// 代替伺服器：代替 App 所連的筆記站、登入檢查、後端 (backend2) 與遠端設定，依資料檔與請求內容回覆
// 執行: java stubs/server/StandInServer.java [port] [datafile]   (port 0 或省略 = 任一空閒埠)
// 遠端設定值可在啟動時以 -Dconfig.<key>=<value> 覆寫 (放在檔名之前)，例如 -Dconfig.appStatus=maintain

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    record Note(long id, int blogId, Set<Long> tags, int price, long createTime, int viewCount,
                String author, String title, String body) {
        String image() { return "/cmstatic/notes/" + id + "_200.jpg"; }
    }

    static final List<Note> notes = new ArrayList<>(); // 由新到舊 (id 由大到小)
    static final Map<String, String> config = new LinkedHashMap<>();
    static final Map<String, byte[]> images = new ConcurrentHashMap<>(); // 路徑(小寫) -> 圖片
    static final Map<String, String> aaids = new ConcurrentHashMap<>();
    static final Map<String, String> nicknames = new ConcurrentHashMap<>();
    static final Map<String, String> tokens = new ConcurrentHashMap<>();
    static final Map<String, Integer> counts = new ConcurrentHashMap<>();
    static final AtomicInteger uploads = new AtomicInteger();

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        load(Path.of(args.length > 1 ? args[1] : "stubs/server/notes.tsv"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StandInServer::handle);
        server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("listening on http://127.0.0.1:" + server.getAddress().getPort());
        System.out.flush();
    }

    /** 讀資料檔: config 與 note 兩種列；建立時間以啟動時刻往前推 */
    static void load(Path file) throws IOException {
        long now = System.currentTimeMillis() / 1000;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\t", -1);
            if (f[0].equals("config")) {
                config.put(f[1], f.length > 2 ? f[2] : "");
            } else if (f[0].equals("note")) {
                Set<Long> tags = new HashSet<>();
                for (String t : f[3].split(",")) if (!t.isBlank()) tags.add(Long.parseLong(t.trim()));
                notes.add(new Note(Long.parseLong(f[1]), Integer.parseInt(f[2]), tags, Integer.parseInt(f[4]),
                        now - Long.parseLong(f[5]) * 3600, Integer.parseInt(f[6]), f[7], f[8], f[9]));
            }
        }
        notes.sort((a, b) -> Long.compare(b.id, a.id));
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().toLowerCase(Locale.ROOT);
            String method = ex.getRequestMethod();
            byte[] body = ex.getRequestBody().readAllBytes();
            System.err.println(method + " " + ex.getRequestURI());
            switch (path) {
                case "/notes/ashx/chipkapi.ashx" -> getNotes(ex, parseForm(body));
                case "/notesservice/notes/getnotesbytags" -> getNotesByTags(ex, new String(body, StandardCharsets.UTF_8));
                case "/notesservice/rss/populornotes" -> rss(ex);
                case "/notes/onlynotecontent.aspx" -> noteHtml(ex, parseForm(
                        Objects.toString(ex.getRequestURI().getRawQuery(), "").getBytes(StandardCharsets.UTF_8)));
                case "/mobileservice/ashx/logincheck/logincheck.ashx" -> loginCheck(ex, body);
                case "/remoteconfig" -> remoteConfig(ex);
                case "/common/accesstoken", "/notification/arrivecount", "/notification/clickcount",
                        "/notification/guesttoken", "/notification/membertoken" -> backend(ex, path, new String(body, StandardCharsets.UTF_8));
                default -> {
                    if (method.equals("GET") && path.startsWith("/cmstatic/")) send(ex, 200, "image/jpeg", image(path));
                    else if (method.equals("GET") && images.containsKey(path)) send(ex, 200, "image/jpeg", images.get(path));
                    else send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            System.err.println("  " + e);
            send(ex, 400, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- 筆記列表 ----

    /** action=GetNotes: 該 blogid 中 id < noteid、fetchday 天內的筆記，由新到舊最多 fetchsize 篇 (時間以秒計) */
    static void getNotes(HttpExchange ex, Map<String, String> form) throws IOException {
        if (!"GetNotes".equalsIgnoreCase(form.get("action"))) {
            json(ex, 400, "{\"Notes\":[]}");
            return;
        }
        long noteId = Long.parseLong(form.getOrDefault("noteid", String.valueOf(Long.MAX_VALUE)));
        int size = Integer.parseInt(form.getOrDefault("fetchsize", "20"));
        long since = System.currentTimeMillis() / 1000 - Long.parseLong(form.getOrDefault("fetchday", "7")) * 86400;
        int blogId = Integer.parseInt(form.getOrDefault("blogid", "0"));
        List<Note> page = notes.stream()
                .filter(n -> n.blogId == blogId && n.id < noteId && n.createTime >= since)
                .limit(size).toList();
        json(ex, 200, notesJson(page, 1));
    }

    /** JSON 主體 {AppId,Guid,AuthToken,TagIds,BaseNoteId,FetchSize}: 含任一標籤、id < BaseNoteId (0 = 從最新) 的筆記 (時間以毫秒計) */
    static void getNotesByTags(HttpExchange ex, String body) throws IOException {
        Set<Long> tags = new HashSet<>();
        Matcher m = Pattern.compile("\"TagIds\"\\s*:\\s*\\[([^\\]]*)]").matcher(body);
        if (m.find()) for (String t : m.group(1).split(",")) if (!t.isBlank()) tags.add(Long.parseLong(t.trim()));
        long base = jsonLong(body, "BaseNoteId", 0);
        long below = base == 0 ? Long.MAX_VALUE : base;
        long size = jsonLong(body, "FetchSize", 0);
        List<Note> page = notes.stream()
                .filter(n -> n.id < below && n.tags.stream().anyMatch(tags::contains))
                .limit(size <= 0 ? 20 : size).toList();
        json(ex, 200, notesJson(page, 1000));
    }

    static String notesJson(List<Note> page, long unit) {
        long now = System.currentTimeMillis() / 1000;
        StringJoiner list = new StringJoiner(",", "{\"Notes\":[", "]}");
        for (Note n : page) {
            list.add("{\"NoteId\":" + n.id + ",\"Title\":" + q(n.title) + ",\"Image\":" + q(n.image())
                    + ",\"CreateTime\":" + n.createTime * unit + ",\"ViewCount\":" + n.viewCount
                    + ",\"Price\":" + n.price + ",\"CoAuthorName\":" + q(n.author) + ",\"CurrentTime\":" + now * unit + "}");
        }
        return list.toString();
    }

    /** 熱門筆記 RSS: 瀏覽數最高的五篇免費筆記 */
    static void rss(HttpExchange ex) throws IOException {
        SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<rss version=\"2.0\"><channel>"
                + "<title>熱門筆記</title><link>https://www.notes-portal.example/notes/</link><description>熱門筆記</description>\n");
        notes.stream().filter(n -> n.price == 0).sorted((a, b) -> b.viewCount - a.viewCount).limit(5).forEach(n ->
                sb.append("<item><title>").append(esc(n.title)).append("</title>")
                        .append("<link>https://www.notes-portal.example/notes/onlynotecontent.aspx?nid=").append(n.id).append("</link>")
                        .append("<guid isPermaLink=\"false\">").append(n.id).append("</guid>")
                        .append("<image>https://static.newsapp.example/cmstatic/notes/").append(n.id).append("_M.jpg</image>")
                        .append("<author>").append(esc(n.author)).append("</author>")
                        .append("<pubDate>").append(rfc822.format(new Date(n.createTime * 1000))).append("</pubDate>")
                        .append("<description>").append(esc(Arrays.stream(n.body.split("\\|")).filter(b -> !b.matches("[#!].*")).findFirst().orElse(""))).append("</description></item>\n"));
        send(ex, 200, "application/rss+xml; charset=utf-8", sb.append("</channel></rss>\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- 筆記內文 ----

    /** 依 nid 組出筆記的 HTML: <h1> 標題、<ul> 瀏覽數與作者、首圖、內文各段 */
    static void noteHtml(HttpExchange ex, Map<String, String> query) throws IOException {
        String nid = query.getOrDefault("nid", "");
        Note note = notes.stream().filter(n -> String.valueOf(n.id).equals(nid)).findFirst().orElse(null);
        if (note == null) {
            send(ex, 404, "text/html; charset=utf-8", "<html><body><p>找不到筆記</p></body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StringBuilder sb = new StringBuilder("<!DOCTYPE html>\n<html>\n<head><meta charset=\"utf-8\"><title>")
                .append(esc(note.title)).append("</title></head>\n<body>\n<h1>").append(esc(note.title)).append("</h1>\n")
                .append("<ul><li>瀏覽 ").append(note.viewCount).append("</li> <li>").append(esc(note.author)).append("</li> <li>")
                .append(new SimpleDateFormat("yyyy/MM/dd").format(new Date(note.createTime * 1000))).append("</li></ul>\n")
                .append("<p><img src=\"/cmstatic/notes/").append(note.id).append(".jpg\"></p>\n");
        int img = 1;
        for (String block : note.body.split("\\|")) {
            String[] b = block.split(" ", 2);
            String arg = b.length > 1 ? b[1] : "";
            switch (b[0]) {
                case "##", "###", "####" -> {
                    String h = "h" + b[0].length();
                    sb.append('<').append(h).append('>').append(inline(arg)).append("</").append(h).append('>');
                }
                case "!img" -> sb.append("<p><img src=\"/cmstatic/notes/").append(note.id).append('_').append(++img).append(".jpg\"></p>");
                case "!imglink" -> sb.append("<p><a href=\"").append(esc(arg)).append("\"><img src=\"/cmstatic/notes/")
                        .append(note.id).append('_').append(++img).append(".jpg\"></a></p>");
                case "!youtube" -> sb.append("<p><iframe src=\"https://www.youtube.com/embed/").append(esc(arg))
                        .append("\" width=\"560\" height=\"315\"></iframe></p>");
                case "!table" -> {
                    sb.append("<table border=\"1\" cellspacing=\"0\"><tbody>");
                    for (String row : arg.split(";")) {
                        sb.append("<tr>");
                        for (String cell : row.split(",")) sb.append("<td style=\"padding:4px\">").append(esc(cell)).append("</td>");
                        sb.append("</tr>");
                    }
                    sb.append("</tbody></table>");
                }
                default -> sb.append("<p>").append(inline(block)).append("</p>");
            }
            sb.append('\n');
        }
        send(ex, 200, "text/html; charset=utf-8", sb.append("</body>\n</html>\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** 段內標記: [文字](網址) 成連結, **文字** 成粗體 */
    static String inline(String text) {
        return esc(text).replaceAll("\\[([^\\]]+)]\\(([^)]+)\\)", "<a href=\"$2\">$1</a>")
                .replaceAll("\\*\\*([^*]+)\\*\\*", "<strong>$1</strong>");
    }

    /** /cmstatic/ 下的任一路徑: 依路徑產生一張固定顏色的圖 */
    static byte[] image(String path) throws IOException {
        byte[] cached = images.get(path);
        if (cached != null) return cached;
        boolean thumb = path.contains("_200");
        BufferedImage img = new BufferedImage(thumb ? 200 : 640, thumb ? 150 : 360, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(Color.WHITE);
        g.fillOval(img.getWidth() / 3, img.getHeight() / 4, img.getWidth() / 3, img.getHeight() / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        images.put(path, out.toByteArray());
        return out.toByteArray();
    }

    // ---- 登入檢查 (會員) ----

    static void loginCheck(HttpExchange ex, byte[] body) throws IOException {
        String type = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
        Map<String, String> form = new HashMap<>();
        byte[] file = null;
        if (type.startsWith("multipart/form-data")) {
            // 簡易 multipart 解析：以 ISO-8859-1 一對一對應位元組
            String raw = new String(body, StandardCharsets.ISO_8859_1);
            String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            for (String part : raw.split(Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
                if (!name.find()) continue;
                String value = part.substring(split + 4, part.length() - 2); // 去掉結尾的 \r\n
                if (part.substring(0, split).contains("filename=")) file = value.getBytes(StandardCharsets.ISO_8859_1);
                else form.put(name.group(1).toLowerCase(Locale.ROOT), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        } else {
            parseForm(body).forEach((k, v) -> form.put(k.toLowerCase(Locale.ROOT), v));
        }
        String guid = form.getOrDefault("guid", "");
        switch (form.getOrDefault("action", "").toLowerCase(Locale.ROOT)) {
            case "adddeviceidentification" -> {
                String aaid = form.getOrDefault("aaid", "");
                if (!aaid.isBlank()) aaids.put(aaid, new Date().toString());
                System.err.println("  aaid " + aaid + "，共 " + aaids.size() + " 個");
                json(ex, 200, "{\"IsSuccess\":" + !aaid.isBlank() + "}");
            }
            case "changenickname" -> {
                String nickname = form.getOrDefault("nickname", "").trim();
                boolean ok = !guid.isBlank() && !nickname.isEmpty() && nickname.length() <= 10 && !nickname.contains("\n");
                if (ok) nicknames.put(guid, nickname);
                json(ex, 200, "{\"IsSuccess\":" + ok + ",\"NickName\":" + q(ok ? nickname : nicknames.getOrDefault(guid, "")) + "}");
            }
            case "changeuserimage" -> {
                if (guid.isBlank() || file == null || file.length == 0) {
                    json(ex, 200, "{\"IsSuccess\":false,\"NewImagePath\":\"\"}");
                    return;
                }
                String path = "/memberimage/" + guid.toLowerCase(Locale.ROOT) + "_" + uploads.incrementAndGet() + ".jpg";
                images.put(path, file);
                String host = Objects.toString(ex.getRequestHeaders().getFirst("Host"), "127.0.0.1");
                json(ex, 200, "{\"IsSuccess\":true,\"NewImagePath\":" + q("http://" + host + path) + "}");
            }
            default -> json(ex, 400, "{\"IsSuccess\":false}");
        }
    }

    // ---- 後端 (backend2): JSON 主體，回應 {"IsSuccess":true} 等，失敗為 {"Error":{"Code":..,"Message":..}} ----

    static void backend(HttpExchange ex, String path, String body) throws IOException {
        String bearer = Objects.toString(ex.getRequestHeaders().getFirst("Authorization"), "").replaceFirst("^Bearer\\s*", "");
        String guid = jsonStr(body, "Guid"), token = jsonStr(body, "Token");
        boolean member = path.equals("/common/accesstoken") || path.equals("/notification/membertoken");
        if (member && (bearer.isBlank() || guid.isBlank())) {
            json(ex, 401, "{\"Error\":{\"Code\":401,\"Message\":\"需要會員 Guid 與 Authorization\"}}");
        } else if (path.equals("/common/accesstoken")) {
            json(ex, 200, "{\"AccessToken\":" + q(UUID.randomUUID().toString().replace("-", "")) + "}");
        } else if (token.isBlank()) {
            json(ex, 400, "{\"Error\":{\"Code\":400,\"Message\":\"缺少 Token\"}}");
        } else {
            if (path.endsWith("count")) {
                String key = path + " Sn=" + jsonLong(body, "Sn", 0);
                System.err.println("  " + key + " 第 " + counts.merge(key, 1, Integer::sum) + " 次");
            } else {
                tokens.put(token, member ? "member " + guid : "guest");
                System.err.println("  token " + token + " -> " + tokens.get(token));
            }
            json(ex, 200, "{\"IsSuccess\":true}");
        }
    }

    // ---- 遠端設定 ----

    /** 資料檔的設定值，再以 -Dconfig.<key>=<value> 覆寫 */
    static void remoteConfig(HttpExchange ex) throws IOException {
        Map<String, String> values = new LinkedHashMap<>(config);
        System.getProperties().stringPropertyNames().stream().filter(k -> k.startsWith("config."))
                .forEach(k -> values.put(k.substring(7), System.getProperty(k)));
        StringJoiner sj = new StringJoiner(",", "{", "}");
        values.forEach((k, v) -> sj.add(q(k) + ":" + q(v)));
        json(ex, 200, sj.toString());
    }

    // ---- 工具 ----

    static Map<String, String> parseForm(byte[] body) {
        Map<String, String> map = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            map.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    static long jsonLong(String body, String key, long def) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(-?\\d+)").matcher(body);
        return m.find() ? Long.parseLong(m.group(1)) : def;
    }

    static String jsonStr(String body, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(body);
        return m.find() ? m.group(1) : "";
    }

    static String q(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void json(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
