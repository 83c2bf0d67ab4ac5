// Stand-in for the device cloud (router, query engine, blob store and upload host) the SDK's ACServiceClient and the uploader reach; in memory, on 127.0.0.1.
package standin.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

/**
 * Protocol: POST /SERVICE/vN/MSG[?query], context in X-AC-Major-Domain(-Id), X-AC-Sub-Domain,
 * X-AC-User-Id, X-AC-Token; arguments as the JSON body, or URL-encoded JSON in X-AC-Args with the
 * payload as the body. Reply 200 + JSON object, or 400 + {errorCode, error}.
 * Also GET /blob/BUCKET/NAME (download URLs) and POST / (multipart form upload).
 */
public class CloudServer {
    static final int INVALID_PARAMETERS = 1001, NO_LOGIN = 1002, NOT_FOUND = 1010, DENIED = 1011;

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final AtomicLong ids = new AtomicLong(1);
    private final Map<String, byte[]> blobs = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> blobAcls = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> upTokens = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> firmware = new ConcurrentHashMap<>();
    private final Map<Long, String> deviceVersions = new ConcurrentHashMap<>();
    private final Map<Long, JSONObject> tasks = new ConcurrentHashMap<>();
    private final Map<String, List<JSONObject>> events = new ConcurrentHashMap<>();
    private final Set<Long> aliases = ConcurrentHashMap.newKeySet();
    private final Map<Long, BlockingQueue<String>> inbox = new ConcurrentHashMap<>();

    private CloudServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
    }

    public static CloudServer start(int port) throws IOException {
        CloudServer cloud = new CloudServer(port);
        cloud.server.start();
        return cloud;
    }

    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Queues a message for the app that registered (or will register) alias userId. */
    public void push(long userId, String message) {
        inbox.computeIfAbsent(userId, k -> new LinkedBlockingQueue<>()).add(message);
    }

    public Set<Long> aliases() {
        return aliases;
    }

    /** Stores a blob readable by anyone; returns its checksum (CRC32 as int). */
    public int putBlob(String bucket, String name, byte[] data) {
        blobs.put(bucket + "/" + name, data);
        blobAcls.put(bucket + "/" + name, new JSONObject().fluentPut("publicRead", true));
        return crc(data);
    }

    public byte[] blob(String bucket, String name) {
        return blobs.get(bucket + "/" + name);
    }

    /** Makes firmware version the newest for subDomain; its one file is stored as bucket/name. */
    public void addFirmware(String subDomain, String version, String upgradeLog, long otaMode, String bucket, String name, byte[] data) {
        JSONObject file = new JSONObject().fluentPut("name", name).fluentPut("checksum", putBlob(bucket, name, data));
        firmware.put(subDomain, new JSONObject().fluentPut("version", version).fluentPut("upgradeLog", upgradeLog)
                .fluentPut("otaMode", otaMode).fluentPut("bucket", bucket).fluentPut("files", new JSONArray().fluentAdd(file)));
    }

    public void setDeviceVersion(long deviceId, String version) {
        deviceVersions.put(deviceId, version);
    }

    public String deviceVersion(long deviceId) {
        return deviceVersions.getOrDefault(deviceId, "");
    }

    /** Events written to a collection, each with "userId" (the caller's stored id, -1 when not logged in). */
    public List<JSONObject> events(String collection) {
        return events.getOrDefault(collection, new ArrayList<>());
    }

    /** A device's timer tasks, oldest first; "payload" holds the device message bytes. */
    public List<JSONObject> tasks(long deviceId) {
        List<JSONObject> list = new ArrayList<>();
        for (long id = 1; id < ids.get(); id++) {
            JSONObject t = tasks.get(id);
            if (t != null && t.getLongValue("deviceId") == deviceId) list.add(t);
        }
        return list;
    }

    static int crc(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return (int) crc.getValue();
    }

    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getRawPath();
            byte[] body = x.getRequestBody().readAllBytes();
            if (path.startsWith("/blob/") && "GET".equals(x.getRequestMethod())) {
                download(x, path);
            } else if (path.equals("/") && "POST".equals(x.getRequestMethod())) {
                upload(x, body);
            } else {
                String[] p = path.split("/");
                if (p.length != 4 || !"POST".equals(x.getRequestMethod())) {
                    throw new Fail(NOT_FOUND, "no such service: " + path);
                }
                Headers h = x.getRequestHeaders();
                String argsHeader = h.getFirst("X-AC-Args");
                String args = argsHeader != null ? URLDecoder.decode(argsHeader, "UTF-8") : new String(body, StandardCharsets.UTF_8);
                JSONObject a = args.isEmpty() ? new JSONObject() : JSON.parseObject(args);
                String user = h.getFirst("X-AC-User-Id");
                long uid = user == null ? 0 : Long.parseLong(user);
                String sub = h.getFirst("X-AC-Sub-Domain");
                JSONObject out = serve(p[1] + "/" + p[3], x.getRequestURI().getQuery(), a, argsHeader != null ? body : null,
                        uid, sub == null ? "" : sub);
                reply(x, 200, "application/json", out.toJSONString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Fail f) {
            reply(x, 400, "application/json", new JSONObject().fluentPut("errorCode", f.code).fluentPut("error", f.getMessage())
                    .toJSONString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            reply(x, 500, "application/json", new JSONObject().fluentPut("errorCode", 1000).fluentPut("error", e.toString())
                    .toJSONString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        x.getResponseBody().write(body);
        x.close();
    }

    private static String need(JSONObject a, String key) {
        String v = a.getString(key);
        if (v == null || v.isEmpty()) throw new Fail(INVALID_PARAMETERS, "missing " + key);
        return v;
    }

    private static long needId(JSONObject a, String key) {
        long v = a.getLongValue(key);
        if (v <= 0) throw new Fail(INVALID_PARAMETERS, "missing " + key);
        return v;
    }

    private JSONObject serve(String call, String query, JSONObject a, byte[] payload, long uid, String sub) throws Exception {
        String collection = query != null && query.startsWith("collection=") ? URLDecoder.decode(query.substring(11), "UTF-8") : null;
        if (uid <= 0 && !("zc-queryengine/write".equals(call) && "app_operate".equals(collection))) {
            throw new Fail(NO_LOGIN, "no login");
        }
        JSONObject out = new JSONObject();
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        switch (call) {
            case "zc-ota/checkUpdate": {
                long deviceId = needId(a, "deviceId");
                if (sub.isEmpty()) throw new Fail(INVALID_PARAMETERS, "missing subDomain");
                JSONObject fw = firmware.get(sub);
                String old = deviceVersion(deviceId);
                boolean newer = fw != null && !fw.getString("version").equals(old);
                return out.fluentPut("oldVersion", old).fluentPut("newVersion", newer ? fw.getString("version") : "")
                        .fluentPut("upgradeLog", newer ? fw.getString("upgradeLog") : "");
            }
            case "zc-ota/confirmUpdate": {
                JSONObject fw = firmware.get(sub);
                if (fw == null || !fw.getString("version").equals(need(a, "newVersion"))) {
                    throw new Fail(NOT_FOUND, "no such version for " + sub);
                }
                deviceVersions.put(a.getLongValue("deviceId"), fw.getString("version"));
                return out;
            }
            case "zc-ota/checkOtaVersion": {
                need(a, "deviceId");
                String version = need(a, "version");
                JSONObject fw = firmware.get(sub);
                boolean newer = fw != null && !fw.getString("version").equals(version);
                out.put("oldVersion", version);
                out.put("newVersion", newer ? fw.getString("version") : "");
                out.put("files", newer ? fw.get("files") : new JSONArray());
                if (newer) {
                    out.fluentPut("otaMode", fw.get("otaMode")).fluentPut("upgradeLog", fw.get("upgradeLog")).put("bucket", fw.get("bucket"));
                }
                return out;
            }
            case "zc-timer-task/addTask":
            case "zc-timer-task/modifyTask": {
                long deviceId = needId(a, "deviceId");
                JSONObject t;
                if (call.endsWith("addTask")) {
                    long id = ids.getAndIncrement();
                    t = new JSONObject(true).fluentPut("taskId", id).fluentPut("deviceId", deviceId).fluentPut("userId", uid)
                            .fluentPut("nickName", "").fluentPut("createTime", now).fluentPut("status", 1);
                    tasks.put(id, t);
                } else {
                    t = task(a, deviceId);
                }
                String cycle = need(a, "timeCycle");
                t.fluentPut("taskType", "once".equals(cycle) ? "onceTask" : "cycleTask").fluentPut("name", a.getString("name"))
                        .fluentPut("description", a.getString("description")).fluentPut("timeZone", a.getString("timeZone"))
                        .fluentPut("timePoint", need(a, "timePoint")).fluentPut("timeCycle", cycle)
                        .fluentPut("messageCode", a.getIntValue("messageCode")).fluentPut("payload", payload == null ? new byte[0] : payload)
                        .put("modifyTime", now);
                return out.fluentPut("taskId", t.get("taskId"));
            }
            case "zc-timer-task/startTask":
            case "zc-timer-task/stopTask":
                task(a, needId(a, "deviceId")).fluentPut("status", call.endsWith("startTask") ? 1 : 0).put("modifyTime", now);
                return out;
            case "zc-timer-task/deleteTask":
                tasks.remove(task(a, needId(a, "deviceId")).getLongValue("taskId"));
                return out;
            case "zc-timer-task/listTasks": {
                JSONArray list = new JSONArray();
                for (JSONObject t : tasks(needId(a, "deviceId"))) {
                    JSONObject copy = (JSONObject) t.clone();
                    copy.remove("payload");
                    list.add(copy);
                }
                return out.fluentPut("tasks", list);
            }
            case "zc-blobstore/getDownloadUrl": {
                String bucket = need(a, "bucket"), name = need(a, "name");
                JSONObject acl = blobAcls.get(bucket + "/" + name);
                if (acl == null || !acl.getBooleanValue("publicRead") && acl.getLongValue("owner") != uid) {
                    throw new Fail(NOT_FOUND, "no such file: " + bucket + "/" + name);
                }
                long expire = a.getLongValue("expireTime");
                return out.fluentPut("downloadUrl", "http://" + address() + "/blob/" + URLEncoder.encode(bucket, "UTF-8") + "/"
                        + URLEncoder.encode(name, "UTF-8") + "?expires=" + (expire > 0 ? System.currentTimeMillis() / 1000 + expire : 0));
            }
            case "zc-blobstore/uploadFileInfo": {
                String key = need(a, "bucket") + "/" + need(a, "name");
                JSONObject acl = a.getJSONObject("acl");
                long deadline = System.currentTimeMillis() / 1000 + 3600;
                String policy = new JSONObject().fluentPut("scope", key).fluentPut("deadline", deadline).toJSONString();
                String token = "standin:" + UUID.randomUUID() + ":"
                        + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
                upTokens.put(token, new JSONObject().fluentPut("key", key).fluentPut("deadline", deadline).fluentPut("owner", uid)
                        .fluentPut("publicRead", acl == null || acl.getBooleanValue("publicRead")));
                return out.fluentPut("uptoken", token);
            }
            case "zc-queryengine/write": {
                if (collection == null || payload == null) throw new Fail(INVALID_PARAMETERS, "collection and event required");
                JSONObject event = JSON.parseObject(new String(payload, StandardCharsets.UTF_8));
                event.put("userId", uid);
                events.computeIfAbsent(collection, k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(event);
                return out;
            }
            case "zc-notify/addAlias":
                if (needId(a, "alias") != uid) throw new Fail(DENIED, "alias must be the user's own id");
                aliases.add(uid);
                return out;
            case "zc-notify/poll": {
                if (needId(a, "alias") != uid || !aliases.contains(uid)) throw new Fail(NOT_FOUND, "alias not registered");
                BlockingQueue<String> q = inbox.computeIfAbsent(uid, k -> new LinkedBlockingQueue<>());
                List<String> messages = new ArrayList<>();
                String first = q.poll(3, TimeUnit.SECONDS);
                if (first != null) {
                    messages.add(first);
                    q.drainTo(messages);
                }
                return out.fluentPut("messages", messages);
            }
            default:
                throw new Fail(NOT_FOUND, "no such method: " + call);
        }
    }

    private JSONObject task(JSONObject a, long deviceId) {
        JSONObject t = tasks.get(needId(a, "taskId"));
        if (t == null || t.getLongValue("deviceId") != deviceId) throw new Fail(NOT_FOUND, "no such task");
        return t;
    }

    private void download(HttpExchange x, String path) throws IOException {
        String[] p = path.split("/");
        String query = x.getRequestURI().getQuery();
        long expires = query != null && query.startsWith("expires=") ? Long.parseLong(query.substring(8)) : 0;
        byte[] data = p.length == 4 ? blob(URLDecoder.decode(p[2], "UTF-8"), URLDecoder.decode(p[3], "UTF-8")) : null;
        if (data == null || expires > 0 && System.currentTimeMillis() / 1000 > expires) {
            reply(x, data == null ? 404 : 403, "text/plain", new byte[0]);
            return;
        }
        String range = x.getRequestHeaders().getFirst("Range");
        int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
        if (from > 0 && from < data.length) {
            x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            reply(x, 206, "application/octet-stream", Arrays.copyOfRange(data, from, data.length));
        } else {
            reply(x, 200, "application/octet-stream", data);
        }
    }

    /** The uploader's form post: token, key, crc32 and file parts. */
    private void upload(HttpExchange x, byte[] body) throws IOException {
        Map<String, byte[]> form = form(x.getRequestHeaders().getFirst("Content-Type"), body);
        x.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        String token = form.containsKey("token") ? new String(form.get("token"), StandardCharsets.UTF_8) : "";
        String key = form.containsKey("key") ? new String(form.get("key"), StandardCharsets.UTF_8) : "";
        JSONObject t = upTokens.get(token);
        byte[] file = form.get("file");
        String error = null;
        int status = 200;
        if (t == null || !t.getString("key").equals(key) || t.getLongValue("deadline") < System.currentTimeMillis() / 1000) {
            status = 401;
            error = "invalid token";
        } else if (file == null) {
            status = 400;
            error = "no file";
        } else if (form.containsKey("crc32") && Long.parseLong(new String(form.get("crc32"), StandardCharsets.UTF_8)) != (crc(file) & 0xFFFFFFFFL)) {
            status = 406;
            error = "crc32 not match";
        }
        JSONObject out = new JSONObject();
        if (error != null) {
            out.put("error", error);
        } else {
            blobs.put(key, file);
            blobAcls.put(key, new JSONObject().fluentPut("publicRead", t.get("publicRead")).fluentPut("owner", t.get("owner")));
            out.fluentPut("key", key).put("hash", Integer.toHexString(crc(file)));
        }
        reply(x, status, "application/json", out.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /** A multipart/form-data body's parts by name; empty when the type names no boundary. */
    public static Map<String, byte[]> form(String contentType, byte[] body) {
        Map<String, byte[]> parts = new java.util.HashMap<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!b.find()) return parts;
        Pattern name = Pattern.compile("name=\"([^\"]*)\"");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher m = name.matcher(h > 0 ? part.substring(0, h) : "");
            if (m.find()) parts.put(m.group(1), part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }
}
