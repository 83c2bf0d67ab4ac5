// Stand-in for the app's backend (net.JApi's 25 calls and Fragment4's avatar upload) on 127.0.0.1, state in memory
// from /standin/backend/seed.json. Routes on the last two path segments. Tokens issued at login are kept (mobile -> token)
// in the file named by -Dstandin.backend.tokens, default ${java.io.tmpdir}/standin-backend-tokens.json.
package standin.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import standin.cloud.CloudServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.BiConsumer;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer implements HttpHandler {
    static final DateTimeFormatter MIN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"), SEC = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String[] TASK = {"repairId", "userId", "typeId", "title", "deviceTypeId", "filterTypeIds", "orderTime", "contact", "mobile", "address", "start", "end"},
            USER = {"username", "usercard", "pid", "cid", "tid", "town", "address", "serviceContact", "serviceMobile"},
            PROFILE = {"logo", "nickname", "sex", "birthday", "mobile", "store", "position"};
    private final JSONObject seed;
    private final JSONArray techs, orders, customers, devices, filters, deviceTypes, news = new JSONArray();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, byte[]> logos = new HashMap<>();
    private final Path tokenFile = Paths.get(System.getProperty("standin.backend.tokens", System.getProperty("java.io.tmpdir") + "/standin-backend-tokens.json"));
    private final Random rnd = new Random();
    private final HttpServer http;
    private BiConsumer<Long, String> sink;
    private String lastCode;
    private int nextId = 1000;

    public static BackendServer start(int port) throws IOException { return new BackendServer(port); }

    private BackendServer(int port) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/standin/backend/seed.json")) {
            seed = JSON.parseObject(new String(in.readAllBytes(), UTF_8));
        }
        techs = seed.getJSONArray("technicians");
        customers = seed.getJSONArray("customers");
        devices = seed.getJSONArray("devices");
        filters = seed.getJSONArray("filters");
        deviceTypes = seed.getJSONArray("deviceTypes");
        if (Files.exists(tokenFile)) {
            JSONObject saved = JSON.parseObject(Files.readString(tokenFile));
            for (JSONObject t : list(techs)) if (saved.containsKey(t.getString("mobile"))) t.put("token", saved.getString(t.getString("mobile")));
        }
        for (JSONObject o : list(devices)) o.put("time", o.containsKey("day") ? day(o) : "");
        for (JSONObject o : list(filters)) if (o.containsKey("day")) o.put("time", day(o));
        orders = new JSONArray();
        for (JSONObject o : list(seed.getJSONArray("orders"))) addOrder(o);
        for (Object n : seed.getJSONArray("news")) {
            JSONArray a = (JSONArray) n;
            news.add(obj("time", SEC.format(LocalDateTime.now().minusHours(a.getIntValue(0))), "content", a.getString(1)));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
        http.start();
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/v1.0/"; }

    public void stop() { http.stop(0); }

    public void setPushSink(BiConsumer<Long, String> sink) { this.sink = sink; }

    /** A new waiting order (from seed "newOrder", start tomorrow) for the first technician; pushed to its acuid. */
    public String assignNewOrder(String typeId, String title) { return assignNewOrder(techs.getJSONObject(0).getString("mobile"), typeId, title); }

    public String assignNewOrder(String techMobile, String typeId, String title) {
        JSONObject o = new JSONObject(new HashMap<>(seed.getJSONObject("newOrder"))), t;
        synchronized (this) {
            t = find(techs, "mobile", techMobile);
            String id = "" + ++nextId;
            o.fluentPut("repairId", id).fluentPut("typeId", typeId).fluentPut("status", "wait").fluentPut("tech", techMobile).fluentPut("userId", "u" + id);
            if (title != null) o.put("title", title);
            if (!typeId.matches("[13]")) for (String k : new String[]{"sn", "deviceTypeId", "filterTypeIds"}) o.remove(k);
            addOrder(o);
        }
        if (sink != null) sink.accept(Long.parseLong(t.getString("acuid")), obj("type", "newOrder", "repairId", o.get("repairId"), "title", o.get("title")).toJSONString());
        return o.getString("repairId");
    }

    /** Publishes a news item now: it tops the 消息 list and is newer than any the app has stored. */
    public synchronized void publishNews(String content) { news.add(0, obj("time", SEC.format(LocalDateTime.now()), "content", content)); }

    // Accessors for tests: the live records.
    public synchronized JSONObject order(String repairId) { return find(orders, "repairId", repairId); }
    public synchronized JSONObject technician(String mobile) { return find(techs, "mobile", mobile); }
    public synchronized JSONObject device(String sn) { return find(devices, "sn", sn); }
    public synchronized JSONObject customer(String mobile) { return find(customers, "mobile", mobile); }
    public synchronized JSONObject filter(String code) { return find(filters, "code", code); }
    public synchronized String lastCode() { return lastCode; }

    private void addOrder(JSONObject o) {
        LocalDateTime s = LocalDate.now().plusDays(o.getIntValue("day")).atTime(LocalTime.parse(o.getString("at"))), ot = s.minusDays(1);
        if (ot.isAfter(LocalDateTime.now())) ot = LocalDateTime.now();
        o.putIfAbsent("title", seed.getJSONObject("typeTitles").getString(o.getString("typeId")));
        o.putIfAbsent("tech", techs.getJSONObject(0).getString("mobile"));
        o.fluentPut("start", MIN.format(s)).fluentPut("end", MIN.format(s.plusHours(2))).fluentPut("orderTime", MIN.format(s));
        for (String k : TASK) o.putIfAbsent(k, "");
        String st = o.getString("status");
        List<String> pending = new ArrayList<>();
        if (o.getString("typeId").equals("3") && !st.equals("done"))
            for (String f : o.getString("filterTypeIds").split(",")) if (!f.isEmpty()) pending.add(f);
        o.fluentPut("pending", new JSONArray(new ArrayList<>(pending))).fluentPut("states", new JSONArray());
        state(o, "已派单", ot);
        if (!st.equals("wait")) state(o, "已接单", ot.plusMinutes(30));
        if (st.equals("done")) state(o, "已完成", s.plusHours(1));
        orders.add(o);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        byte[] out;
        String[] seg = ex.getRequestURI().getPath().split("/");
        String key = (seg.length > 1 ? seg[seg.length - 2] + "/" : "") + seg[seg.length - 1], ct = "application/json; charset=utf-8";
        byte[] body = ex.getRequestBody().readAllBytes();
        synchronized (this) {
            if (key.startsWith("logo/")) {
                out = logos.get(seg[seg.length - 1]);
                ct = "image/png";
            } else {
                JSONObject r;
                try {
                    r = call(key.toLowerCase(), params(ex, body), ex.getRequestHeaders().getFirst("token"), ex.getRequestHeaders().getFirst("Content-Type"), body);
                } catch (Exception e) {
                    r = err(e.toString());
                }
                out = r.toJSONString().getBytes(UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", ct);
        ex.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
        if (out != null) ex.getResponseBody().write(out);
        ex.close();
    }

    private JSONObject call(String key, Map<String, String> p, String token, String type, byte[] body) throws IOException {
        String mobile = a(p, "mobile"), now = SEC.format(LocalDateTime.now());
        JSONObject t, o, d, f;
        switch (key) {
            case "repairuser/login":
                t = find(techs, "mobile", mobile);
                if (t == null || !t.getString("password").equalsIgnoreCase(a(p, "password"))) return err("手机号或密码错误");
                if (t.getString("token").isEmpty()) {
                    t.put("token", UUID.randomUUID().toString().replace("-", ""));
                    JSONObject saved = new JSONObject();
                    for (JSONObject x : list(techs)) if (!x.getString("token").isEmpty()) saved.put(x.getString("mobile"), x.getString("token"));
                    Files.writeString(tokenFile, saved.toJSONString());
                }
                return ok(pick(t, "uid", "token", "acuid", "actoken").fluentPut("version", seed.getString("configVersion")));
            case "repairuser/getvcode":
                if (find(techs, "mobile", mobile) == null) return err("手机号未注册");
                return ok(issue("reset:" + mobile));
            case "repairuser/forgetpsw":
                t = find(techs, "mobile", mobile);
                if (t == null || !a(p, "code").equals(codes.get("reset:" + mobile)) || a(p, "password").isEmpty()) return err("验证码错误");
                codes.remove("reset:" + mobile);
                t.put("password", a(p, "password").toLowerCase());
                return ok("");
        }
        JSONObject me = token == null || token.isEmpty() ? null : find(techs, "token", token);
        if (me == null) return err("请重新登录").fluentPut("result", 0);
        o = find(orders, "repairId", a(p, "repairId"));
        if (o != null && !o.getString("tech").equals(me.getString("mobile"))) o = null;
        String st = o == null ? "" : o.getString("status");
        switch (key) {
            case "common/config":
                return ok(obj("filterTypes", seed.get("filterTypes"), "deviceTypes", deviceTypes));
            case "common/common":
                return ok(obj("provinces", seed.get("provinces"), "citys", seed.get("citys"), "towns", seed.get("towns")));
            case "repair/waitconfirmlist":
                return ok(tasks(me, "wait", null, 1, 1000));
            case "repair/todolist":
                return ok(new JSONArray(Arrays.asList(obj("type", "1", "num", tasks(me, "todo", "1", 1, 1000).size()),
                        obj("type", "2", "num", tasks(me, "todo", "2", 1, 1000).size()), obj("type", "3", "num", tasks(me, "todo", "3", 1, 1000).size()))));
            case "repair/sublist":
                return ok(tasks(me, a(p, "state").equals("1") ? "done" : "todo", a(p, "type"), num(a(p, "pageindex")), 10));
            case "repair/confirm":
            case "repair/refuse":
                if (o == null) return err("工单不存在");
                boolean confirm = key.endsWith("confirm");
                if (st.equals("wait")) {
                    o.put("status", confirm ? "todo" : "refused");
                    if (!confirm) o.put("reason", a(p, "content"));
                    state(o, confirm ? "已接单" : "已拒绝", LocalDateTime.now());
                } else if (!st.equals(confirm ? "todo" : "refused")) return err("工单状态已变更");
                return ok("");
            case "repair/detail":
                if (o == null) return err("工单不存在");
                d = find(deviceTypes, "typeId", o.getString("deviceTypeId"));
                List<String> names = new ArrayList<>();
                for (String id : o.getString("filterTypeIds").split(",")) if ((f = find(seed.getJSONArray("filterTypes"), "typeId", id)) != null) names.add(f.getString("title"));
                return ok(obj("states", o.get("states"), "deviceTypeId", d == null ? "" : d.getString("model"), "filterTypeIds", String.join(",", names),
                        "repairUser", me.getString("nickname"), "store", me.getString("store")));
            case "repair/finish":
            case "repair/replace":
                if (o == null) return err("工单不存在");
                if (st.equals("done")) return ok("");
                if (!st.equals("todo")) return err("工单状态错误");
                if (key.endsWith("replace")) {
                    if ((d = find(devices, "sn", o.getString("sn"))) == null) return err("设备不存在");
                    if (a(p, "physicalDeviceId").isEmpty()) return err("主板编号为空");
                    for (String k : new String[]{"physicalDeviceId", "longitude", "latitude"}) d.put(k, a(p, k));
                    state(o, "已更换主板", LocalDateTime.now());
                } else {
                    if (!o.getJSONArray("pending").isEmpty()) return err("滤芯未全部更换");
                    o.put("content", a(p, "content"));
                }
                o.put("status", "done");
                state(o, "已完成", LocalDateTime.now());
                return ok("");
            case "repair/changefilter2":
                if (o == null || !st.equals("todo")) return err("工单不存在");
                if ((f = find(filters, "code", a(p, "code"))) == null) return err("滤芯无效");
                if (!f.getString("state").equals("0")) return err("滤芯已被激活");
                if (!o.getJSONArray("pending").remove(f.getString("typeId"))) return err("该滤芯无需更换");
                d = find(devices, "sn", o.getString("sn"));
                f.fluentPut("state", "2").fluentPut("deviceId", d == null ? "" : d.getString("deviceId")).fluentPut("sn", a(p, "sn")).fluentPut("time", now);
                state(o, "已更换" + find(seed.getJSONArray("filterTypes"), "typeId", f.getString("typeId")).getString("title"), LocalDateTime.now());
                return ok(obj("typeId", f.getString("typeId")));
            case "news/newslist":
                int from = Math.min(news.size(), (num(a(p, "pageindex")) - 1) * 20);
                return ok(new JSONArray(news.subList(from, Math.min(news.size(), from + 20))));
            case "news/ifnewslist":
                long since = Long.parseLong(a(p, "time").isEmpty() ? "0" : a(p, "time"));
                int newer = 0;
                for (JSONObject n : list(news))
                    if (LocalDateTime.parse(n.getString("time"), SEC).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() > since) newer = 1;
                return ok(obj("Result", newer));
            case "repairuser/mylist":
                return ok(pick(me, PROFILE));
            case "repairuser/usernews":
                if (!a(p, "sex").matches("[01]?|未设置")) return err("性别参数错误");
                if (a(p, "sex").matches("[01]")) me.put("sex", a(p, "sex"));
                if (a(p, "birthday").matches("\\d{4}-\\d{2}-\\d{2}")) me.put("birthday", LocalDate.parse(a(p, "birthday")).toString());
                return ok("");
            case "repairuser/restpwe":
                if (!me.getString("password").equalsIgnoreCase(a(p, "oldpsw"))) return err("原密码错误");
                if (a(p, "newpsw").isEmpty()) return err("新密码为空");
                me.put("password", a(p, "newpsw").toLowerCase());
                return ok("");
            case "repairuser/uploadlogo":
                byte[] photo = CloudServer.form(type, body).get("photo");
                if (photo == null || photo.length == 0) return err("没有图片").fluentPut("result", 0);
                String name = me.getString("uid") + "-" + ++nextId + ".png";
                logos.put(name, photo);
                me.put("logo", baseUrl() + "logo/" + name);
                return ok(obj("logo", me.getString("logo"))).fluentPut("result", 1);
            case "user/mobileexists":
                t = find(customers, "mobile", mobile);
                return ok(t == null ? obj("Result", "0") : obj("Result", "1", "userInfo", pick(t, USER)));
            case "user/getvcode":
                if (!mobile.matches("1\\d{10}")) return err("手机号格式错误");
                return ok(issue("register:" + mobile));
            case "device/adddevice":
                String sn = a(p, "sn");
                if (sn.isEmpty()) return err("设备编号为空");
                if ((t = find(customers, "mobile", mobile)) == null) {
                    if (!mobile.matches("1\\d{10}") || !a(p, "code").equals(codes.get("register:" + mobile))) return err("验证码错误");
                    codes.remove("register:" + mobile);
                    customers.add(t = obj("userId", "u" + ++nextId, "mobile", mobile, "password", a(p, "password").toLowerCase()));
                }
                for (String k : USER) if (!a(p, k).isEmpty()) t.put(k, a(p, k));
                if ((d = find(devices, "sn", sn)) == null) {
                    JSONObject dt = find(deviceTypes, "title", a(p, "title"));
                    devices.add(d = obj("deviceId", "" + ++nextId, "sn", sn, "typeId", dt == null ? "0" : dt.getString("typeId"), "roBinded", "0"));
                }
                for (String k : new String[]{"physicalDeviceId", "longitude", "latitude", "serviceMobile", "serviceContact", "repairMobile", "repairContact"}) d.put(k, a(p, k));
                d.fluentPut("binded", "1").fluentPut("time", now).fluentPut("userId", t.getString("userId"));
                return ok(obj("userId", t.getString("userId"), "deviceId", d.getString("deviceId")));
            case "device/checkdevice":
                d = find(devices, "sn", a(p, "sn"));
                return ok(d == null ? obj("typeId", "0", "binded", "0", "roBinded", "0", "time", "") : pick(d, "typeId", "binded", "roBinded", "time"));
            case "filter/checkfilter":
                f = find(filters, "code", a(p, "code"));
                return ok(f == null ? obj("state", "1", "typeId", "") : pick(f, "state", "typeId"));
            case "filter/activefilter2":
                if ((d = find(devices, "deviceId", a(p, "deviceId"))) == null) return err("设备不存在");
                if ((f = find(filters, "code", a(p, "code"))) == null) return err("滤芯无效");
                if (!f.getString("state").equals("0")) return err("滤芯已被激活");
                JSONObject dt = find(deviceTypes, "typeId", d.getString("typeId"));
                if (dt == null || !Arrays.asList(dt.getString("filters").split(",")).contains(f.getString("typeId"))) return err("滤芯型号不符");
                f.fluentPut("state", "2").fluentPut("deviceId", d.getString("deviceId")).fluentPut("userId", a(p, "userId")).fluentPut("sn", a(p, "sn")).fluentPut("time", now);
                d.fluentPut("roBinded", "1").fluentPut("activeTime", now);
                return ok(obj("content", f.getString("typeId")));
        }
        return err("未知接口 " + key);
    }

    /** Orders of me in a status, filtered by day ("1" today, "2" tomorrow, else all), as TaskBeans, page of size n. */
    private JSONArray tasks(JSONObject me, String status, String type, int page, int n) {
        String day = "1".equals(type) ? LocalDate.now().toString() : "2".equals(type) ? LocalDate.now().plusDays(1).toString() : "";
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject o : list(orders))
            if (o.getString("tech").equals(me.getString("mobile")) && o.getString("status").equals(status) && o.getString("start").startsWith(day)) r.add(o);
        r.sort((x, y) -> x.getString("start").compareTo(y.getString("start")) * (status.equals("done") ? -1 : 1));
        JSONArray out = new JSONArray();
        for (JSONObject o : r.subList(Math.min(r.size(), (page - 1) * n), Math.min(r.size(), page * n))) out.add(pick(o, TASK));
        return out;
    }

    private String issue(String key) {
        codes.put(key, lastCode = String.format("%06d", rnd.nextInt(1000000)));
        System.out.println("standin backend: SMS code " + lastCode + " for " + key);
        return "";
    }

    private static void state(JSONObject o, String s, LocalDateTime t) { o.getJSONArray("states").add(obj("state", s, "time", SEC.format(t))); }

    private static String day(JSONObject o) { return SEC.format(LocalDate.now().plusDays(o.getIntValue("day")).atTime(10, 0)); }

    private static int num(String s) { return s.matches("\\d+") && !s.equals("0") ? Integer.parseInt(s) : 1; }

    private static JSONObject ok(Object data) { return obj("error", "", "data", data); }

    private static JSONObject err(String msg) { return obj("error", obj("code", 1, "msg", msg), "data", new JSONArray()); }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static JSONObject pick(JSONObject o, String... keys) {
        JSONObject r = new JSONObject();
        for (String k : keys) r.put(k, o.getString(k) == null ? "" : o.getString(k));
        return r;
    }

    @SuppressWarnings("unchecked")
    private static List<JSONObject> list(JSONArray a) { return (List<JSONObject>) (List<?>) a; }

    private static JSONObject find(JSONArray a, String k, String v) {
        for (JSONObject o : list(a)) if (v != null && v.equals(o.getString(k))) return o;
        return null;
    }

    private static String a(Map<String, String> p, String name) {
        return p.getOrDefault(name, "");
    }

    /** Query string plus a form or JSON body. */
    private static Map<String, String> params(HttpExchange ex, byte[] body) {
        Map<String, String> p = new HashMap<>();
        String ct = ex.getRequestHeaders().getFirst("Content-Type"), q = ex.getRequestURI().getRawQuery();
        List<String> forms = new ArrayList<>(Arrays.asList(q == null ? "" : q));
        if (ct != null && ct.contains("json")) JSON.parseObject(new String(body, UTF_8)).forEach((k, v) -> p.put(k, String.valueOf(v)));
        else if (ct == null || !ct.contains("multipart")) forms.add(new String(body, UTF_8));
        for (String f : forms)
            for (String kv : f.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
        return p;
    }
}
