/*
 * Stand-in for the app's song server (no back end is served here): a JDK HttpServer on a free
 * loopback port, written from the app's request builder and parsers. It answers the signed POSTs
 * to apiUrl() from catalogue.json beside this file and serves the catalogue's images and clips
 * from files/. Started by tests and by the start command: SongServer.start(), apiUrl(), stop().
 */
package songserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

public class SongServer {

    /** Items per page of a list; a page past the end is empty, which ends the list. */
    public static final int PAGE_SIZE = 10;

    private final HttpServer http;
    private final File dir;
    private final JsonObject catalogue;
    private final String base;
    /** Suggestions received, as "title|description|user id|file bytes". */
    public final List<String> suggestions = new ArrayList<>();

    private SongServer(File dir) throws IOException {
        this.dir = dir;
        catalogue = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "catalogue.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.createContext("/api.php", this::api);
        http.createContext("/files/", this::file);
        http.start();
    }

    /** Starts on a free port with the data in stubs/songserver (or the folder in -Dsongserver.dir). */
    public static SongServer start() throws IOException {
        return new SongServer(new File(System.getProperty("songserver.dir", "stubs/songserver")));
    }

    public String apiUrl() {
        return base + "api.php";
    }

    public void stop() {
        http.stop(0);
    }

    private void file(HttpExchange ex) throws IOException {
        File f = new File(dir, "files/" + new File(ex.getRequestURI().getPath()).getName());
        if (!f.isFile()) {
            send(ex, 404, new byte[0], "text/plain");
        } else {
            send(ex, 200, Files.readAllBytes(f.toPath()), f.getName().endsWith(".png") ? "image/png" : "audio/wav");
        }
    }

    private void api(HttpExchange ex) throws IOException {
        JsonElement reply;
        try {
            Map<String, String> parts = multipart(ex);
            JsonObject req = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(parts.get("data")),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            if (!md5("API_SIGN_KEY" + str(req, "salt")).equals(str(req, "sign"))) {
                reply = status("-1", "Unauthorized access");
            } else {
                synchronized (this) {
                    reply = answer(str(req, "method_name"), req, parts);
                }
            }
        } catch (Exception e) {
            reply = status("0", "Bad request: " + e);
        }
        JsonObject root = new JsonObject();
        root.add("ONLINE_MP3", reply);
        send(ex, 200, root.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    /**
     * The reply to one method. Request keys are ServerHelper.getAPIRequest's: page, id, search_text,
     * type, rate, email, password, title, user_id, description, and the form part "file". Lists
     * page by PAGE_SIZE; home and untyped song_search answer objects, the rest arrays.
     */
    private JsonElement answer(String method, JsonObject req, Map<String, String> parts) {
        int page = Math.max(1, Integer.parseInt(str(req, "page")));
        String id = str(req, "id");
        // The app sends the text with its spaces as "%20"
        String text = URLDecoder.decode(str(req, "search_text"), StandardCharsets.UTF_8).toLowerCase();
        switch (method) {
            case "server_check":
                return status("1", "Server is running");
            case "home": {
                JsonObject home = new JsonObject();
                JsonArray banners = new JsonArray();
                for (JsonObject b : list("banners")) {
                    JsonObject o = copy(b, "bid", "banner_title", "banner_info");
                    o.addProperty("banner_image", url(str(b, "image")));
                    o.add("songs_list", songsOf(b));
                    banners.add(o);
                }
                home.add("home_banner", banners);
                home.add("home_albums", page(list("albums"), 1, this::album));
                home.add("home_artist", page(list("artists"), 1, this::artist));
                List<JsonObject> trending = list("songs");
                trending.sort(Comparator.comparingInt((JsonObject s) -> num(s, "total_views")).reversed());
                home.add("trending_songs", page(trending, 1, this::song));
                return home;
            }
            case "latest": {
                List<JsonObject> latest = list("songs");
                latest.sort(Comparator.comparingInt((JsonObject s) -> num(s, "id")).reversed());
                return page(latest, page, this::song);
            }
            case "all_songs":
                return page(list("songs"), page, this::song);
            case "cat_songs":
                return page(where("songs", s -> str(s, "cat_id").equals(id)), page, this::song);
            case "album_songs":
                return page(where("songs", s -> str(s, "album_id").equals(id)), page, this::song);
            case "artist_songs":
                return page(where("songs", s -> str(s, "artist_id").equals(id)), page, this::song);
            case "cat_list":
                return page(list("categories"), page, this::category);
            case "album_list":
                return page(list("albums"), page, this::album);
            case "artist_album_list":
                return page(where("albums", a -> str(a, "artist_id").equals(id)), page, this::album);
            case "artist_list":
                return page(list("artists"), page, this::artist);
            case "playlist":
                return page(list("playlists"), page, this::playlist);
            case "playlist_songs": {
                JsonArray out = new JsonArray();
                // All its songs on the first page; a page past it is empty
                for (JsonObject p : where("playlists", p -> page == 1 && str(p, "pid").equals(id))) {
                    JsonObject o = playlist(p);
                    o.add("songs_list", songsOf(p));
                    out.add(o);
                }
                return out;
            }
            case "song_search": {
                Predicate<JsonObject> songHit = s -> str(s, "mp3_title").toLowerCase().contains(text);
                Predicate<JsonObject> albumHit = a -> str(a, "album_name").toLowerCase().contains(text);
                Predicate<JsonObject> artistHit = a -> str(a, "artist_name").toLowerCase().contains(text);
                switch (str(req, "type")) {
                    case "":
                        JsonObject all = new JsonObject();
                        all.add("search_songs", page(where("songs", songHit), page, this::song));
                        all.add("search_album", page(where("albums", albumHit), page, this::album));
                        all.add("search_artist", page(where("artists", artistHit), page, this::artist));
                        return all;
                    case "album":
                        return page(where("albums", albumHit), page, this::album);
                    case "artist":
                        return page(where("artists", artistHit), page, this::artist);
                    default:
                        return page(where("songs", songHit), page, this::song);
                }
            }
            case "user_login": {
                for (JsonObject u : list("users")) {
                    if (str(u, "email").equals(str(req, "email")) && str(u, "password").equals(str(req, "password"))) {
                        JsonArray ok = status("1", "Login successfully");
                        ok.get(0).getAsJsonObject().addProperty("user_id", str(u, "user_id"));
                        ok.get(0).getAsJsonObject().addProperty("name", str(u, "name"));
                        return ok;
                    }
                }
                return status("0", "Email or password is wrong");
            }
            case "song_suggest": {
                String file = parts.get("file");
                suggestions.add(str(req, "title") + "|" + str(req, "description") + "|" + str(req, "user_id")
                        + "|" + (file == null ? 0 : file.length()));
                return status("1", "Thank you for your suggestion");
            }
            case "song_rating": {
                for (JsonObject s : where("songs", s -> str(s, "id").equals(id))) {
                    int count = num(s, "total_rate");
                    int sum = num(s, "rate_avg") * count + Integer.parseInt(str(req, "rate"));
                    s.addProperty("total_rate", String.valueOf(count + 1));
                    s.addProperty("rate_avg", String.valueOf(Math.round((float) sum / (count + 1))));
                    JsonArray ok = status("1", "Thank you for rating");
                    ok.get(0).getAsJsonObject().addProperty("rate_avg", str(s, "rate_avg"));
                    return ok;
                }
                return status("0", "No such song");
            }
            case "song_download": {
                for (JsonObject s : where("songs", s -> str(s, "id").equals(id))) {
                    s.addProperty("total_download", String.valueOf(num(s, "total_download") + 1));
                    return status("1", "Download counted");
                }
                return status("0", "No such song");
            }
            default:
                return status("0", "Unknown method " + method);
        }
    }

    private JsonObject song(JsonObject s) {
        JsonObject o = copy(s, "id", "cat_id", "mp3_title", "mp3_description", "mp3_duration",
                "total_rate", "rate_avg", "total_views", "total_download");
        o.addProperty("category_name", str(find("categories", "cid", str(s, "cat_id")), "category_name"));
        o.addProperty("mp3_artist", str(find("artists", "id", str(s, "artist_id")), "artist_name"));
        o.addProperty("mp3_url", url(str(s, "audio")));
        o.addProperty("mp3_thumbnail_b", url(str(s, "image")));
        o.addProperty("mp3_thumbnail_s", url(str(s, "image")));
        return o;
    }

    private JsonObject album(JsonObject a) {
        return withImages(copy(a, "aid", "album_name"), "album_image", a);
    }

    private JsonObject artist(JsonObject a) {
        return withImages(copy(a, "id", "artist_name"), "artist_image", a);
    }

    private JsonObject category(JsonObject c) {
        return withImages(copy(c, "cid", "category_name"), "category_image", c);
    }

    private JsonObject playlist(JsonObject p) {
        return withImages(copy(p, "pid", "playlist_name"), "playlist_image", p);
    }

    private JsonObject withImages(JsonObject o, String key, JsonObject from) {
        o.addProperty(key, url(str(from, "image")));
        o.addProperty(key + "_thumb", url(str(from, "image")));
        return o;
    }

    private JsonArray songsOf(JsonObject holder) {
        JsonArray out = new JsonArray();
        for (JsonElement id : holder.getAsJsonArray("songs")) {
            out.add(song(find("songs", "id", id.getAsString())));
        }
        return out;
    }

    private JsonArray page(List<JsonObject> items, int page, Function<JsonObject, JsonObject> shape) {
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(items.size(), page * PAGE_SIZE); i++) {
            out.add(shape.apply(items.get(i)));
        }
        return out;
    }

    private List<JsonObject> list(String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : catalogue.getAsJsonArray(key)) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    private List<JsonObject> where(String key, Predicate<JsonObject> test) {
        List<JsonObject> out = list(key);
        out.removeIf(test.negate());
        return out;
    }

    private JsonObject find(String key, String idKey, String id) {
        List<JsonObject> hits = where(key, o -> str(o, idKey).equals(id));
        return hits.isEmpty() ? new JsonObject() : hits.get(0);
    }

    private String url(String name) {
        return base + "files/" + name;
    }

    private static JsonObject copy(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            o.addProperty(k, str(from, k));
        }
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    private static int num(JsonObject o, String key) {
        return Integer.parseInt(str(o, key));
    }

    private static JsonArray status(String success, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("msg", msg);
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }

    /** The form fields of a multipart/form-data body, each as ISO-8859-1 text (bytes kept as they are). */
    private static Map<String, String> multipart(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        Map<String, String> parts = new HashMap<>();
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (split < 0 || name < 0 || name > split) {
                continue;
            }
            String content = part.substring(split + 4);
            parts.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                    content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content);
        }
        return parts;
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
