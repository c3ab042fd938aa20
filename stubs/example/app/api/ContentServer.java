// Stand-in for the app's content API server (api.app.example) and its tracking endpoint.
package example.app.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Answers every ApiService endpoint from the JSON files in its data dir (stubs/content), filtering
 * list items by the request body's fields and paging them by "page"/"pageSize". "{base}" in the
 * data becomes this server's URL. Files under /files/ are served from the data dir's files/ or
 * made from their names: PNG placeholders, template zips (image and face-key .txt, or the sample
 * .mp4 for /files/video/). Tracking posts to /api/track/v1 are recorded in {@link #tracks}.
 */
public class ContentServer {

    public static final String TRACK_PATH = "/api/track/v1";
    /** Body fields every request carries; they never filter. */
    public static final List<String> COMMON = Arrays.asList("uid", "mediaKey", "channel", "clientType",
            "pkgname", "version_code", "page", "pageSize");

    public static final String[][] LISTS = {
            {"/mc/api/template/pictures/v1", "pictures.json"},
            {"/mc/api/template/picture-categories/v1", "picture-categories.json"},
            {"/mc/api/template/videos/v1", "videos.json"},
            {"/mc/api/template/video-categories/v1", "video-categories.json"},
            {"/mc/api/wallpaper/wallpapers/v1", "wallpapers.json"},
            {"/mc/api/wallpaper/wallpaper-categories/v1", "wallpaper-categories.json"},
    };

    public final File dataDir = new File("stubs/content");
    public final List<Map<String, String>> tracks = Collections.synchronizedList(new ArrayList<>());
    public HttpServer server;
    public ExecutorService executor;

    /** Starts on 127.0.0.1; port 0 takes a free port. */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(6);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String trackUrl() {
        return baseUrl() + TRACK_PATH;
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            byte[] in = readAll(exchange.getRequestBody());
            if (path.startsWith("/files/")) {
                byte[] file = file(path.substring("/files/".length()));
                send(exchange, file == null ? 404 : 200, contentType(path), file == null ? new byte[0] : file);
                return;
            }
            JsonObject body = in.length == 0 ? new JsonObject()
                    : JsonParser.parseString(new String(in, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonElement data = answer(path, body);
            JsonObject reply = new JsonObject();
            reply.addProperty("code", data == null ? 404 : 0);
            reply.addProperty("msg", data == null ? "not found" : "success");
            if (data != null) {
                reply.add("data", data);
            }
            send(exchange, data == null ? 404 : 200, "application/json;charset=utf-8",
                    reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The "data" of the reply to an endpoint, or null for an unknown path. */
    public JsonElement answer(String path, JsonObject body) throws IOException {
        for (String[] list : LISTS) {
            if (list[0].equals(path)) {
                return listOf(filter(json(list[1]).getAsJsonArray(), body), body);
            }
        }
        switch (path) {
            case "/mc/api/home/v1":
                return json("home.json");
            case "/mc/api/ad-config/v1":
                return json("ad-config.json");
            case TRACK_PATH:
                Map<String, String> track = new HashMap<>();
                for (Map.Entry<String, JsonElement> e : body.entrySet()) {
                    track.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
                }
                tracks.add(track);
                return new JsonObject();
        }
        if (!path.startsWith("/psy/api/tc/")) {
            return null;
        }
        JsonObject mind = json("mind.json").getAsJsonObject();
        JsonArray tests = mind.getAsJsonArray("tests");
        switch (path) {
            case "/psy/api/tc/home/v1":
                JsonObject home = new JsonObject();
                home.add("recommends", mind.get("recommends"));
                home.add("categories", mind.get("categories"));
                home.add("populars", flagged(tests, "popular"));
                home.add("qualities", flagged(tests, "quality"));
                return home;
            case "/psy/api/tc/category-list/v1":
                return listOf(filter(tests, body), body);
            case "/psy/api/tc/popular-list/v1":
                return listOf(filter(flagged(tests, "popular"), body), body);
            case "/psy/api/tc/more-list/v1":
                return listOf(filter(flagged(tests, "quality"), body), body);
        }
        return null;
    }

    /** Items whose fields match each non-common body field they carry. */
    public static JsonArray filter(JsonArray items, JsonObject body) {
        JsonArray out = new JsonArray();
        for (JsonElement item : items) {
            boolean keep = true;
            for (Map.Entry<String, JsonElement> e : body.entrySet()) {
                JsonElement value = item.getAsJsonObject().get(e.getKey());
                if (!COMMON.contains(e.getKey()) && value != null && !e.getValue().isJsonNull()
                        && !value.getAsString().equals(e.getValue().getAsString())) {
                    keep = false;
                }
            }
            if (keep) {
                out.add(item);
            }
        }
        return out;
    }

    public static JsonArray flagged(JsonArray items, String flag) {
        JsonArray out = new JsonArray();
        for (JsonElement item : items) {
            JsonElement value = item.getAsJsonObject().get(flag);
            if (value != null && value.getAsInt() == 1) {
                out.add(item);
            }
        }
        return out;
    }

    /** {list: items}, cut to page "page" (from 1) of "pageSize" (20) when the body has a page. */
    public static JsonObject listOf(JsonArray items, JsonObject body) {
        JsonArray list = items;
        if (body.has("page")) {
            int size = body.has("pageSize") ? body.get("pageSize").getAsInt() : 20;
            int from = (body.get("page").getAsInt() - 1) * size;
            list = new JsonArray();
            for (int i = Math.max(from, 0); i < Math.min(from + size, items.size()); i++) {
                list.add(items.get(i));
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    public JsonElement json(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(text.replace("{base}", baseUrl()));
    }

    /** A file of the data dir's files/, or one made from the name; null for other names. */
    public byte[] file(String name) throws IOException {
        File stored = new File(new File(dataDir, "files"), name);
        if (stored.isFile()) {
            return Files.readAllBytes(stored.toPath());
        }
        String base = name.substring(name.lastIndexOf('/') + 1);
        String stem = base.contains(".") ? base.substring(0, base.lastIndexOf('.')) : base;
        if (base.endsWith(".png")) {
            return png(stem);
        }
        if (base.endsWith(".html")) {
            return ("<html><body><h1>" + stem + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
        }
        if (base.endsWith(".mp4")) {
            return Files.readAllBytes(new File(dataDir, "files/sample.mp4").toPath());
        }
        if (!base.endsWith(".zip")) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            if (name.startsWith("video/")) {
                entry(zip, stem + ".mp4", Files.readAllBytes(new File(dataDir, "files/sample.mp4").toPath()));
            } else {
                entry(zip, stem + ".png", png(stem));
                int[] box = faceBox(stem);
                entry(zip, stem + ".txt", (box[0] + "," + box[1] + "," + box[2] + "," + box[1] + ","
                        + box[2] + "," + box[3] + "," + box[0] + "," + box[3]).getBytes(StandardCharsets.UTF_8));
            }
        }
        return out.toByteArray();
    }

    public static void entry(ZipOutputStream zip, String name, byte[] bytes) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(bytes);
        zip.closeEntry();
    }

    /** Size from a "_WxH" suffix of the name, else 120x160. */
    public static int[] size(String stem) {
        Matcher m = Pattern.compile("_(\\d+)x(\\d+)$").matcher(stem);
        return m.find() ? new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))} : new int[]{120, 160};
    }

    /** The face region of the placeholder: left, top, right, bottom. */
    public static int[] faceBox(String stem) {
        int[] wh = size(stem);
        return new int[]{wh[0] * 3 / 10, wh[1] / 4, wh[0] * 7 / 10, wh[1] * 6 / 10};
    }

    /** A plain PNG: a background colour taken from the name, and the face box in its inverse. */
    public static byte[] png(String stem) throws IOException {
        int[] wh = size(stem);
        int[] box = faceBox(stem);
        int rgb = stem.hashCode() & 0xFFFFFF;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < wh[1]; y++) {
            raw.write(0);
            for (int x = 0; x < wh[0]; x++) {
                boolean face = x >= box[0] && x < box[2] && y >= box[1] && y < box[3];
                int c = face ? ~rgb & 0xFFFFFF : rgb;
                raw.write(c >> 16);
                raw.write(c >> 8 & 0xFF);
                raw.write(c & 0xFF);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            idat.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        int32(ihdr, wh[0]);
        int32(ihdr, wh[1]);
        ihdr.write(new byte[]{8, 2, 0, 0, 0});
        chunk(png, "IHDR", ihdr.toByteArray());
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    public static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        int32(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int32(out, (int) crc.getValue());
    }

    public static void int32(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16 & 0xFF);
        out.write(v >>> 8 & 0xFF);
        out.write(v & 0xFF);
    }

    public static String contentType(String path) {
        return path.endsWith(".png") ? "image/png" : path.endsWith(".mp4") ? "video/mp4"
                : path.endsWith(".zip") ? "application/zip"
                : path.endsWith(".html") ? "text/html;charset=utf-8" : "application/octet-stream";
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
