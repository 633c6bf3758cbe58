// A small working stand-in for the app's API server (string resource `api`): it serves every path the
// app calls, the contract pages (`contract_link`) and a payment page (`blue_star_url`) that never
// pays. State is held in memory, seeded from /apiserver/seed.json (classpath) with dates and times
// computed from today at start. JDK HttpServer + Gson, listening on 127.0.0.1 only.
// Run alone: java -cp <classes>:<gson.jar> apiserver.ApiServer [port, default 18080]
// From tests: ApiServer s = ApiServer.start(18080); ... s.stop();  (public fields show the state)
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer {
    static final Gson G = new Gson();
    static final ZoneId Z = ZoneId.systemDefault();

    // Seed and state types; field names follow seed.json (and the app's JSON names where sent as is).
    public static class Gym {
        public String gymId, gymCode, rootGym, rootName, name, address, gymRule, appColor;
        public int reservLimit = 30, cancelLimit = 60, signLimit = 60, alarmLeftDay = 7, gcBookingLimit, rssi = 60,
                qrcodeEnable, fcmEnable, rpEnable, enterNo, qrcodeGen1, countLogbook, appShop, openDays = 7, major;
    }
    public static class DayOff { public int start, end; public String note; }
    public static class Member { public String gymId, signPassword, gymCustomerId; public DayOff dayOff; }
    public static class Customer { public String id, username, socialId, phone, email, gender, birthday; public List<Member> at; }
    public static class Coach { public String id, gymId, kind, nickName, fullName, profession, introduction, imageFileName; }
    /** A timed item: "min" minutes from the start minute, or "day" offset from today at "at" (HH:mm). */
    public static class Slot {
        public String id, gymId, coachId, title, note, at, scheduleDate, scheduleAt;
        public Integer min;
        public int day, duration, color;
        public long start;
        void place(LocalDateTime now) {
            LocalDateTime t = min != null ? now.plusMinutes(min) : now.toLocalDate().plusDays(day).atTime(LocalTime.parse(at));
            scheduleDate = t.toLocalDate().toString();
            scheduleAt = t.format(DateTimeFormatter.ofPattern("HH:mm"));
            start = t.atZone(Z).toInstant().toEpochMilli();
        }
    }
    public static class GClass extends Slot {
        public String subTitle, countType;
        public int cusLimit, taken, lock, altLimit;
        public float countNumber;
        public List<String> rsv, cf;
    }
    public static class CoachWs extends Slot { public String customerId, orderId, state; public int registered; }
    public static class Product {
        public String id, type, name;
        public List<String> gymIds, gifts = new ArrayList<>();
        public int unitPrice, duration, durationType, classNo, appUse = 1, status = 1;
    }
    public static class Order {
        public String id, customerId, gymId, productId, orderStatus, classStatus, opUserId, coachIds, gymOrderId, tradeInfo;
        public Double left;
        public int qty = 1, startDay, created;
        public long startUTC, createDTUTC;
    }
    public static class News { public String gymId, type, title, text, imgUrl, linkUrl; public int hoursAgo; public Integer modifiedHoursAgo; }
    /** One reservation request; held seats and alternate places are also in reservations. */
    public static class Rsv {
        public String key, customerId, classId, orderId, status;
        public int seats = 1, reason;
        public boolean alt, checked;
        public double deducted;
    }
    public static class Entry { public String customerId, gymId, via; public int major, minor; public long time; }
    static class Seed {
        String merchantId, hashKey, hashIV;
        Map<String, String> typeNames;
        List<Gym> gyms; List<Customer> customers; List<Coach> coaches; List<GClass> classes;
        List<CoachWs> coachWs; List<Product> products; List<Order> orders; List<News> news;
    }
    static class Fail extends RuntimeException {
        final int http, code;
        Fail(int http, int code, String message) { super(message); this.http = http; this.code = code; }
    }

    public final int port;
    public final String base;
    public final LocalDate day0 = LocalDate.now();
    public final Map<String, Gym> gyms = new LinkedHashMap<>();
    public final Map<String, Customer> customers = new LinkedHashMap<>();
    public final Map<String, Coach> coaches = new LinkedHashMap<>();
    public final Map<String, GClass> classes = new LinkedHashMap<>();
    public final Map<String, CoachWs> coachWs = new LinkedHashMap<>();
    public final Map<String, Product> products = new LinkedHashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final List<News> news;
    public final Map<String, String> tokens = new HashMap<>();      // appToken -> customer id
    public final List<Rsv> reservations = new ArrayList<>();         // seats and alternate places held now
    public final Map<String, Rsv> statusKeys = new HashMap<>();     // every reservation request
    public final Map<String, String> signs = new HashMap<>();       // customer id -> signature (base64)
    public final Map<String, String> fcmTokens = new HashMap<>();   // customer id -> FCM token
    public final List<Entry> entries = new ArrayList<>();           // gym entries by QR code / beacon
    final Seed seed;
    final HttpServer http;
    int seq = 100;

    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("API stand-in listening on " + s.base);
    }

    public void stop() {
        http.stop(0);
    }

    ApiServer(int port) throws IOException {
        try (Reader r = new InputStreamReader(ApiServer.class.getResourceAsStream("/apiserver/seed.json"), UTF_8)) {
            seed = G.fromJson(r, Seed.class);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.port = http.getAddress().getPort();
        base = "http://127.0.0.1:" + this.port + "/";
        LocalDateTime now = LocalDateTime.now().withSecond(0).withNano(0);
        seed.gyms.forEach(g -> gyms.put(g.gymId, g));
        seed.customers.forEach(c -> customers.put(c.id, c));
        seed.coaches.forEach(c -> coaches.put(c.id, c));
        seed.products.forEach(p -> products.put(p.id, p));
        for (GClass k : seed.classes) {
            k.place(now);
            classes.put(k.id, k);
            if (k.rsv != null) for (String cu : k.rsv) {
                Rsv r = new Rsv();
                r.customerId = cu; r.classId = k.id; r.status = "Reserved";
                r.checked = k.cf != null && k.cf.contains(cu);
                reservations.add(r);
            }
        }
        for (CoachWs w : seed.coachWs) { w.place(now); coachWs.put(w.id, w); }
        for (Order o : seed.orders) {
            if (o.left == null) o.left = (double) products.get(o.productId).classNo * o.qty;
            o.startUTC = sec(day0.plusDays(o.startDay));
            o.createDTUTC = sec(day0.plusDays(o.created)) + 11 * 3600;
            o.gymOrderId = gyms.get(o.gymId).gymCode + o.id.replaceAll("\\D", "");
            orders.put(o.id, o);
        }
        news = seed.news;
        for (News n : news) {
            if (n.imgUrl != null) n.imgUrl = n.imgUrl.replace("{base}", base);
            if (n.linkUrl != null) n.linkUrl = n.linkUrl.replace("{base}", base);
        }
        http.createContext("/", this::handle);
        http.start();
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        boolean page = path.startsWith("contract/") || path.equals("pay") || path.equals("app/app_payreturn.php");
        String in = new String(ex.getRequestBody().readAllBytes(), UTF_8), out;
        int status = 200;
        try {
            if (page) {
                out = page(path, form(ex.getRequestURI().getRawQuery() + "&" + in));
            } else {
                JsonElement e = in.isBlank() ? new JsonObject() : JsonParser.parseString(in);
                if (!e.isJsonObject()) throw new Fail(400, 400, "body is not a JSON object");
                out = G.toJson(m("response", api(path, e.getAsJsonObject())));
            }
        } catch (Fail f) {
            status = f.http;
            out = page ? html("錯誤", "<p>" + esc(f.getMessage()) + "</p>")
                    : G.toJson(m("statusCode", String.valueOf(f.http), "message", f.getMessage(), "code", f.code));
        } catch (RuntimeException e) {
            status = e instanceof JsonParseException || e instanceof DateTimeException || e instanceof IllegalArgumentException
                    || e instanceof IllegalStateException || e instanceof UnsupportedOperationException ? 400 : 500;
            if (status == 500) e.printStackTrace();
            out = G.toJson(m("statusCode", String.valueOf(status), "message", String.valueOf(e), "code", status));
        }
        byte[] b = out.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", (page ? "text/html" : "application/json") + "; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }

    Object api(String path, JsonObject q) {
        if (!path.startsWith("customers/") && !path.startsWith("orders/")) throw new Fail(404, 404, "no such path: " + path);
        if (path.equals("customers/appLogin")) return login(s(q, "socialId"), s(q, "phone"));
        Customer c = who(q);
        long now = System.currentTimeMillis();
        switch (path) {
            case "customers/appGetCustomerData":
                return m("customerAtGym", c.at.isEmpty() ? null : c.at.stream().map(a -> m("gymData", gyms.get(a.gymId), "customerData", customerData(c, a))).collect(Collectors.toList()));
            case "customers/appGetCustomerWSInRange": {
                Gym g = gym(c, q);
                LocalDate last = LocalDate.now().plusDays(6);
                return m("gymGroupWorkSheet", classesAt(g).filter(k -> k.scheduleDate.compareTo(LocalDate.now().toString()) >= 0
                                && k.scheduleDate.compareTo(last.toString()) <= 0).map(k -> gws(k, c)).collect(Collectors.toList()),
                        "gymWSIn", classesAt(g).filter(k -> held(k, c) != null).map(k -> gws(k, c)).collect(Collectors.toList()),
                        "orders", orders.values().stream().filter(o -> o.customerId.equals(c.id) && o.gymId.equals(g.gymId)).map(this::order).collect(Collectors.toList()));
            }
            case "customers/appReserveGroupClass": {
                GClass k = cls(c, q);
                Rsv r = new Rsv();
                r.key = UUID.randomUUID().toString(); r.customerId = c.id; r.classId = k.id;
                r.seats = Math.max(1, i(q, "numP"));
                int code = held(k, c) != null ? 210 : refusal(k, c, r.seats, true);
                if (code == 0 && k.lock == 1) {
                    if (reservations.stream().filter(x -> x.alt && x.classId.equals(k.id)).count() < k.altLimit) r.alt = true;
                    else code = 200;
                } else if (code == 0 && custNow(k) + r.seats > k.cusLimit) code = 200;
                if (code == 0) {
                    if (!r.alt) {
                        Order o = payer(k, c, r.seats);
                        r.orderId = o.id;
                        if (!k.countType.equals("month")) { r.deducted = k.countNumber * r.seats; o.left -= r.deducted; }
                    }
                    reservations.add(r);
                }
                r.reason = code;
                r.status = code == 0 ? "Reserved" : "Not Reserved";
                statusKeys.put(r.key, r);
                return m("statusKey", r.key);
            }
            case "customers/appCheckReserveStatus": {
                Rsv r = statusKeys.get(s(q, "statusKey"));
                if (r == null || !r.customerId.equals(c.id)) throw new Fail(404, 404, "no such statusKey");
                return m("status", r.status);
            }
            case "customers/appCancelGroupClass": {
                GClass k = cls(c, q);
                Rsv r = held(k, c);
                if (r == null) return err(220, "沒有這堂課的預約");
                if (now > k.start - gyms.get(k.gymId).cancelLimit * 60000L) return err(221, "已超過可取消時間");
                reservations.remove(r);
                if (r.orderId != null) orders.get(r.orderId).left += r.deducted;
                return m();
            }
            case "customers/appGetGymCoach": {
                Gym g = gym(c, q);
                boolean priv = "coach".equals(s(q, "type"));
                return m("teacher", coaches.values().stream().filter(x -> x.gymId.equals(g.gymId)
                        && (priv ? x.kind.equals("coach") : !x.kind.equals("erp"))).collect(Collectors.toList()));
            }
            case "customers/appGetGymERPUser": {
                Gym g = gym(c, q);
                return m("ERPOP", coaches.values().stream().filter(x -> x.gymId.equals(g.gymId) && x.kind.equals("erp")).collect(Collectors.toList()));
            }
            case "customers/appGetGymNews": {
                Gym g = gym(c, q);
                return m("gymNews", news.stream().filter(n -> n.gymId.equals(g.gymId)).map(n -> m("type", n.type, "customerType", "all",
                        "gymId", n.gymId, "title", n.title, "imgUrl", n.imgUrl, "text", n.text, "linkUrl", n.linkUrl,
                        "createDTUTC", now / 1000 - n.hoursAgo * 3600L,
                        "modifyDTUTC", n.modifiedHoursAgo == null ? 0 : now / 1000 - n.modifiedHoursAgo * 3600L)).collect(Collectors.toList()));
            }
            case "customers/appGetCustomerCoachWSInDays": {
                Gym g = gym(c, q);
                String from = LocalDate.now().toString(), to = LocalDate.now().plusDays(i(q, "inDays")).toString();
                return m("coachWS", mine(c, g).filter(w -> w.scheduleDate.compareTo(from) >= 0 && w.scheduleDate.compareTo(to) <= 0)
                        .map(w -> cws(w, c, g)).collect(Collectors.toList()));
            }
            case "customers/appSignWorksheet": {
                CoachWs w = coachWs.get(s(q, "worksheetId"));
                if (w == null || !w.customerId.equals(c.id)) throw new Fail(404, 404, "no such worksheet");
                if (!"open".equals(w.state)) return err(230, "這堂課已簽到");
                if (!member(c, w.gymId).signPassword.equals(s(q, "signPassword"))) return err(231, "簽到密碼錯誤");
                if (now < w.start - gyms.get(w.gymId).signLimit * 60000L) return err(232, "尚未到簽到時間");
                w.state = "closed";
                w.registered = 1;
                Order o = orders.get(w.orderId);
                if (o != null) o.left -= 1;
                return m();
            }
            case "customers/appGetMyWorksheetHistory": {
                Gym g = gym(c, q);
                return m("ws", mine(c, g).filter(w -> w.start <= now).sorted(Comparator.comparingLong((CoachWs w) -> w.start).reversed())
                        .map(w -> ws(w, 1, "class", w.state, w.registered)).collect(Collectors.toList()));
            }
            case "customers/appGetMyGroupWorksheetHistory": {
                Gym g = gym(c, q);
                List<Rsv> done = reservations.stream().filter(r -> r.customerId.equals(c.id)).filter(r -> {
                    GClass k = classes.get(r.classId);
                    return k.gymId.equals(g.gymId) && k.start <= now;
                }).collect(Collectors.toList());
                return m("rWSData", done.stream().map(this::ws).collect(Collectors.toList()),
                        "cWSData", done.stream().filter(r -> r.checked).map(this::ws).collect(Collectors.toList()));
            }
            case "customers/appGetGymProducts": {
                Gym g = gym(c, q);
                return m("products", products.values().stream().filter(p -> p.appUse == 1 && p.status == 1 && p.gymIds.contains(g.gymId)).map(p -> {
                    JsonObject x = G.toJsonTree(p).getAsJsonObject();
                    x.add("appendProductData", G.toJsonTree(p.gifts.stream().map(products::get).collect(Collectors.toList())));
                    return x;
                }).collect(Collectors.toList()));
            }
            case "orders/appNewOrder": return newOrder(c, q);
            case "orders/appDeleteOrder": {
                Order o = orders.get(s(q, "orderId"));
                if (o == null || !o.customerId.equals(c.id)) throw new Fail(404, 404, "no such order");
                if (!"new".equals(o.orderStatus)) return err(241, "已付款的訂單不能刪除");
                orders.remove(o.id);
                return m();
            }
            case "customers/appAddSign":
                signs.put(c.id, s(q, "signHex"));
                return m();
            case "customers/appQRCodeScanToPOS":
            case "customers/appBLEScanToPOS": {
                Gym g = gym(c, q);
                boolean ble = path.endsWith("BLEScanToPOS");
                if (ble && g.major != 0 && g.major != i(q, "major")) return err(250, "不是這個場館的 beacon");
                Entry e = new Entry();
                e.customerId = c.id; e.gymId = g.gymId; e.via = ble ? "ble" : "qrcode";
                e.major = i(q, "major"); e.minor = i(q, "minor"); e.time = now;
                entries.add(e);
                return m("enterNo", entries.stream().filter(x -> x.gymId.equals(g.gymId) && x.time >= sec(LocalDate.now()) * 1000).count());
            }
            case "customers/appAddUserFCMToken":
                fcmTokens.put(c.id, s(q, "fcmToken"));
                return m();
            default:
                throw new Fail(404, 404, "no such path: " + path);
        }
    }

    Object login(String socialId, String phone) {
        for (Customer c : customers.values()) {
            if (c.socialId.equalsIgnoreCase(String.valueOf(socialId).trim()) && c.phone.equals(String.valueOf(phone).trim())) {
                String t = UUID.randomUUID().toString().replace("-", "");
                tokens.put(t, c.id);
                return m("appToken", t, "customer", m("id", c.id, "username", c.username, "email", c.email, "phone1", c.phone,
                        "rootGym", c.at.isEmpty() ? null : gyms.get(c.at.get(0).gymId).rootGym, "gymIds", gymIds(c), "gender", c.gender,
                        "birthday", c.birthday, "socialId", c.socialId, "status", 1));
            }
        }
        throw new Fail(401, 102, "ID number and phone match no member");
    }

    Object newOrder(Customer c, JsonObject q) {
        Gym g = gym(c, q);
        Product p = products.get(s(q, "productId"));
        if (p == null || p.appUse != 1 || !p.gymIds.contains(g.gymId)) throw new Fail(404, 404, "no such product at this gym");
        if (c.email == null || c.email.isEmpty()) return err(240, "會員沒有 email，無法購買");
        Order o = new Order();
        o.id = "od-" + (++seq);
        o.customerId = c.id; o.gymId = g.gymId; o.productId = p.id; o.orderStatus = "new";
        o.opUserId = s(q, "opUserId"); o.coachIds = s(q, "coachIds");
        o.left = (double) p.classNo;
        String sd = s(q, "startDate");
        o.startUTC = sec(sd == null ? LocalDate.now() : LocalDate.parse(sd));
        o.createDTUTC = System.currentTimeMillis() / 1000;
        o.gymOrderId = g.gymCode + seq;
        orders.put(o.id, o);
        o.tradeInfo = HexFormat.of().formatHex(("MerchantID=" + seed.merchantId + "&RespondType=JSON&TimeStamp=" + o.createDTUTC
                + "&Version=2.0&MerchantOrderNo=" + o.gymOrderId + "&Amt=" + p.unitPrice + "&ItemDesc=" + enc(p.name)
                + "&Email=" + enc(c.email) + "&ReturnURL=" + enc(base + "app/app_payreturn.php")).getBytes(UTF_8));
        return m("resp", m("Version", 2.0, "MerchantID", seed.merchantId, "MerchantOrderNo", o.gymOrderId, "url", base + "pay",
                "TradeInfo", o.tradeInfo, "TradeSha", sha(o.tradeInfo), "orderId", o.id));
    }

    /** The contract pages and the payment service's pages (which never report Status=SUCCESS). */
    String page(String path, Map<String, String> f) {
        if (path.equals("app/app_payreturn.php")) return html("付款結果", "<p>付款未完成，請按返回鍵離開。</p>");
        if (path.equals("pay")) {
            String info = f.getOrDefault("TradeInfo", "");
            Order o = orders.values().stream().filter(x -> info.equals(x.tradeInfo)).findFirst().orElse(null);
            if (o == null || !seed.merchantId.equals(f.get("MerchantID")) || !sha(info).equals(f.get("TradeSha")))
                throw new Fail(400, 400, "交易資料檢查失敗");
            Map<String, String> t = form(new String(HexFormat.of().parseHex(info), UTF_8));
            return html("付款", "<h3>付款頁（測試用替身，不會完成付款）</h3><p>訂單編號：" + esc(t.get("MerchantOrderNo"))
                    + "</p><p>品項：" + esc(t.get("ItemDesc")) + "</p><p>金額：NT$ " + esc(t.get("Amt"))
                    + "</p><p><a href=\"" + esc(t.get("ReturnURL")) + "?Status=CANCEL&amp;MerchantOrderNo=" + esc(t.get("MerchantOrderNo"))
                    + "\">返回商店</a></p>");
        }
        String[] a = path.split("/");
        Gym g = a.length != 3 ? null : gyms.values().stream().filter(x -> x.gymCode.equals(a[1])).findFirst().orElse(null);
        String label = a.length != 3 ? null : seed.typeNames.get(a[2]);
        if (g == null || label == null) throw new Fail(404, 404, "沒有這份契約");
        String items = products.values().stream().filter(p -> p.gymIds.contains(g.gymId) && p.type.equals(a[2]))
                .map(p -> "<li>" + esc(p.name) + "：NT$ " + p.unitPrice + "</li>").collect(Collectors.joining());
        return html(label + "契約", "<h3>" + esc(g.rootName + " " + g.name) + " " + label + "會員契約</h3><ol>"
                + "<li>本契約適用於本館販售之「" + label + "」商品：<ul>" + items + "</ul></li>"
                + "<li>團體課須於開課前 " + g.reservLimit + " 分鐘完成預約，開課前 " + g.cancelLimit + " 分鐘內不得取消。</li>"
                + "<li>私人教練課最早可於開課前 " + g.signLimit + " 分鐘簽到。</li>"
                + "<li>館規：" + esc(g.gymRule) + "</li><li>付款完成後契約生效；未付款訂單不生效。</li></ol>");
    }

    // ---- rules ----

    /** 0 when the customer may book the class now; else why not (150 no usable order, 170 not open yet, ...). */
    int refusal(GClass k, Customer c, int seats, boolean booking) {
        Gym g = gyms.get(k.gymId);
        long now = System.currentTimeMillis();
        LocalDate d = LocalDate.parse(k.scheduleDate);
        DayOff off = member(c, k.gymId).dayOff;
        if (k.start <= now) return 160;
        if (d.isAfter(LocalDate.now().plusDays(g.openDays - 1))) return 170;
        if (off != null && !d.isBefore(day0.plusDays(off.start)) && !d.isAfter(day0.plusDays(off.end))) return 180;
        if (payer(k, c, seats) == null) return 150;
        if (!booking) return 0;
        if (now > k.start - g.reservLimit * 60000L) return 190;
        if (g.gcBookingLimit > 0 && reservations.stream().filter(r -> r.customerId.equals(c.id)).map(r -> classes.get(r.classId))
                .filter(x -> x.gymId.equals(g.gymId) && x.start > now).count() >= g.gcBookingLimit) return 195;
        return 0;
    }

    /** A paid order of the class's count type, valid on its date, with enough left (a month plan needs none). */
    Order payer(GClass k, Customer c, int seats) {
        for (Order o : orders.values()) {
            Product p = products.get(o.productId);
            if (o.customerId.equals(c.id) && o.gymId.equals(k.gymId) && p.type.equals(k.countType)
                    && ("progress".equals(o.orderStatus) || "closed".equals(o.orderStatus))
                    && o.startUTC * 1000 <= k.start && (p.duration >= 666 || k.start < end(o) * 1000)
                    && (p.type.equals("month") || o.left >= k.countNumber * seats)) return o;
        }
        return null;
    }

    Rsv held(GClass k, Customer c) {
        return reservations.stream().filter(r -> r.classId.equals(k.id) && r.customerId.equals(c.id)).findFirst().orElse(null);
    }

    int custNow(GClass k) {
        return k.taken + reservations.stream().filter(r -> r.classId.equals(k.id) && !r.alt).mapToInt(r -> r.seats).sum();
    }

    long end(Order o) {
        Product p = products.get(o.productId);
        LocalDate s = Instant.ofEpochSecond(o.startUTC).atZone(Z).toLocalDate();
        return sec(p.durationType != 0 ? s.plusMonths(p.duration) : s.plusDays(p.duration));
    }

    // ---- lookups ----

    Customer who(JsonObject q) {
        String id = tokens.get(String.valueOf(s(q, "appToken")));
        if (id == null) throw new Fail(401, 999, "unknown appToken");
        return customers.get(id);
    }

    Member member(Customer c, String gymId) {
        return c.at.stream().filter(a -> a.gymId.equals(gymId)).findFirst()
                .orElseThrow(() -> new Fail(403, 403, "not a member of gym " + gymId));
    }

    Gym gym(Customer c, JsonObject q) {
        Gym g = gyms.get(String.valueOf(s(q, "gymId")));
        if (g == null) throw new Fail(404, 404, "no such gym");
        member(c, g.gymId);
        return g;
    }

    GClass cls(Customer c, JsonObject q) {
        GClass k = classes.get(String.valueOf(s(q, "groupClassId")));
        if (k == null) throw new Fail(404, 404, "no such class");
        member(c, k.gymId);
        return k;
    }

    Stream<GClass> classesAt(Gym g) {
        return classes.values().stream().filter(k -> k.gymId.equals(g.gymId))
                .sorted(Comparator.comparingLong((GClass k) -> k.start));
    }

    Stream<CoachWs> mine(Customer c, Gym g) {
        return coachWs.values().stream().filter(w -> w.customerId.equals(c.id) && w.gymId.equals(g.gymId))
                .sorted(Comparator.comparingLong((CoachWs w) -> w.start));
    }

    // ---- answer shapes (the app's Model classes) ----

    List<String> gymIds(Customer c) {
        return c.at.stream().map(a -> a.gymId).collect(Collectors.toList());
    }

    Map<String, Object> customerData(Customer c, Member a) {
        Map<String, Object> d = m("email", c.email, "username", c.username, "id", c.id, "status", "active",
                "rootGym", gyms.get(a.gymId).rootGym, "signPassword", a.signPassword, "gymIds", gymIds(c), "dayOffLog", List.of(),
                "dayOff", a.dayOff == null ? 0 : 1);
        if (a.dayOff != null) {
            LocalDate s = day0.plusDays(a.dayOff.start), e = day0.plusDays(a.dayOff.end);
            d.put("dayOffObj", m("dayOffStart", s.toString(), "dayOffEnd", e.toString(), "leaveNote", a.dayOff.note,
                    "day", a.dayOff.end - a.dayOff.start + 1, "gymId", a.gymId, "dayOffStartUTC", sec(s), "dayOffEndUTC", sec(e),
                    "now", System.currentTimeMillis() / 1000));
        }
        return d;
    }

    Map<String, Object> gws(GClass k, Customer c) {
        Rsv r = held(k, c);
        int code = r != null ? 0 : refusal(k, c, 1, false);
        return m("id", k.id, "gymId", k.gymId, "rootGym", gyms.get(k.gymId).rootGym, "scheduleDate", k.scheduleDate,
                "duration", k.duration, "scheduleAt", k.scheduleAt, "coachId", k.coachId, "note", k.note, "title", k.title,
                "subTitle", k.subTitle, "state", "open", "cusLimit", k.cusLimit, "rCustNow", custNow(k), "color", k.color,
                "countType", k.countType, "countNumber", k.countNumber, "lock", k.lock, "rCf", r != null && r.checked ? 1 : 0,
                "rOk", r == null && code == 0 ? 1 : 0, "rEd", r != null ? 1 : 0, "rCode", code, "coachData", coaches.get(k.coachId));
    }

    Map<String, Object> cws(CoachWs w, Customer c, Gym g) {
        Order o = orders.get(w.orderId);
        Product p = o == null ? null : products.get(o.productId);
        return m("customerId", w.customerId, "id", w.id, "orderId", w.orderId, "scheduleDate", w.scheduleDate, "duration", w.duration,
                "scheduleAt", w.scheduleAt, "coachId", w.coachId, "note", w.note, "registered", w.registered, "rootGym", g.rootGym,
                "gymId", w.gymId, "color", w.color, "title", w.title, "createBy", "admin", "state", w.state,
                "coachData", coaches.get(w.coachId),
                "orderData", p == null ? null : m("id", o.id, "productName", p.name, "deduction", 0, "classNo", p.classNo * o.qty,
                        "total", p.unitPrice * o.qty),
                "customerData", m("id", c.id, "username", c.username, "email", c.email, "phone1", c.phone, "socialId", c.socialId,
                        "gymIds", gymIds(c), "status", 1));
    }

    Map<String, Object> ws(Slot w, float count, String type, String state, int registered) {
        return m("id", w.id, "title", w.title, "state", state, "duration", w.duration, "scheduleAt", w.scheduleAt,
                "scheduleDate", w.scheduleDate, "countNumber", count, "countType", type, "registered", registered);
    }

    Map<String, Object> ws(Rsv r) {
        GClass k = classes.get(r.classId);
        return ws(k, k.countNumber * r.seats, k.countType, "closed", r.checked ? 1 : 0);
    }

    Map<String, Object> order(Order o) {
        Product p = products.get(o.productId);
        int total = p.unitPrice * o.qty;
        boolean paid = "progress".equals(o.orderStatus) || "closed".equals(o.orderStatus), refund = "refund".equals(o.orderStatus);
        return m("id", o.id, "startUTC", o.startUTC, "endUTC", end(o), "duration", p.duration, "leftClassNo", o.left,
                "gymOrderId", o.gymOrderId, "classNo", p.classNo * o.qty, "type", p.type, "classStatus", o.classStatus,
                "gymId", o.gymId, "productId", p.id, "createDTUTC", o.createDTUTC, "createBy", o.customerId,
                "modifyDTUTC", o.createDTUTC, "purchaseBy", o.customerId, "opUserId", o.opUserId, "deduction", 0,
                "orderStatus", o.orderStatus, "subTotal", total, "tax", 0, "discount", 0, "total", total,
                "donePayment", paid ? 1 : 0, "refundAmount", refund ? total : 0, "payedAmount", paid || refund ? total : 0,
                "leftAmount", paid || refund ? 0 : total, "qty", o.qty, "productData", p);
    }

    static Map<String, Object> err(int code, String message) {
        return m("err", m("statusCode", "200", "message", message, "code", code));
    }

    // ---- small helpers ----

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String s(JsonObject q, String k) {
        return q.has(k) && !q.get(k).isJsonNull() ? q.get(k).getAsString() : null;
    }

    static int i(JsonObject q, String k) {
        return q.has(k) && !q.get(k).isJsonNull() ? q.get(k).getAsInt() : 0;
    }

    static long sec(LocalDate d) {
        return d.atStartOfDay(Z).toEpochSecond();
    }

    String sha(String info) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(("HashKey=" + seed.hashKey + "&" + info + "&HashIV=" + seed.hashIV).getBytes(UTF_8));
            return HexFormat.of().withUpperCase().formatHex(d);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String enc(String s) {
        return URLEncoder.encode(s, UTF_8);
    }

    static Map<String, String> form(String s) {
        Map<String, String> f = new HashMap<>();
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) f.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return f;
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
    }
}
