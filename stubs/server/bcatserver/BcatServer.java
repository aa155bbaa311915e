// Stands in for the app's remote servers: accounts with WeChat login, devices per account, news,
// voice themes, activation codes, the file store, and the device registry. State is in memory.
package bcatserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BcatServer {

    private static final byte[] PNG = Base64.getDecoder().decode(
        "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEUlEQVR42mP4v4UbjhiI4wAA5FIb4XqNJQAAAAAASUVORK5CYII=");

    private final File dataDir;
    private final Gson gson = new Gson();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, List<Device>> devices = new HashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Set<String> activationCodes = new HashSet<>();
    private final List<Map<String, String>> registry = new ArrayList<>();
    private JsonArray news;
    private JsonArray productLines;
    private int nextUserId = 1;
    private int nextSn = 1;
    private int nextUpload = 1;
    private volatile boolean failing;
    private String host;
    private HttpServer http;
    private ExecutorService pool;

    static class User {
        int id;
        String wechatId;
        String nickName;
        String phoneNumber = "";
        String iconUrl;
    }

    static class Device {
        String sn;
        String description;
        String nickname;
    }

    public BcatServer() {
        this(new File("stubs/server/data"));
    }

    public BcatServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Starts on the port (0 = a free one) and returns the base URL, e.g. http://127.0.0.1:7901/ */
    public synchronized String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        host = "127.0.0.1:" + http.getAddress().getPort();
        loadData();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "bcat-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        return "http://" + host + "/";
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
    }

    /** Test hook: makes one activation code valid. */
    public synchronized void acceptActivationCode(String code) {
        activationCodes.add(code);
    }

    /** Test hook: while set, every request answers HTTP 500. */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    /** The device registry uploads so far (product, address, s, mac). */
    public synchronized List<Map<String, String>> getRegistryUploads() {
        return new ArrayList<>(registry);
    }

    private void loadData() throws IOException {
        String newsText = read("news.json");
        String voiceText = read("voice.json");
        Matcher m = Pattern.compile("\\$\\{host}/files/([\\w.-]+)").matcher(newsText + voiceText);
        while (m.find()) {
            files.put(m.group(1), placeholder(m.group(1)));
        }
        files.put("avatar.png", PNG);
        news = new JsonParser().parse(newsText.replace("${host}", host)).getAsJsonArray();
        for (JsonElement e : news) {
            JsonObject o = e.getAsJsonObject();
            String url = o.get("url").getAsString();
            files.put(url.substring(url.lastIndexOf('/') + 1), ("<html><body><h1>" + o.get("title").getAsString()
                + "</h1><p>" + o.get("description").getAsString() + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
        }
        productLines = new JsonParser().parse(voiceText.replace("${host}", host)).getAsJsonArray();
        for (JsonElement line : productLines) {
            for (JsonElement item : line.getAsJsonObject().getAsJsonArray("items")) {
                // The purchase check: no theme is owned by anyone.
                item.getAsJsonObject().getAsJsonObject("theme").addProperty("ifOwnByUser", false);
            }
        }
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (failing) {
                send(ex, 500, "application/json", gson.toJson(answer(false, "server failure", null)));
                return;
            }
            if (path.startsWith("/files/")) {
                byte[] b = files.get(path.substring(7));
                if (b == null) {
                    send(ex, 404, "text/plain", "not found");
                } else {
                    send(ex, 200, contentType(path), b);
                }
                return;
            }
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> parts = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            } else if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), p, parts);
            }
            Object answer;
            synchronized (this) {
                answer = route(path, p, parts);
            }
            if (answer == null) {
                send(ex, 404, "application/json", gson.toJson(answer(false, "no such call", null)));
            } else {
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "application/json", gson.toJson(answer(false, e.toString(), null)));
        } finally {
            ex.close();
        }
    }

    private Object route(String path, Map<String, String> p, Map<String, byte[]> parts) {
        switch (path) {
            case "/user/wechatLogin":
                return login(p.get("code"));
            case "/user/changeName":
                return changeUser(p, "nickName");
            case "/user/changePhone":
                return changeUser(p, "phoneNumber");
            case "/user/changeIcon":
                return changeUser(p, "iconUrl");
            case "/file/upload": {
                byte[] file = parts.get("file");
                if (file == null) {
                    return answer(false, "no file", null);
                }
                String name = "up" + nextUpload++ + "_" + p.get("file").replaceAll("[^\\w.-]", "_");
                files.put(name, file);
                return answer(true, null, host + "/files/" + name);
            }
            case "/device/list": {
                String wechatId = p.get("wechatId");
                if (empty(wechatId)) {
                    return answer(false, "no account", null);
                }
                Map<String, Object> obj = new HashMap<>();
                obj.put("devices", devices.computeIfAbsent(wechatId, k -> new ArrayList<>()));
                return answer(true, null, obj);
            }
            case "/device/add": {
                if (empty(p.get("wechatId")) || empty(p.get("description"))) {
                    return answer(false, "bad device", null);
                }
                Device d = new Device();
                d.sn = String.format("BC%06d", nextSn++);
                d.description = p.get("description");
                devices.computeIfAbsent(p.get("wechatId"), k -> new ArrayList<>()).add(d);
                return answer(true, null, null);
            }
            case "/device/rename": {
                Device d = device(p.get("wechatId"), p.get("sn"));
                if (d == null || empty(p.get("nickname"))) {
                    return answer(false, "no such device", null);
                }
                d.nickname = p.get("nickname");
                return answer(true, null, null);
            }
            case "/device/delete": {
                Device d = device(p.get("wechatId"), p.get("sn"));
                if (d == null) {
                    return answer(false, "no such device", null);
                }
                devices.get(p.get("wechatId")).remove(d);
                return answer(true, null, null);
            }
            case "/news/list":
                return answer(true, null, news);
            case "/voice/titles": {
                JsonArray titles = new JsonArray();
                for (JsonElement line : productLines) {
                    JsonObject t = new JsonObject();
                    t.add("productLine", line.getAsJsonObject().get("productLine"));
                    titles.add(t);
                }
                return answer(true, null, titles);
            }
            case "/voice/themes":
                for (JsonElement line : productLines) {
                    if (line.getAsJsonObject().get("productLine").getAsString().equals(p.get("productLine"))) {
                        return answer(true, null, line.getAsJsonObject().get("items"));
                    }
                }
                return answer(false, "no such product line", null);
            case "/voice/activate":
                // Every activation code is refused unless a test made it valid.
                if (!empty(p.get("code")) && activationCodes.contains(p.get("code"))) {
                    return answer(true, null, null);
                }
                return answer(false, "invalid activation code", null);
            case "/registry/upload":
                if (empty(p.get("mac"))) {
                    return answer(false, "no mac", null);
                }
                registry.add(new LinkedHashMap<>(p));
                return answer(true, null, null);
            default:
                return null;
        }
    }

    /** The code's part before '-' names the WeChat identity; an empty code or one starting "invalid" is refused. */
    private Object login(String code) {
        String identity = code == null ? "" : code.split("-", 2)[0];
        if (identity.isEmpty() || code.startsWith("invalid")) {
            return answer(false, "invalid code", null);
        }
        User u = users.get(identity);
        if (u == null) {
            u = new User();
            u.id = nextUserId++;
            u.wechatId = identity;
            u.nickName = identity;
            u.iconUrl = host + "/files/avatar.png";
            users.put(identity, u);
        }
        return answer(true, null, u);
    }

    private Object changeUser(Map<String, String> p, String key) {
        String value = p.get(key);
        for (User u : users.values()) {
            if (String.valueOf(u.id).equals(p.get("userId")) && !empty(value)) {
                if (key.equals("nickName")) {
                    u.nickName = value;
                } else if (key.equals("phoneNumber")) {
                    u.phoneNumber = value;
                } else {
                    u.iconUrl = value;
                }
                return answer(true, null, null);
            }
        }
        return answer(false, "no such user", null);
    }

    private Device device(String wechatId, String sn) {
        for (Device d : devices.getOrDefault(wechatId, new ArrayList<>())) {
            if (d.sn.equals(sn)) {
                return d;
            }
        }
        return null;
    }

    private static Map<String, Object> answer(boolean success, String msg, Object obj) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", success);
        m.put("msg", msg);
        m.put("obj", obj);
        return m;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** Placeholder content by extension: a picture, a short tone, a zip of one tone, or (theme package) raw tone bytes. */
    private static byte[] placeholder(String name) throws IOException {
        String ext = name.substring(name.lastIndexOf('.') + 1);
        int freq = 300 + Math.floorMod(name.hashCode(), 8) * 100;
        if (ext.equals("png")) {
            return PNG;
        } else if (ext.equals("zip")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry(name.replace(".zip", ".wav")));
                zip.write(wav(freq));
            }
            return out.toByteArray();
        }
        return wav(freq);
    }

    /** A quarter second of a sine tone, 8 kHz 8-bit mono. */
    private static byte[] wav(int freq) {
        int rate = 8000;
        int n = rate / 4;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
            .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1)
            .putShort((short) 8).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        for (int i = 0; i < n; i++) {
            b.put((byte) (128 + 60 * Math.sin(2 * Math.PI * freq * i / rate)));
        }
        return b.array();
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) {
            return "image/png";
        } else if (path.endsWith(".wav")) {
            return "audio/wav";
        } else if (path.endsWith(".zip")) {
            return "application/zip";
        } else if (path.endsWith(".html")) {
            return "text/html; charset=utf-8";
        }
        return "application/octet-stream";
    }

    private static void parseForm(String text, Map<String, String> p) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            try {
                p.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Text parts go to p; a file part puts its file name in p and its bytes in parts. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> parts) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0 && pos + delim.length + 1 < body.length && body[pos + delim.length] != '-') {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headerEnd < 0) {
                return;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = attr(headers, "name");
            String filename = attr(headers, "filename");
            if (filename != null) {
                p.put(name, filename);
                parts.put(name, content);
            } else {
                p.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** args: [port (default 7901)] [data folder (default stubs/server/data)] */
    public static void main(String[] args) throws Exception {
        BcatServer server = new BcatServer(new File(args.length > 1 ? args[1] : "stubs/server/data"));
        System.out.println("Server stand-in at " + server.start(args.length > 0 ? Integer.parseInt(args[0]) : 7901));
        Thread.currentThread().join();
    }
}
