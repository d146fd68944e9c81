// Stand-in for the app's poster server (poster.example, cdn.example, poster.assets.example and the own-ad host),
// written from the app's Retrofit interfaces and direct requests; a small working replacement, not the real service.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves the app's endpoints on loopback from data files (the seed: stubs/server/data/*.json and data/files/) and keeps
 * what the app sends (uploads, storage records, published templates and elements, status changes, feedback, push
 * registrations, sessions) in a store directory, which is read back on the next start.
 * <p>
 * Start: {@code bash stubs/server/run.sh [port]} or {@code new PosterServer(0, dataDir, storeDir).start()} in a test.
 * Point the app at it with the system property {@code poster.server=<url()>} (app.network.HostRedirectInterceptor).
 * Settings (system properties): poster.server.port (default 8086 for main), poster.server.data (default
 * stubs/server/data), poster.server.store (default a new temporary directory).
 */
public class PosterServer {

    private static final String[] STATE = {"templates", "elements", "contributions", "lists", "hearty", "config", "obb",
            "update", "users", "dataviews", "storage", "feedback", "push", "sessions"};
    private static final int PAGE_SIZE = 20;

    private final Gson gson = new Gson();
    private final File data;
    private final File store;
    private final Map<String, JsonElement> state = new HashMap<>();
    private final HttpServer http;

    public PosterServer(int port, File data, File store) throws IOException {
        this.data = data;
        this.store = store;
        store.mkdirs();
        for (String name : STATE) {
            File f = new File(store, name + ".json");
            if (!f.exists()) f = new File(data, name + ".json");
            state.put(name, f.exists() ? JsonParser.parseString(read(f)) : JsonNull.INSTANCE);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts with the settings' data and store directories on the given port (0: a free one). */
    public static PosterServer startDefault(int port) throws IOException {
        String store = System.getProperty("poster.server.store");
        PosterServer server = new PosterServer(port, new File(System.getProperty("poster.server.data", "stubs/server/data")),
                store != null ? new File(store) : Files.createTempDirectory("poster-server").toFile());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("poster.server.port", "8086"));
        PosterServer server = startDefault(port);
        System.out.println("Poster stand-in server at " + server.url() + " (store " + server.store + ")");
        System.out.println("Point the app at it with -D" + "poster.server=" + server.url());
    }

    public PosterServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String url() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    /** The held state by name (see STATE), for tests to read or change. */
    public synchronized JsonElement get(String name) {
        return state.get(name);
    }

    public synchronized void put(String name, JsonElement value) {
        state.put(name, value);
        save(name);
    }

    // ---------------------------------------------------------------- request plumbing

    private static class Req {
        String method, path;
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> form = new LinkedHashMap<>();
        String fileName;
        byte[] file, body;
        String session;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = parse(ex);
            if (r.path.startsWith("api/rest/")) {
                r.path = r.path.substring("api/rest/".length());
                Object reply;
                synchronized (this) {
                    reply = api(r);
                }
                if (reply instanceof byte[]) send(ex, 200, "application/octet-stream", (byte[]) reply);
                else if (reply instanceof JsonElement) send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
                else if (reply == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] bytes = file(r.path);
                if (bytes == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, mime(r.path), bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", envelope(500, String.valueOf(e), null).toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        // A path the app sent through @Path may still carry %2F and %3F: they mean '/' and '?'.
        String raw = ex.getRequestURI().getRawPath().replace("%2F", "/").replace("%2f", "/");
        String q = ex.getRequestURI().getRawQuery();
        int mark = raw.toUpperCase().indexOf("%3F");
        if (mark >= 0) {
            q = raw.substring(mark + 3) + (q == null ? "" : "&" + q);
            raw = raw.substring(0, mark);
        }
        r.path = decode(raw.replace("+", "%2B")).replaceAll("^/+", "");
        parsePairs(q, r.query);
        r.session = ex.getRequestHeaders().getFirst("sesid");
        r.body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parsePairs(new String(r.body, StandardCharsets.UTF_8), r.form);
        } else if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(r, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        }
        return r;
    }

    private static void parsePairs(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    /** Form fields go to r.form, the part named "file" to r.file / r.fileName. */
    private static void parseMultipart(Req r, String boundary) {
        byte[] b = r.body;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
            start += 2;
            int headerEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(b, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headerEnd);
            if (headerEnd < 0 || next < 0) break;
            String headers = new String(b, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(b, headerEnd + 4, next);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                r.file = content;
                r.fileName = fileName;
            } else if (name != null) {
                r.form.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
    }

    private static String attribute(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        if (from < 0) return -1;
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static JsonObject envelope(int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", data instanceof JsonElement ? (JsonElement) data : new Gson().toJsonTree(data));
        return o;
    }

    private static JsonObject ok(Object data) {
        return envelope(0, "ok", data);
    }

    // ---------------------------------------------------------------- endpoints

    private Object api(Req r) throws Exception {
        String p = r.path;
        String[] seg = p.split("/");
        switch (p) {
            case "common/authorize/login": return login(r);
            case "common/authorize/update": return refresh(r);
            case "common/authorize/logout":
                if (r.session != null) obj("sessions").remove(r.session);
                save("sessions");
                return ok("");
            case "common/authorize/user_rules": return rules(r);
            case "common/authorize/login_auth": return envelope(1, "not offered by the stand-in", null);
            case "common/authorize/app_send_code": return ok("");
            case "common/interstitial/android": return envelope(1, "no interstitial", null);
            case "common/splash/android": return ok(new JsonArray());
            case "common/config/data_view": {
                JsonElement view = obj("dataviews").get(r.form.get("id"));
                return view == null ? envelope(1, "no data view", null) : ok(view);
            }
            case "common/config/data_views": {
                JsonArray views = new JsonArray();
                for (String id : r.form.getOrDefault("id", "").split(",")) {
                    if (obj("dataviews").has(id)) views.add(obj("dataviews").get(id));
                }
                return ok(views);
            }
            case "common/update/android": {
                JsonObject update = obj("update");
                long ver = Long.parseLong(r.query.getOrDefault("ver", "0"));
                return update.has("ver") && update.get("ver").getAsLong() > ver ? ok(update) : envelope(1, "no update", null);
            }
            case "common/obb/check_ver": return checkVersions(obj("obb"), r.form.get("vers"), true);
            case "common/upload/params": return uploadParams(r);
            case "common/upload/file": return upload(r);
            case "common/push/register":
            case "common/push/unregister":
            case "common/push/report":
                return pushRecord(r, seg[2]);
            case "app/media/splash":
            case "app/media/feeds":
                return ok(new JsonArray()); // no ad
            case "app/media/report": return ok("");
            case "app/hearty/date": return hearty(r);
            case "app/poster/templates": return templates(r);
            case "app/poster/exist": return exist(r);
            case "app/feedback": {
                JsonObject fb = formObject(r);
                fb.addProperty("time", now());
                arr("feedback").add(fb);
                save("feedback");
                return ok("");
            }
            case "storage/resource_data/check_ver": return ok(new JsonObject());
            case "storage/storage/add": return storageAdd(r);
        }
        if (seg.length == 3 && seg[1].equals("config") && "check_ver".equals(seg[2])) {
            JsonElement module = obj("config").get(seg[0]);
            return checkVersions(module instanceof JsonObject ? (JsonObject) module : new JsonObject(), r.form.get("vers"), false);
        }
        if (seg.length == 3 && seg[1].equals("config")) {
            JsonElement module = obj("config").get(seg[0]);
            JsonElement entry = module instanceof JsonObject ? ((JsonObject) module).get(seg[2]) : null;
            return entry == null ? envelope(1, "no config " + seg[2], null) : ok(entry.getAsJsonObject().get("data").toString());
        }
        if (p.startsWith("common/push/")) return pushRecord(r, seg[2]);
        if (p.startsWith("app/obb_data/")) {
            JsonElement entry = obj("obb").get("app_" + p.substring("app/obb_data/".length()));
            return entry == null ? null : obb(entry.getAsJsonObject().get("data"));
        }
        if (seg.length == 3 && p.startsWith("app/poster/")) {
            if ("POST".equals(r.method)) return publish(r, seg[2]);
            return seg[2].matches("\\d+") ? posterData(Long.parseLong(seg[2]), r.query.get("type")) : queryPoster(seg[2], r);
        }
        if (seg.length == 3 && p.startsWith("app/posters/") && "POST".equals(r.method)) return statusChange(r, seg[2]);
        if (seg.length == 3 && p.startsWith("app/collect/")) return collect(r);
        if (seg.length == 3 && p.startsWith("storage/storage/")) {
            if ("POST".equals(r.method)) return storageReport(r, seg[2]);
            return storageFile(seg[2]);
        }
        if (p.startsWith("app/resource_parser/")) return file("resource/" + p.substring("app/resource_parser/".length()) + "/" + r.query.get("key"));
        if ("GET".equals(r.method)) return list(r);
        return envelope(404, "unknown endpoint " + p, null);
    }

    // sign-in: a token for the identity handed over, and the rules users.json gives it
    private JsonObject login(Req r) {
        JsonObject params = JsonParser.parseString(r.form.getOrDefault("params", "{}")).getAsJsonObject();
        String type = str(params, "type");
        String key = null;
        for (String k : new String[]{"openid", "unionid", "uid", "code", "username", "access_token"}) {
            if (key == null) key = str(params, k);
        }
        if (type == null || key == null) return envelope(1, "no identity given", null);
        JsonObject user = null;
        long maxUid = 1000;
        for (JsonElement e : arr("users", "users")) {
            JsonObject u = e.getAsJsonObject();
            maxUid = Math.max(maxUid, u.get("uid").getAsLong());
            if (type.equals(str(u, "type")) && key.equals(str(u, "key"))) user = u;
        }
        if (user == null) {
            user = new JsonObject();
            user.addProperty("uid", maxUid + 1);
            user.addProperty("type", type);
            user.addProperty("key", key);
            user.addProperty("name", params.has("nickname") ? str(params, "nickname") : type + " user " + (maxUid + 1));
            user.addProperty("avatar", str(params, "figureurl_qq"));
            arr("users", "users").add(user);
            save("users");
        }
        return ok(session(user.get("uid").getAsLong()));
    }

    private JsonObject refresh(Req r) {
        String ref = r.form.get("ref_token");
        for (Map.Entry<String, JsonElement> e : new ArrayList<>(obj("sessions").entrySet())) {
            if (ref != null && ref.equals(str(e.getValue().getAsJsonObject(), "ref_token"))) {
                obj("sessions").remove(e.getKey());
                return ok(session(e.getValue().getAsJsonObject().get("uid").getAsLong()));
            }
        }
        return envelope(-3000, "token expired", null);
    }

    private JsonObject session(long uid) {
        JsonObject token = new JsonObject();
        token.addProperty("uid", uid);
        token.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        token.addProperty("ref_token", UUID.randomUUID().toString().replace("-", ""));
        token.addProperty("expiry", now() + 30L * 24 * 3600);
        JsonObject user = user(uid);
        if (user != null) {
            token.addProperty("name", str(user, "name"));
            token.addProperty("avatar", str(user, "avatar"));
        }
        obj("sessions").add(token.get("token").getAsString(), token);
        save("sessions");
        return token;
    }

    private JsonObject user(long uid) {
        for (JsonElement e : arr("users", "users")) {
            if (e.getAsJsonObject().get("uid").getAsLong() == uid) return e.getAsJsonObject();
        }
        return null;
    }

    /** The uid of the request's session (header sesid), or -1. */
    private long uid(Req r) {
        JsonElement s = r.session == null ? null : obj("sessions").get(r.session);
        return s == null || s.getAsJsonObject().get("expiry").getAsLong() < now() ? -1 : s.getAsJsonObject().get("uid").getAsLong();
    }

    private JsonObject rules(Req r) {
        JsonObject user = user(uid(r));
        if (user == null) return envelope(-3000, "not signed in", null);
        JsonObject rules = new JsonObject();
        JsonObject defaults = obj("users").has("default_rules") ? obj("users").getAsJsonObject("default_rules") : new JsonObject();
        rules.add("admin", user.has("admin") ? user.get("admin") : defaults.has("admin") ? defaults.get("admin") : new JsonPrimitive(false));
        rules.add("rules", user.has("rules") ? user.get("rules") : defaults.has("rules") ? defaults.get("rules") : new JsonArray());
        return ok(rules);
    }

    /** vers = {key: version}; answers the keys whose held version differs (config) or is newer (obb). */
    private JsonObject checkVersions(JsonObject held, String vers, boolean numeric) {
        JsonObject asked = vers == null ? new JsonObject() : JsonParser.parseString(vers).getAsJsonObject();
        JsonObject changed = new JsonObject();
        for (Map.Entry<String, JsonElement> e : asked.entrySet()) {
            JsonElement entry = held.get(e.getKey());
            if (entry == null) continue;
            JsonElement ver = entry.getAsJsonObject().get("ver");
            if (numeric ? ver.getAsLong() > e.getValue().getAsLong() : !ver.getAsString().equals(e.getValue().getAsString())) {
                changed.add(e.getKey(), ver);
            }
        }
        return ok(changed);
    }

    /** An OBB file is raw JSON; home buckets naming a "cid" get their posters from the store. */
    private JsonElement obb(JsonElement data) {
        JsonElement copy = data.deepCopy();
        if (copy.isJsonObject() && copy.getAsJsonObject().has("bucket")) {
            for (JsonElement b : copy.getAsJsonObject().getAsJsonArray("bucket")) {
                JsonObject bucket = b.getAsJsonObject();
                if (bucket.has("cid") && !bucket.has("d")) {
                    JsonArray d = new JsonArray();
                    for (JsonObject t : records("templates")) {
                        if (status(t) == 0 && str(bucket, "cid").equals(str(t, "cid"))) d.add(item(t, 101));
                    }
                    bucket.add("d", d);
                }
            }
        }
        return copy;
    }

    private JsonObject uploadParams(Req r) {
        String scene = r.query.getOrDefault("scene", "common");
        JsonObject params = new JsonObject();
        params.addProperty("url", "https://poster.example/api/rest/common/upload/file");
        params.addProperty("host", "https://cdn.example/upload/");
        params.addProperty("bucket", "poster");
        params.addProperty("folder", scene);
        params.addProperty("scene", scene);
        params.addProperty("appkey", "stand-in");
        params.addProperty("signature", "stand-in");
        params.addProperty("expiry", String.valueOf(now() + 3600));
        JsonObject config = new JsonObject();
        config.addProperty("client", "common");
        config.addProperty("expiry", now() + 3600);
        config.add("params", params);
        return ok(config);
    }

    private JsonObject upload(Req r) throws IOException {
        if (r.file == null) return envelope(1, "no file part", null);
        String key = r.form.get("key");
        if (key == null || key.isEmpty()) key = r.form.getOrDefault("folder", "") + r.fileName;
        key = key.replace("..", "").replaceAll("^/+", "");
        File target = new File(store, "files/upload/" + key);
        target.getParentFile().mkdirs();
        Files.write(target.toPath(), r.file);
        JsonObject data = new JsonObject();
        data.addProperty("url", "https://cdn.example/upload/" + key);
        data.addProperty("id", key);
        return ok(data);
    }

    private JsonObject pushRecord(Req r, String cmd) {
        JsonObject rec = formObject(r);
        rec.addProperty("cmd", cmd);
        rec.addProperty("uid", uid(r));
        rec.addProperty("time", now());
        arr("push").add(rec);
        save("push");
        return ok("");
    }

    private JsonObject hearty(Req r) {
        String date = r.query.getOrDefault("date", new SimpleDateFormat("yyyyMMdd").format(new Date()));
        JsonElement cards = obj("hearty").get(date);
        // "daily" holds the cards for every date that has none of its own
        if (cards == null) cards = obj("hearty").get("daily");
        if (cards == null || cards.getAsJsonArray().size() == 0) return envelope(1, date, null);
        return envelope(0, date, cards);
    }

    /** PATCH [{id,type,md5}]: the current data of each, under the type it was asked with. */
    private JsonObject templates(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8)).getAsJsonArray()) {
            JsonObject ask = e.getAsJsonObject();
            JsonObject rec = find(kind(str(ask, "type")), ask.get("id").getAsLong());
            if (rec == null) continue;
            JsonObject bean = new JsonObject();
            bean.add("id", rec.get("id"));
            bean.add("type", ask.get("type"));
            bean.addProperty("md5", md5(rec));
            bean.addProperty("data", data(rec));
            bean.add("update_at", rec.get("update_at"));
            out.add(bean);
        }
        return ok(out);
    }

    private JsonObject exist(Req r) {
        JsonObject param = JsonParser.parseString(r.form.getOrDefault("param", "{}")).getAsJsonObject();
        String md5 = str(param, "md5");
        for (JsonObject rec : records("element".equals(str(param, "type")) ? "elements" : "templates")) {
            if (md5 != null && md5.equals(md5(rec))) return ok(rec.get("id").getAsLong());
        }
        return ok(0L);
    }

    /** POST app/poster/template|element: a new record (status 10, awaiting review) or an update of the id given. */
    private JsonObject publish(Req r, String cmd) {
        if (!cmd.equals("template") && !cmd.equals("element")) return envelope(404, "unknown command " + cmd, null);
        JsonObject param = JsonParser.parseString(r.form.getOrDefault("param", "{}")).getAsJsonObject();
        String name = cmd + "s";
        JsonObject rec = param.has("id") ? find(name, param.get("id").getAsLong()) : null;
        if (rec == null) {
            rec = new JsonObject();
            long id = 0;
            for (JsonObject t : records(name)) id = Math.max(id, t.get("id").getAsLong());
            rec.addProperty("id", Math.max(id + 1, cmd.equals("template") ? 1 : 2001));
            rec.addProperty("status", 10);
            rec.addProperty("uid", uid(r));
            arr(name).add(rec);
        }
        // "publish":1 (a moderator's edit) publishes it at once: status 0, as in the public lists.
        if (param.has("publish") && param.get("publish").getAsInt() == 1) rec.addProperty("status", 0);
        rec.addProperty("cover", str(param, "thumb"));
        rec.addProperty("title", str(param, "descr"));
        if (param.has("ratio")) rec.add("ratio", param.get("ratio"));
        if (param.has("cid")) rec.add("cid", param.get("cid"));
        rec.addProperty("md5", str(param, "md5"));
        rec.addProperty("data", str(param, "data"));
        rec.addProperty("update_at", now());
        save(name);
        return ok(rec.get("id").getAsLong());
    }

    /** GET app/poster/<id>?type=: the whole record, as PosterLoader and PosterDataLoader read it. */
    private JsonObject posterData(long id, String type) {
        JsonObject rec = find(kind(type), id);
        if (rec == null) return envelope(1, "no such poster", null);
        JsonObject reply = envelope(0, "ok", data(rec));
        reply.add("id", rec.get("id"));
        reply.addProperty("type", type);
        reply.addProperty("md5", md5(rec));
        reply.add("update_at", rec.get("update_at"));
        return reply;
    }

    private JsonObject queryPoster(String cmd, Req r) {
        JsonObject rec = find(cmd.startsWith("element") ? "elements" : "templates", Long.parseLong(r.query.getOrDefault("id", "0")));
        return rec == null ? envelope(1, "no such " + cmd, null) : ok(data(rec));
    }

    /** ids=1,2 param={"action":"storage_status","status":n} */
    private JsonObject statusChange(Req r, String cmd) {
        JsonObject param = JsonParser.parseString(r.form.getOrDefault("param", "{}")).getAsJsonObject();
        if (!"storage_status".equals(str(param, "action"))) return envelope(1, "unknown action", null);
        int count = 0;
        for (String id : r.form.getOrDefault("ids", "").split(",")) {
            JsonObject rec = id.trim().isEmpty() ? null : find(cmd.startsWith("element") ? "elements" : "templates", Long.parseLong(id.trim()));
            if (rec != null) {
                rec.add("status", param.get("status"));
                rec.addProperty("update_at", now());
                count++;
            }
        }
        save(cmd.startsWith("element") ? "elements" : "templates");
        return ok(String.valueOf(count));
    }

    private JsonObject collect(Req r) {
        long after = Long.parseLong(r.query.getOrDefault("id", "0"));
        JsonArray out = new JsonArray();
        for (JsonObject t : records("templates")) {
            if (status(t) == 0 && t.get("id").getAsLong() > after && out.size() < PAGE_SIZE) {
                JsonObject info = new JsonObject();
                info.add("id", t.get("id"));
                info.addProperty("type", "tid");
                info.addProperty("md5", md5(t));
                out.add(info);
            }
        }
        return ok(out);
    }

    private JsonObject storageAdd(Req r) {
        JsonObject rec = formObject(r);
        long id = 1;
        for (JsonElement e : arr("storage")) id = Math.max(id, e.getAsJsonObject().get("id").getAsLong() + 1);
        rec.addProperty("id", id);
        arr("storage").add(rec);
        save("storage");
        return ok("true".equals(r.form.get("result_id")) ? String.valueOf(id) : str(rec, "url"));
    }

    private JsonObject storageReport(Req r, String md5) {
        for (JsonElement e : arr("storage")) {
            JsonObject rec = e.getAsJsonObject();
            if (md5.equals(str(rec, "md5"))) {
                return ok("true".equals(r.form.get("result_id")) ? rec.get("id").getAsString() : str(rec, "url"));
            }
        }
        return envelope(1, "not stored", null);
    }

    /** GET storage/storage/<hex(id + 9999)>: the bytes of that record's file. */
    private Object storageFile(String hex) throws IOException {
        long id = Long.parseLong(hex, 16) - 9999;
        for (JsonElement e : arr("storage")) {
            JsonObject rec = e.getAsJsonObject();
            if (rec.get("id").getAsLong() == id && str(rec, "url") != null) {
                return file(str(rec, "url").replaceFirst("^https?://[^/]+/", ""));
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- lists, paged as DataLoader asks

    private JsonObject list(Req r) {
        String p = r.path;
        List<JsonObject> items = new ArrayList<>();
        Map<String, String> filter = new HashMap<>(r.query);
        for (String k : new String[]{"page", "base", "full", "order", "params", "r", "limit", "cache", "v"}) filter.remove(k);
        if (p.equals("app/lists/poster_category")) {
            for (JsonObject t : records("templates")) {
                if (status(t) == 0 && (!filter.containsKey("id") || filter.get("id").equals(str(t, "cid")))) items.add(item(t, 101));
            }
        } else if (p.matches("app/posters/(template|element)(_storage)?")) {
            boolean element = p.contains("element");
            for (JsonObject t : records(element ? "elements" : "templates")) {
                boolean shown = p.endsWith("_storage")
                        ? !filter.containsKey("status") || filter.get("status").equals(String.valueOf(status(t)))
                        : status(t) == 0;
                if (shown) items.add(item(t, element ? 102 : 101));
            }
        } else if (p.equals("app/poster_contributions/audit")) {
            for (JsonObject c : records("contributions")) items.add(c);
        } else if (obj("lists").has(p)) {
            for (JsonElement e : obj("lists").getAsJsonArray(p)) {
                if (matches(e.getAsJsonObject(), filter)) items.add(e.getAsJsonObject());
            }
        } else {
            return envelope(404, "unknown list " + p, null);
        }
        int page = Integer.parseInt(r.query.getOrDefault("page", "0"));
        int size = Integer.parseInt(r.query.getOrDefault("limit", String.valueOf(PAGE_SIZE)));
        JsonArray data = new JsonArray();
        for (int i = page * size; i < Math.min(items.size(), (page + 1) * size); i++) data.add(items.get(i));
        JsonObject reply = ok(data);
        reply.addProperty("has", (page + 1) * size < items.size());
        reply.addProperty("base", data.size() > 0 ? data.get(data.size() - 1).getAsJsonObject().get("id").getAsString() : "");
        reply.add("header", new JsonArray());
        return reply;
    }

    /** A query value filters on the item field of that name; "q" searches the item's "tags". */
    private static boolean matches(JsonObject item, Map<String, String> filter) {
        for (Map.Entry<String, String> f : filter.entrySet()) {
            String field = f.getKey().equals("q") ? "tags" : f.getKey();
            JsonElement v = item.get(field);
            if (v == null || f.getValue().isEmpty()) continue;
            String have = v.isJsonPrimitive() ? v.getAsString() : v.toString();
            if (f.getKey().equals("q") ? !have.toLowerCase().contains(f.getValue().toLowerCase()) : !have.equals(f.getValue())) return false;
        }
        return true;
    }

    /** A store record as the list bean: 101 PosterBean / 102 ElementBean field names. */
    private JsonObject item(JsonObject rec, int cate) {
        JsonObject o = new JsonObject();
        o.addProperty("cate", cate);
        o.add("id", rec.get("id"));
        o.addProperty("c", str(rec, "cover"));
        o.add("r", rec.has("ratio") ? rec.get("ratio") : new JsonPrimitive(100));
        o.add("v", rec.has("vip") ? rec.get("vip") : new JsonPrimitive(false));
        o.add("f", rec.has("free") ? rec.get("free") : new JsonPrimitive(true));
        if (cate == 101) {
            o.addProperty("st", "tid");
            o.addProperty("m", md5(rec));
            o.add("u", rec.get("update_at"));
            o.addProperty("title", str(rec, "title"));
            o.addProperty("status", status(rec));
        }
        return o;
    }

    // ---------------------------------------------------------------- files

    /** A file of the store (uploads) or of the seed (data/files); "x.zip" of a folder x is zipped on the fly. */
    private byte[] file(String path) throws IOException {
        if (path == null || path.contains("..")) return null;
        for (File root : new File[]{new File(store, "files"), new File(data, "files")}) {
            File f = new File(root, path);
            if (f.isFile()) return Files.readAllBytes(f.toPath());
            File dir = new File(root, path.replaceFirst("\\.zip$", ""));
            if (path.endsWith(".zip") && dir.isDirectory()) return zip(dir);
        }
        return null;
    }

    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (File f : dir.listFiles()) {
                if (!f.isFile()) continue;
                zip.putNextEntry(new ZipEntry(f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private static String mime(String path) {
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".jpg") || path.endsWith(".jpeg")) return "image/jpeg";
        if (path.endsWith(".svg")) return "image/svg+xml";
        if (path.endsWith(".json")) return "application/json; charset=utf-8";
        if (path.endsWith(".zip")) return "application/zip";
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------- state helpers

    private JsonObject obj(String name) {
        if (!state.get(name).isJsonObject()) state.put(name, new JsonObject());
        return state.get(name).getAsJsonObject();
    }

    private JsonArray arr(String name) {
        if (!state.get(name).isJsonArray()) state.put(name, new JsonArray());
        return state.get(name).getAsJsonArray();
    }

    private JsonArray arr(String name, String member) {
        if (!obj(name).has(member)) obj(name).add(member, new JsonArray());
        return obj(name).getAsJsonArray(member);
    }

    private List<JsonObject> records(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(name)) out.add(e.getAsJsonObject());
        return out;
    }

    private JsonObject find(String name, long id) {
        for (JsonObject rec : records(name)) if (rec.get("id").getAsLong() == id) return rec;
        return null;
    }

    /** Types gid/ugid are elements (layer groups); tid/urid and anything else templates. */
    private static String kind(String type) {
        return "gid".equals(type) || "ugid".equals(type) ? "elements" : "templates";
    }

    private static int status(JsonObject rec) {
        return rec.has("status") ? rec.get("status").getAsInt() : 0;
    }

    /** The template JSON as a string; seed records may hold it as an object. */
    private static String data(JsonObject rec) {
        JsonElement d = rec.get("data");
        return d == null || d.isJsonNull() ? null : d.isJsonPrimitive() ? d.getAsString() : d.toString();
    }

    private static String md5(JsonObject rec) {
        String m = str(rec, "md5");
        return m != null && !m.isEmpty() ? m : hash(String.valueOf(data(rec)));
    }

    private static JsonObject formObject(Req r) {
        JsonObject o = new JsonObject();
        r.form.forEach(o::addProperty);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private void save(String name) {
        try {
            Files.write(new File(store, name + ".json").toPath(), gson.toJson(state.get(name)).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String hash(String s) {
        try {
            StringBuilder out = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) out.append(String.format("%02x", b));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
