// Stand-in: a plain stand-in of the monitoring server (and of the WiFi module's configuration pages),
// not the real service. The JVM's http.proxyHost/http.proxyPort send every HTTP request of the app here,
// so requests arrive in absolute form and are routed on host and path. State is kept in memory, seeded
// from stubs/server/seed.json; each reply is computed from what is stored or was sent.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class MonitorServer {

    public static class User {
        public String id, name, password, md5, email, role = "1", deviceToken = "";
        public String push = "1", pushException = "1", pushDaily = "0";
    }

    public static class Station {
        public String id, owner, name, pic, created, lat, lng;
        public double price;
    }

    /** A known inverter; station is null until it is registered. */
    public static class Device {
        public String sn, check, station, firmware, desc = "", status = "Normal", errormsg = "", since, outputDate;
        public double kw, power, load;
        public int warrantyYears;
        public JsonObject config;
    }

    public static class Software {
        public String name, versionName, cn, en;
        public int versionCode;
    }

    /** The WiFi module: kind "en", "en-old" (no finish_success_en page) or "cn". */
    public static class Module {
        public String kind = "en", user = "admin", password = "admin", ssid = "", security = "", psk = "";
        public List<String> ssids = new ArrayList<>();
        public int restarts;
    }

    /** One request as it arrived. */
    public static class Received {
        public String method, host, path;
        public Map<String, String> query, form;
        public int status;
        public String toString() { return method + " " + host + path + " " + query + " " + form + " -> " + status; }
    }

    static class Seed {
        List<String> hosts;
        List<User> users;
        List<Station> stations;
        List<Device> devices;
        JsonObject remoteDefaults;
        List<Software> software;
        Module module;
    }

    public final List<String> hosts;
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Station> stations = new LinkedHashMap<>();
    public final Map<String, Device> devices = new LinkedHashMap<>();
    public final Map<String, Software> software = new LinkedHashMap<>();
    /** Latest settings upload (PostConfigParamForBP) per SN, as posted. */
    public final Map<String, Map<String, String>> uploads = new LinkedHashMap<>();
    public final Module module;
    public final List<Received> received = Collections.synchronizedList(new ArrayList<>());
    private final JsonObject remoteDefaults;
    private HttpServer http;

    public MonitorServer(Path seedFile) throws IOException {
        Seed s;
        try (Reader r = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            s = new Gson().fromJson(r, Seed.class);
        }
        hosts = s.hosts;
        remoteDefaults = s.remoteDefaults;
        module = s.module;
        for (User u : s.users) {
            u.md5 = md5(u.password);
            users.put(u.id, u);
        }
        for (Station st : s.stations) stations.put(st.id, st);
        for (Device d : s.devices) {
            if (d.since == null && d.station != null) d.since = stations.get(d.station).created;
            if (d.config == null) d.config = defaultConfig(d.sn);
            devices.put(d.sn, d);
        }
        for (Software w : s.software) software.put(w.name, w);
    }

    /** Seed file used when none is given: stubs/server/seed.json under the working directory. */
    public static Path defaultSeed() {
        return Paths.get("stubs", "server", "seed.json");
    }

    /** For tests: starts on a free loopback port with the default seed and points the JVM's HTTP proxy at it. */
    public static MonitorServer start() throws IOException {
        MonitorServer s = new MonitorServer(defaultSeed());
        s.listen(0);
        s.useAsProxy();
        return s;
    }

    public synchronized void listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "monitor-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    private String proxyHostBefore, proxyPortBefore;

    /** Sets http.proxyHost/http.proxyPort so every HTTP client of the JVM comes here; stop() puts back what was there. */
    public void useAsProxy() {
        proxyHostBefore = System.setProperty("http.proxyHost", "127.0.0.1");
        proxyPortBefore = System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    public void stop() {
        if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
            restore("http.proxyHost", proxyHostBefore);
            restore("http.proxyPort", proxyPortBefore);
        }
        http.stop(0);
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    /** The last request whose path ends with the given name, or null. */
    public Received last(String name) {
        synchronized (received) {
            for (int i = received.size() - 1; i >= 0; i--) {
                if (received.get(i).path.endsWith(name)) return received.get(i);
            }
        }
        return null;
    }

    public synchronized User userByName(String name) {
        for (User u : users.values()) if (u.name.equals(name)) return u;
        return null;
    }

    public synchronized List<Station> stationsOf(String userId) {
        List<Station> l = new ArrayList<>();
        for (Station st : stations.values()) if (st.owner.equals(userId)) l.add(st);
        return l;
    }

    public synchronized List<Device> devicesOf(String stationId) {
        List<Device> l = new ArrayList<>();
        for (Device d : devices.values()) if (stationId.equals(d.station)) l.add(d);
        return l;
    }

    // ---- HTTP ------------------------------------------------------------------------------

    private static class Reply {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        String header;
    }

    private void handle(HttpExchange ex) throws IOException {
        Received rq = new Received();
        URI uri = ex.getRequestURI();
        rq.method = ex.getRequestMethod();
        rq.host = uri.getHost();
        rq.path = uri.getRawPath();
        rq.query = parseForm(uri.getRawQuery());
        byte[] in = ex.getRequestBody().readAllBytes();
        rq.form = parseForm(new String(in, StandardCharsets.UTF_8));
        Reply r = new Reply();
        try {
            synchronized (this) {
                route(rq, ex.getRequestHeaders().getFirst("Authorization"), r);
            }
        } catch (RuntimeException e) {
            r.status = 400;
            r.type = "text/plain";
            r.body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        rq.status = r.status;
        received.add(rq);
        if (r.body == null) r.body = new byte[0];
        ex.getResponseHeaders().set("Content-Type", r.type);
        if (r.header != null) ex.getResponseHeaders().set("WWW-Authenticate", r.header);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body);
        }
    }

    private void route(Received rq, String auth, Reply r) throws IOException {
        // a request not sent through the proxy (curl straight at the port) is taken as one to the server
        boolean server = rq.host == null || hosts.contains(rq.host);
        if (server && rq.path.startsWith("/Mobile/")) {
            String name = rq.path.substring("/Mobile/".length());
            Map<String, String> p = new LinkedHashMap<>(rq.query);
            p.putAll(rq.form);
            JsonElement j = api(name, p);
            if (j == null) {
                notFound(r);
            } else {
                r.body = j.isJsonNull() ? new byte[0] : j.toString().getBytes(StandardCharsets.UTF_8);
            }
        } else if (server && rq.path.startsWith("/files/") && rq.path.endsWith(".apk")
                && software.containsKey(rq.path.substring(7, rq.path.length() - 4))) {
            Software w = software.get(rq.path.substring(7, rq.path.length() - 4));
            r.type = "application/vnd.android.package-archive";
            // The body is one line of text naming the software entry, served with the APK content
            // type. A real update download would be an installable package.
            r.body = ("placeholder apk: " + w.name + " " + w.versionName + " (" + w.versionCode + ")\n")
                    .getBytes(StandardCharsets.UTF_8);
        } else if (server && stationByPic(rq.path) != null) {
            r.type = "image/png";
            r.body = picture(stationByPic(rq.path));
        } else if (!server || rq.host == null) {
            modulePage(rq, auth, r);
        } else {
            notFound(r);
        }
    }

    private static void notFound(Reply r) {
        r.status = 404;
        r.type = "text/html";
        r.body = "<html><body>404 Not Found</body></html>".getBytes(StandardCharsets.UTF_8);
    }

    // ---- the monitoring server's API --------------------------------------------------------

    private JsonElement api(String name, Map<String, String> p) {
        User user = users.get(p.get("UserId"));
        JsonObject noUser = result("1", "User not found");
        switch (name) {
            case "LoginForNotification": {
                User u = userByName(p.getOrDefault("username", ""));
                JsonObject o = new JsonObject();
                if (u == null) {
                    o.addProperty("loginFlag", "1");
                } else if (!u.md5.equalsIgnoreCase(p.getOrDefault("password", ""))) {
                    o.addProperty("loginFlag", "2");
                } else {
                    u.deviceToken = p.getOrDefault("deviceToken", "");
                    o.addProperty("loginFlag", "0");
                    o.addProperty("userID", u.id);
                    o.addProperty("roleType", u.role);
                }
                return o;
            }
            case "GetUserDetail": {
                if (user == null) return noUser;
                JsonObject o = result("0", null);
                o.addProperty("UserName", user.name);
                o.addProperty("Email", user.email);
                return o;
            }
            case "UpdateUserDetail": {
                User u = user;
                String n = p.getOrDefault("UserName", ""), e = p.getOrDefault("Email", "");
                if (u == null) return noUser;
                if (n.isEmpty()) return result("1", "User name is empty");
                for (User o : users.values()) {
                    if (o != u && o.name.equals(n)) return result("2", null);
                    if (o != u && e.equalsIgnoreCase(o.email)) return result("3", null);
                }
                u.name = n;
                u.email = e;
                String pw = p.getOrDefault("Password", "");
                if (!pw.isEmpty()) {
                    u.md5 = pw.toLowerCase(Locale.ROOT);
                    u.password = null;
                }
                return result("0", null);
            }
            case "OneClickRegister": {
                Device d = barcode(p.get("BarCodeInfo"));
                if (d == null) return result("1", "SN or check code is wrong");
                if (userByName(d.sn) != null) return result("2", null);
                if (d.station != null) return result("1", "The device is already registered");
                User u = new User();
                u.id = nextId(users.keySet());
                u.name = d.sn;
                u.password = d.check;
                u.md5 = md5(d.check);
                u.email = "";
                users.put(u.id, u);
                register(d, newStation(u.id, d.sn, p));
                return result("0", null);
            }
            case "CreatePowerStation": {
                Device d = barcode(p.get("BarCodeInfo"));
                if (user == null) return noUser;
                if (d == null) return result("1", "SN or check code is wrong");
                if (d.station != null) return result("2", null);
                register(d, newStation(user.id, d.sn, p));
                return result("0", null);
            }
            case "AddDevice": {
                Station st = stations.get(p.get("stationId"));
                Device d = barcode(p.get("BarCodeInfo"));
                if (st == null || !st.owner.equals(p.get("UserId"))) return result("1", "Station not found");
                if (d == null) return result("1", "SN or check code is wrong");
                if (d.station != null) return result("2", null);
                register(d, st);
                return result("0", null);
            }
            case "GetMyPowerStationByUser": {
                JsonArray a = new JsonArray();
                User u = userByName(p.getOrDefault("userName", ""));
                if (u != null) {
                    for (Station st : stationsOf(u.id)) {
                        JsonObject o = new JsonObject();
                        double day = stationDay(st, LocalDate.now()), total = stationTotal(st);
                        o.addProperty("stationId", st.id);
                        o.addProperty("stationName", st.name);
                        o.addProperty("station_pic", st.pic);
                        o.addProperty("capacity", num(capacity(st), 1) + "kW");
                        o.addProperty("currentPower", num(currentPower(st) / 1000, 2) + "kW");
                        o.addProperty("value_dayIncome", num(day * st.price, 2));
                        o.addProperty("value_totalIncome", num(total * st.price, 2));
                        o.addProperty("value_eDayTotal", num(day, 2) + "kWh");
                        o.addProperty("value_eTotal", num(total, 2) + "kWh");
                        a.add(o);
                    }
                }
                return a;
            }
            case "GetMapData":
            case "GetMapDataByStationId": {
                JsonArray a = new JsonArray();
                User u = userByName(p.getOrDefault("username", ""));
                for (Station st : stations.values()) {
                    if (u != null && st.owner.equals(u.id) || st.id.equals(p.get("stationId"))) {
                        JsonObject o = new JsonObject();
                        o.addProperty("stationid", st.id);
                        o.addProperty("stationName", st.name);
                        o.addProperty("lat", st.lat);
                        o.addProperty("lng", st.lng);
                        o.addProperty("stationpic", st.pic);
                        o.addProperty("shadowpic", st.pic);
                        o.addProperty("contentinfo", st.name + ": " + num(currentPower(st) / 1000, 2) + "kW");
                        a.add(o);
                    }
                }
                return a;
            }
            case "GetMyPowerStationById": {
                Station st = station(p);
                double day = stationDay(st, LocalDate.now()), total = stationTotal(st);
                JsonObject o = new JsonObject();
                o.addProperty("curpower", num(currentPower(st) / 1000, 2) + "kW");
                // "Normal" when every device is, else the first other status; "Offline" without devices
                String status = devicesOf(st.id).isEmpty() ? "Offline" : "Normal";
                for (Device d : devicesOf(st.id)) if (status.equals("Normal")) status = d.status;
                o.addProperty("status", status);
                o.addProperty("capacity", num(capacity(st), 1) + "kW");
                o.addProperty("createdate", st.created);
                o.addProperty("eday", num(day, 2) + "kWh");
                o.addProperty("etotal", num(total, 2) + "kWh");
                o.addProperty("income", num(day * st.price, 2));
                o.addProperty("totalincome", num(total * st.price, 2));
                // 0.997 kg CO2 per kWh, in tonnes; a tree takes up 18.3 kg a year
                o.addProperty("co2reduce", num(day * 0.000997, 4));
                o.addProperty("totalco2reduce", num(total * 0.000997, 4));
                o.addProperty("treesaved", num(day * 0.997 / 18.3, 2));
                o.addProperty("totaltreesaved", num(total * 0.997 / 18.3, 2));
                return o;
            }
            case "GetMyDeviceListById": {
                JsonArray a = new JsonArray();
                for (Device d : devicesOf(station(p).id)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("inventersn", d.sn);
                    o.addProperty("FirmwareVersion", d.firmware == null ? "null" : d.firmware);
                    o.addProperty("desc", d.desc);
                    o.addProperty("power", num(d.power / 1000, 2) + "kW");
                    o.addProperty("status", d.status);
                    o.addProperty("eday", num(dayEnergy(d, LocalDate.now()), 2) + "kWh");
                    o.addProperty("etotal", num(totalEnergy(d), 2) + "kWh");
                    o.addProperty("errormsg", d.errormsg);
                    a.add(o);
                }
                return a;
            }
            case "GetPacLineChart": {
                Station st = station(p);
                LocalDate day = day(p.get("date"));
                JsonArray a = new JsonArray();
                if (stationDay(st, day) > 0) {
                    for (int m = SUNRISE; m <= SUNSET; m += STEP) {
                        double w = 0;
                        for (Device d : devicesOf(st.id)) w += powerAt(d, day, m);
                        a.add(pair("HourNum", hourMinute(m),
                                "HourPower", num(w, 0)));
                    }
                }
                return a;
            }
            case "GetEDayForMobile": {
                JsonObject o = new JsonObject();
                o.addProperty("EDay", num(stationDay(station(p), day(p.get("date"))), 2));
                return o;
            }
            case "GetPowerBarChart":
                return bars(devicesOf(station(p).id), p.get("queryType"), p.get("date"), false);
            case "GetPowerBarChartForES": {
                // the ES screen's year, month and day buttons send 0, 1, 2: years, months of a year, days of a month
                return bars(Collections.singletonList(deviceOf(station(p), p.get("strInverterSN"))), p.get("queryType"), p.get("date"), true);
            }
            case "GetSOCLineChart": {
                Device d = deviceOf(station(p), p.get("strInverterID"));
                LocalDate day = day(p.get("date"));
                JsonArray a = new JsonArray();
                if (dayEnergy(d, day) > 0 && d.config != null) {
                    // state of charge: 30 % at midnight; each step the PV power charges and the load drains
                    // the battery of the device's settings (Ah at 48 V), between 10 and 100 %
                    double kwh = d.config.get("BatteryCapacity1").getAsDouble() * 48 / 1000, soc = 30;
                    for (int m = 0; m < 24 * 60; m += STEP) {
                        a.add(pair("HourNum", hourMinute(m), "HourPower", num(soc, 0)));
                        soc += (powerAt(d, day, m) - d.load) * STEP / 60 / 1000 / kwh * 100;
                        soc = Math.max(10, Math.min(100, soc));
                    }
                }
                return a;
            }
            case "GetPushConfiguration": {
                if (user == null) return noUser;
                JsonObject o = result("0", null);
                o.addProperty("ReceivePushInfo", user.push);
                o.addProperty("ReceivePushExceptionInfo", user.pushException);
                o.addProperty("ReceivePushDailyReportInfo", user.pushDaily);
                return o;
            }
            case "SetPushConfigurationForReceivePushInfo":
            case "SetPushConfigurationForReceivePushExceptionInfo":
            case "SetPushConfigurationForReceivePushDailyReportInfo": {
                String key = name.substring("SetPushConfigurationFor".length());
                String v = p.get(key);
                if (user == null) return noUser;
                if (!"0".equals(v) && !"1".equals(v)) return result("1", key + " must be 0 or 1");
                if (key.endsWith("ExceptionInfo")) user.pushException = v;
                else if (key.endsWith("DailyReportInfo")) user.pushDaily = v;
                // the master flag carries both reports with it, as the push screens show it
                else user.push = user.pushException = user.pushDaily = v;
                return result("0", null);
            }
            case "QueryWarrantyMessageForSN": {
                Device d = devices.get(p.getOrDefault("sn", ""));
                JsonObject o = new JsonObject();
                boolean known = d != null && d.outputDate != null;
                o.addProperty("OutputDate", known ? d.outputDate : "");
                o.addProperty("WarrantyYears", known ? String.valueOf(d.warrantyYears) : "");
                o.addProperty("EndDate", known ? LocalDate.parse(d.outputDate).plusYears(d.warrantyYears).toString() : "");
                o.addProperty("ErrorMessage", known ? "" : "SN not found");
                return o;
            }
            case "GetNewSoftwareVersion": {
                Software w = software.get(p.getOrDefault("softwareName", ""));
                if (w == null) return null;
                JsonObject o = new JsonObject();
                o.addProperty("versionCode", String.valueOf(w.versionCode));
                o.addProperty("versionName", w.versionName);
                o.addProperty("cn_updateDescription", w.cn);
                o.addProperty("en_updateDescription", w.en);
                return o;
            }
            case "GetConfigParamForRemoteV2": {
                Device d = devices.get(p.getOrDefault("InverterSN", ""));
                // an SN without remote settings gets an empty body, which the screens skip
                return d == null || d.config == null ? JsonNull.INSTANCE : d.config;
            }
            case "PostConfigParamForRemoteBPV2":
            case "PostConfigParamForRemoteV2": {
                Device d = devices.get(p.getOrDefault("InverterSN", ""));
                JsonObject o = new JsonObject();
                if (d == null) {
                    o.addProperty("Result", 0);
                    return o;
                }
                if (d.config == null) d.config = new JsonObject();
                // a posted name is stored under its "...1" key where the record has one
                for (Map.Entry<String, String> e : p.entrySet()) {
                    String key = d.config.has(e.getKey() + "1") ? e.getKey() + "1" : e.getKey();
                    d.config.add(key, typed(d.config.get(key), e.getValue()));
                }
                o.addProperty("Result", 1);
                return o;
            }
            case "PostConfigParamForBP":
            case "PostConfigParamForES": {
                String sn = p.getOrDefault("SN", "");
                if (!sn.isEmpty()) uploads.put(sn, p);
                JsonObject o = new JsonObject();
                o.addProperty("Result", sn.isEmpty() ? 0 : 1);
                return o;
            }
            default:
                return null;
        }
    }

    private static JsonObject result(String code, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("Result", code);
        if (error != null) o.addProperty("ErrorMessage", error);
        return o;
    }

    private static JsonObject pair(String k1, String v1, String k2, String v2) {
        JsonObject o = new JsonObject();
        o.addProperty(k1, v1);
        o.addProperty(k2, v2);
        return o;
    }

    /** The posted text in the JSON type of the value it replaces (numbers stay numbers). */
    private static JsonElement typed(JsonElement old, String v) {
        boolean number = old != null && old.isJsonPrimitive() && old.getAsJsonPrimitive().isNumber();
        if ((number || old == null) && v.matches("-?\\d+")) return new JsonPrimitive(Long.parseLong(v));
        if ((number || old == null) && v.matches("-?\\d*\\.\\d+")) return new JsonPrimitive(Double.parseDouble(v));
        if (number) throw new IllegalArgumentException("not a number: " + v);
        return new JsonPrimitive(v);
    }

    private Device barcode(String code) {
        if (code == null || code.length() != 22) return null;
        Device d = devices.get(code.substring(0, 16));
        return d != null && d.check.equals(code.substring(16)) ? d : null;
    }

    private Station newStation(String owner, String name, Map<String, String> p) {
        Station st = new Station();
        st.id = nextId(stations.keySet());
        st.owner = owner;
        st.name = name;
        st.pic = "/pics/station" + st.id + ".png";
        st.created = LocalDate.now().toString();
        st.lat = p.getOrDefault("Latitude", "0.0");
        st.lng = p.getOrDefault("Longitude", "0.0");
        st.price = 0.5;
        stations.put(st.id, st);
        return st;
    }

    private void register(Device d, Station st) {
        devices.remove(d.sn);
        devices.put(d.sn, d); // lists show devices in the order they were registered
        d.station = st.id;
        d.since = LocalDate.now().toString();
        if (d.config == null) d.config = defaultConfig(d.sn);
    }

    private JsonObject defaultConfig(String sn) {
        if (!sn.matches(".*(ESU|EMU|BPU|BPS).*")) return null;
        JsonObject c = remoteDefaults.deepCopy();
        c.addProperty("InverterSN", sn);
        return c;
    }

    private static String nextId(Iterable<String> ids) {
        int max = 0;
        for (String id : ids) max = Math.max(max, Integer.parseInt(id));
        return String.valueOf(max + 1);
    }

    private Station station(Map<String, String> p) {
        Station st = stations.get(p.get("stationId"));
        if (st == null) throw new IllegalArgumentException("no station " + p.get("stationId"));
        return st;
    }

    private Device device(String sn) {
        Device d = devices.get(sn);
        if (d == null) throw new IllegalArgumentException("no device " + sn);
        return d;
    }

    /** A device of the station; the ES charts are asked for one inverter of the current station. */
    private Device deviceOf(Station st, String sn) {
        Device d = device(sn);
        if (!st.id.equals(d.station)) throw new IllegalArgumentException("no device " + sn + " in station " + st.id);
        return d;
    }

    private Station stationByPic(String path) {
        for (Station st : stations.values()) if (path.equals(st.pic)) return st;
        return null;
    }

    /** A small solid PNG, its colour taken from the station id. */
    private static byte[] picture(Station st) throws IOException {
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((Integer.parseInt(st.id) * 0.27f) % 1f, 0.5f, 0.9f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- energy: each device yields along a sine from sunrise to sunset, scaled by its kW and the day's weather

    static final int SUNRISE = 6 * 60, SUNSET = 18 * 60, STEP = 10;

    /** The day's weather factor, 0.4 to 1.0, from the date alone. */
    public static double weather(LocalDate day) {
        return 0.4 + 0.6 * ((day.getDayOfYear() * 7 + day.getYear()) % 10) / 9.0;
    }

    /** Watts at a minute of the day; zero before the device's first day or after today. */
    public static double powerAt(Device d, LocalDate day, int minute) {
        if (d.since == null || day.isBefore(LocalDate.parse(d.since)) || day.isAfter(LocalDate.now())
                || minute < SUNRISE || minute > SUNSET) return 0;
        // The power comes from a sine between sunrise and sunset, scaled by the device's kW and a
        // weather factor made from the date. A monitoring server reports what the inverters
        // measured instead.
        return d.kw * 1000 * weather(day) * Math.sin(Math.PI * (minute - SUNRISE) / (SUNSET - SUNRISE));
    }

    /** kWh of a day: the samples of the day's curve, each standing for STEP minutes. */
    public static double dayEnergy(Device d, LocalDate day) {
        double e = 0;
        for (int m = SUNRISE; m <= SUNSET; m += STEP) e += powerAt(d, day, m) * STEP / 60 / 1000;
        return e;
    }

    public static double totalEnergy(Device d) {
        double e = 0;
        if (d.since == null) return 0;
        for (LocalDate x = LocalDate.parse(d.since); !x.isAfter(LocalDate.now()); x = x.plusDays(1)) e += dayEnergy(d, x);
        return e;
    }

    public double stationDay(Station st, LocalDate day) {
        double e = 0;
        for (Device d : devicesOf(st.id)) e += dayEnergy(d, day);
        return e;
    }

    public double stationTotal(Station st) {
        double e = 0;
        for (Device d : devicesOf(st.id)) e += totalEnergy(d);
        return e;
    }

    public double currentPower(Station st) {
        double w = 0;
        for (Device d : devicesOf(st.id)) w += d.power;
        return w;
    }

    public double capacity(Station st) {
        double kw = 0;
        for (Device d : devicesOf(st.id)) kw += d.kw;
        return kw;
    }

    /**
     * Bars of GetPowerBarChart: queryType 2 days of a month, 1 months of a year, 0 every year; only
     * periods with a yield are listed. withLoad adds the load energy as ...Energy2 (ES form).
     */
    private static JsonArray bars(List<Device> ds, String queryType, String date, boolean withLoad) {
        LocalDate d = day(date);
        JsonArray a = new JsonArray();
        List<LocalDate[]> periods = new ArrayList<>();
        String prefix;
        if ("2".equals(queryType)) {
            prefix = "Day";
            YearMonth ym = YearMonth.from(d);
            for (int i = 1; i <= ym.lengthOfMonth(); i++) periods.add(new LocalDate[]{ym.atDay(i), ym.atDay(i)});
        } else if ("1".equals(queryType)) {
            prefix = "Month";
            for (int i = 1; i <= 12; i++) {
                YearMonth ym = YearMonth.of(d.getYear(), i);
                periods.add(new LocalDate[]{ym.atDay(1), ym.atEndOfMonth()});
            }
        } else if ("0".equals(queryType)) {
            prefix = "Year";
            LocalDate first = LocalDate.now();
            for (Device x : ds) if (x.since != null && LocalDate.parse(x.since).isBefore(first)) first = LocalDate.parse(x.since);
            for (int y = first.getYear(); y <= LocalDate.now().getYear(); y++) {
                periods.add(new LocalDate[]{LocalDate.of(y, 1, 1), LocalDate.of(y, 12, 31)});
            }
        } else {
            throw new IllegalArgumentException("queryType " + queryType);
        }
        for (LocalDate[] per : periods) {
            double e = 0, load = 0;
            for (LocalDate x = per[0]; !x.isAfter(per[1]); x = x.plusDays(1)) {
                for (Device dev : ds) {
                    double y = dayEnergy(dev, x);
                    e += y;
                    if (y > 0) load += dev.load * 24 / 1000;
                }
            }
            if (e <= 0) continue;
            JsonObject o = new JsonObject();
            int n = prefix.equals("Day") ? per[0].getDayOfMonth() : prefix.equals("Month") ? per[0].getMonthValue() : per[0].getYear();
            o.addProperty(prefix + "Num", String.valueOf(n));
            if (withLoad) {
                o.addProperty(prefix + "Energy1", num(e, 2));
                o.addProperty(prefix + "Energy2", num(load, 2));
            } else {
                o.addProperty(prefix + "Energy", num(e, 2));
            }
            a.add(o);
        }
        return a;
    }

    /** A date given as y, y-M or y-M-d (padded or not); the missing parts are 1. */
    static LocalDate day(String date) {
        if (date == null || !date.matches("\\d{4}(-\\d{1,2}){0,2}")) throw new IllegalArgumentException("bad date " + date);
        String[] f = date.split("-");
        return LocalDate.of(Integer.parseInt(f[0]), f.length > 1 ? Integer.parseInt(f[1]) : 1, f.length > 2 ? Integer.parseInt(f[2]) : 1);
    }

    static String hourMinute(int minute) {
        return (minute / 60) + ":" + String.format(Locale.US, "%02d", minute % 60);
    }

    static String num(double v, int digits) {
        return String.format(Locale.US, "%." + digits + "f", v);
    }

    // ---- the WiFi module's configuration pages -----------------------------------------------

    private void modulePage(Received rq, String auth, Reply r) {
        String want = "Basic " + Base64.getEncoder().encodeToString((module.user + ":" + module.password).getBytes(StandardCharsets.UTF_8));
        boolean en = module.kind.startsWith("en");
        String page = rq.path;
        boolean known = en ? page.equals("/sta_search_en.html")
                || page.equals(module.kind.equals("en") ? "/finish_success_en.html" : "/finish_success.html")
                : page.equals("/site_survey.html") || page.equals("/auto_success_cn.html") || page.equals("/finish_success_cn.html");
        if (!known) {
            notFound(r);
            return;
        }
        r.type = "text/html";
        if (auth == null || !auth.trim().equals(want)) {
            r.status = 401;
            r.header = "Basic realm=\"module\"";
            r.body = "<html><body>401 Unauthorized</body></html>".getBytes(StandardCharsets.UTF_8);
            return;
        }
        StringBuilder b = new StringBuilder("<html><body>\n");
        Map<String, String> f = rq.form;
        if (page.equals("/sta_search_en.html") || page.equals("/site_survey.html")) {
            for (String s : module.ssids) {
                b.append("<tr><td><a href=\"javascript:selectedSSIDChange('").append(s).append("','WPA2-PSK')\">")
                        .append(s).append("</a></td></tr>\n");
            }
        } else if (page.equals("/auto_success_cn.html")) {
            if (f.getOrDefault("sta_setting_ssid", "").isEmpty()) {
                b.insert(0, "ERROR: SSID is empty");
            } else {
                module.ssid = f.get("sta_setting_ssid");
                module.security = f.getOrDefault("sta_setting_auth", "") + "/" + f.getOrDefault("sta_setting_encry", "");
                module.psk = f.getOrDefault("sta_setting_wpakey", "");
                b.append("Settings saved.\n");
            }
        } else if (f.containsKey("sta_ssid") && f.get("sta_ssid").isEmpty()) {
            b.insert(0, "ERROR: SSID is empty");
        } else if ("RESTART".equals(f.get("HF_PROCESS_CMD")) || "finish".equals(f.get("module_cmd"))) {
            if (f.containsKey("sta_ssid")) {
                module.ssid = f.get("sta_ssid");
                module.security = f.getOrDefault("sta_sec_mode", "");
                module.psk = f.getOrDefault("sta_psk", "");
            }
            module.restarts++;
            b.append("Module restarts.\n");
        } else {
            b.insert(0, "ERROR: no command");
        }
        r.body = b.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    // ---- helpers ----------------------------------------------------------------------------

    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    public static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the stand-in alone: MonitorServer [port, default 8080] [seed file]. */
    public static void main(String[] args) throws IOException {
        MonitorServer s = new MonitorServer(args.length > 1 ? Paths.get(args[1]) : defaultSeed());
        s.listen(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("monitoring server stand-in on 127.0.0.1:" + s.port()
                + " (run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port() + ")");
    }
}
