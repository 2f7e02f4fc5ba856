/*
 * Runs a local HTTP and HTTPS server, started at most once per JVM, whose replies are computed
 * from a JSON catalogue read when it starts. The constructor crosses the catalogue's products with
 * its shops to build the goods list, which searches, coupon lists, hot goods and posts all read.
 * handle merges query, url-encoded and multipart fields into one map: a name in both the query and
 * a url-encoded body keeps its query value, but multipart fields replace it. route then dispatches
 * on the path and hands /api/ paths to api, which wraps the data in a code, message and data
 * envelope.
 */
package cn.drabevex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the servers that the app calls and that cannot be reached here: the app's own
 * server (http://app.example, with the help page of http://vendor.example), the Taobao affiliate
 * server (http://pub.alimama.com) and Taobao search (https://s.taobao.com). It listens on
 * 127.0.0.1:80 for http and 127.0.0.1:443 for https (key store: system property stub.keystore,
 * default target/test.p12, password changeit, made by the build); stubs/hosts points the host
 * names here, and requests are told apart by their paths, which differ between the servers.
 * Every answer is computed from the request and from the catalogue stubs/catalogue.json (system
 * property stub.catalogue), whose goods are its products crossed with its shops.
 * Start it with start() in tests, or with main() from the project's root.
 */
public final class StandInServer implements HttpHandler {

    private static final String MARK = "bijia-stand-in";
    private static final int PAGE = 44;
    private static boolean started;
    private int uploads;

    private final JsonObject catalogue;
    private final List<Good> goods = new ArrayList<>();
    private final Map<String, byte[]> images = new LinkedHashMap<String, byte[]>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, byte[]> eldest) {
            return size() > 50;
        }
    };

    public static void main(String[] args) {
        start();
        System.out.println("stand-in server on 127.0.0.1:80 (http) and :443 (https)");
    }

    /**
     * Starts the server once per JVM; ports held by a running stand-in are taken as it.
     */
    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            StandInServer handler = new StandInServer(JsonParser.parseString(new String(Files.readAllBytes(
                    Paths.get(System.getProperty("stub.catalogue", "stubs/catalogue.json"))), StandardCharsets.UTF_8)).getAsJsonObject());
            HttpServer http;
            try {
                http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            } catch (BindException e) {
                if (!isRunning()) {
                    throw e;
                }
                started = true;
                return;
            }
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext(System.getProperty("stub.keystore", "target/test.p12"))));
            for (HttpServer server : new HttpServer[]{http, https}) {
                server.createContext("/", handler);
                server.setExecutor(Executors.newCachedThreadPool());
                server.start();
            }
            started = true;
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("stand-in server: " + e, e);
        }
    }

    private static boolean isRunning() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1/").openConnection(Proxy.NO_PROXY);
            connection.setConnectTimeout(2000);
            return MARK.equals(connection.getHeaderField("Server"));
        } catch (IOException e) {
            return false;
        }
    }

    private static SSLContext sslContext(String path) throws IOException, GeneralSecurityException {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private StandInServer(JsonObject catalogue) {
        this.catalogue = catalogue;
        JsonArray shops = catalogue.getAsJsonArray("shops");
        JsonArray products = catalogue.getAsJsonArray("products");
        String prefix = catalogue.get("barcodePrefix").getAsString();
        for (int i = 0; i < products.size(); i++) {
            JsonArray product = products.get(i).getAsJsonArray();
            for (int j = 0; j < shops.size(); j++) {
                JsonArray shop = shops.get(j).getAsJsonArray();
                Good g = new Good();
                g.id = 560100000000L + i * 10 + j;
                g.cat = product.get(0).getAsInt();
                g.title = product.get(1).getAsString() + " " + shop.get(6).getAsString();
                g.name = product.get(1).getAsString();
                g.price = Math.round(product.get(2).getAsDouble() * shop.get(4).getAsInt()) / 100.0;
                g.sales = 30 + (int) (((i + 1) * 7919L + (j + 1) * 104729L) * 2654435761L % 9000);
                g.nick = shop.get(0).getAsString();
                g.sellerId = shop.get(1).getAsString();
                g.tmall = shop.get(2).getAsInt() == 1;
                g.fee = shop.get(3).getAsDouble();
                g.coupon = Math.min(shop.get(5).getAsInt() * (1 + i % 3), (int) (g.price * 0.3));
                g.couponId = g.coupon > 0 ? Long.toHexString(g.id * 0x9E3779B97F4A7C15L) : "";
                g.pid = "-" + (10000 + i * 7);
                g.barcode = ean13(prefix + String.format("%03d", i));
                goods.add(g);
            }
        }
    }

    private static String ean13(String twelve) {
        int sum = 0;
        for (int i = 0; i < 12; i++) {
            sum += (twelve.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
        }
        return twelve + (10 - sum % 10) % 10;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Server", MARK);
        try {
            Map<String, String> p = new HashMap<>();
            decodeInto(p, exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, byte[]> parts = new HashMap<>();
            if (type != null && type.startsWith("multipart/form-data")) {
                parts = multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
                for (Map.Entry<String, byte[]> part : parts.entrySet()) {
                    p.put(part.getKey(), new String(part.getValue(), StandardCharsets.UTF_8));
                }
            } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                decodeInto(p, new String(body, StandardCharsets.UTF_8));
            }
            route(exchange, exchange.getRequestURI().getPath(), p, parts);
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange, String path, Map<String, String> p, Map<String, byte[]> parts) throws IOException {
        switch (path) {
            case "/search":
                if ("imgsearch".equals(p.get("app"))) {
                    imageSearch(exchange, p);
                    return;
                }
                List<Good> list = "i2i".equals(p.get("app")) ? sameStyle(p.get("uniqpid"), p.get("nid"))
                        : page(find(p.get("q"), p.get("sort"), "mall".equals(p.get("tab")), "1".equals(p.get("baoyou")), false), number(p.get("s"), 0), PAGE);
                json(exchange, 200, taobaoReply(list, null));
                return;
            case "/image":
                upload(exchange, parts.get("imgfile"));
                return;
            case "/items/channel/qqhd.json":
            case "/items/search.json":
                int size = Math.min(number(p.get("perPageSize"), PAGE), 100);
                List<Good> coupons = find(p.get("q"), p.get("sort"), "1".equals(p.get("userType")), "1".equals(p.get("freeShipment")), true);
                List<Good> kept = new ArrayList<>();
                for (Good g : coupons) {
                    if (g.sales >= number(p.get("startBiz30day"), 0)) {
                        kept.add(g);
                    }
                }
                JsonArray pageList = new JsonArray();
                for (Good g : page(kept, (number(p.get("toPage"), 1) - 1) * size, size)) {
                    pageList.add(mamaItem(g));
                }
                JsonObject data = new JsonObject();
                data.add("pageList", pageList);
                JsonObject reply = new JsonObject();
                reply.add("data", data);
                json(exchange, 200, reply);
                return;
            case "/api/bijia/qrSearch":
                JsonObject named = new JsonObject();
                for (Good g : goods) {
                    if (g.barcode.equals(p.get("barcode"))) {
                        named.addProperty("name", g.name);
                        break;
                    }
                }
                json(exchange, 200, named);
                return;
            case "/user/userMaster":
                html(exchange, "邀请有礼", "<p>邀请好友下载比价，一起领券省钱。</p><p>分享方式：" + escape(p.get("app"))
                        + "</p><p>渠道：" + escape(p.get("channel")) + "</p>");
                return;
            case "/bijia/help":
                StringBuilder help = new StringBuilder();
                for (JsonElement item : catalogue.getAsJsonArray("help")) {
                    help.append("<h3>").append(escape(item.getAsJsonArray().get(0).getAsString())).append("</h3><p>")
                            .append(escape(item.getAsJsonArray().get(1).getAsString())).append("</p>");
                }
                html(exchange, "使用帮助", help.toString());
                return;
            default:
                if (path.startsWith("/download/")) {
                    byte[] bytes = new byte[16384];
                    for (int i = 0; i < bytes.length; i++) {
                        bytes[i] = (byte) (path.charAt(i % path.length()) + i);
                    }
                    send(exchange, 200, "application/vnd.android.package-archive", bytes);
                } else if (path.startsWith("/api/")) {
                    api(exchange, path, p);
                } else {
                    send(exchange, 404, "text/plain", ("no page " + path).getBytes(StandardCharsets.UTF_8));
                }
        }
    }

    /**
     * The app's server: replies in the {"code","message","data"} envelope.
     */
    private void api(HttpExchange exchange, String path, Map<String, String> p) throws IOException {
        JsonElement data;
        switch (path) {
            case "/api/bijiaOther/three":
                String method = "" + p.get("method");
                List<Good> list = find(null, "sale-desc", "3".equals(method), false, true);
                if ("2".equals(method)) {
                    list.sort(Comparator.comparingInt((Good g) -> -g.coupon));
                } else if (!"1".equals(method) && !"3".equals(method)) {
                    json(exchange, 200, envelope(1, "未知的列表：" + method, null));
                    return;
                }
                JsonArray array = new JsonArray();
                for (Good g : page(list, 0, 20)) {
                    array.add("1".equals(method) ? threeItem(g, "goods_pic", "coupon_id", "coupon_price", "goods_title", "goods_price",
                            "goods_introduce", "seller_id", "goods_id", "goods_sales", "is_tmall")
                            : threeItem(g, "Pic", "Quan_id", "Quan_price", "Title", "Org_Price", "Introduce", "SellerID", "GoodsID", "Sales_num", "IsTmall"));
                }
                data = array;
                break;
            case "/api/goods/hotWords":
                JsonObject hot = new JsonObject();
                StringBuilder words = new StringBuilder();
                for (JsonElement word : catalogue.getAsJsonArray("hotWords")) {
                    words.append(words.length() > 0 ? ";" : "").append(word.getAsString());
                }
                hot.addProperty("hotWords", words.toString());
                JsonArray hotGoods = new JsonArray();
                for (Good g : page(find(null, "sale-desc", false, false, false), 0, 10)) {
                    hotGoods.add(hotGood(g));
                }
                hot.add("hotGoods", hotGoods);
                data = hot;
                break;
            case "/api/express/query":
                data = parcel(p.get("expressNo"));
                if (data == null) {
                    json(exchange, 200, envelope(44, "没有查到单号 " + p.get("expressNo") + " 的物流信息", null));
                    return;
                }
                break;
            case "/api/taoToken/create":
            case "/api/shareToken/master":
                String source = path.contains("taoToken") ? p.get("tbSpuId") + "|" + p.get("url") : p.get("userId");
                if (isEmpty(path.contains("taoToken") ? p.get("url") : source)) {
                    json(exchange, 200, envelope(1, path.contains("taoToken") ? "缺少商品链接" : "缺少userId", null));
                    return;
                }
                JsonObject token = new JsonObject();
                token.addProperty("tokenContent", "￥" + hash(path + source) + "￥");
                data = token;
                break;
            case "/api/autoUpdate":
                JsonObject version = catalogue.getAsJsonObject("version").deepCopy();
                version.addProperty("url", "http://app.example/download/bijia-" + version.get("versionName").getAsString() + ".apk");
                data = version;
                break;
            case "/api/circle/posts":
                data = posts(p.get("circleId"), number(p.get("page"), 1));
                if (data == null) {
                    json(exchange, 200, envelope(1, "圈子不存在", null));
                    return;
                }
                break;
            default:
                json(exchange, 404, envelope(404, "接口不存在：" + path, null));
                return;
        }
        json(exchange, 200, envelope(0, "ok", data));
    }

    /**
     * Goods matching every word of q, filtered, in the order of sort.
     */
    private List<Good> find(String q, String sort, boolean tmall, boolean free, boolean coupon) {
        List<Good> list = new ArrayList<>();
        String[] words = isEmpty(q) ? new String[0] : q.trim().toLowerCase().split("\\s+");
        for (Good g : goods) {
            boolean match = (!tmall || g.tmall) && (!free || g.fee == 0) && (!coupon || g.coupon > 0);
            for (String word : words) {
                match &= g.title.toLowerCase().contains(word);
            }
            if (match) {
                list.add(g);
            }
        }
        if ("sale-desc".equals(sort)) {
            list.sort(Comparator.comparingInt((Good g) -> -g.sales));
        } else if ("price-asc".equals(sort)) {
            list.sort(Comparator.comparingDouble((Good g) -> g.price));
        } else if ("price-desc".equals(sort)) {
            list.sort(Comparator.comparingDouble((Good g) -> -g.price));
        }
        return list;
    }

    private List<Good> sameStyle(String pid, String nid) {
        List<Good> list = new ArrayList<>();
        for (Good g : find(null, "price-asc", false, false, false)) {
            if (g.pid.equals(pid) && !String.valueOf(g.id).equals(nid)) {
                list.add(g);
            }
        }
        return list;
    }

    private static <T> List<T> page(List<T> list, int from, int size) {
        from = Math.max(0, Math.min(from, list.size()));
        return list.subList(from, Math.min(list.size(), from + Math.max(0, size)));
    }

    private void upload(HttpExchange exchange, byte[] image) throws IOException {
        JsonObject reply = new JsonObject();
        if (image == null || image.length == 0) {
            reply.addProperty("error", "no imgfile");
            json(exchange, 400, reply);
            return;
        }
        String name;
        synchronized (images) {
            name = String.format("tfs%d_%08x", ++uploads, Arrays.hashCode(image) & 0xffffffffL);
            images.put(name, image);
        }
        reply.addProperty("name", name);
        json(exchange, 200, reply);
    }

    /**
     * Image search: without cat the category is picked from the stored bytes (no recognition).
     */
    private void imageSearch(HttpExchange exchange, Map<String, String> p) throws IOException {
        byte[] image;
        synchronized (images) {
            image = images.get(p.get("tfsid"));
        }
        if (image == null) {
            send(exchange, 404, "text/plain", "unknown tfsid".getBytes(StandardCharsets.UTF_8));
            return;
        }
        long sum = 0;
        for (byte b : image) {
            sum += b & 0xff;
        }
        int cat = number(p.get("cat"), (int) (sum % 14));
        JsonArray cats = new JsonArray();
        for (int i = 0; i < 14; i++) {
            JsonObject item = new JsonObject();
            item.addProperty("value", i);
            item.addProperty("selected", i == cat);
            cats.add(item);
        }
        List<Good> list = new ArrayList<>();
        for (Good g : goods) {
            if (g.cat == cat) {
                list.add(g);
            }
        }
        json(exchange, 200, taobaoReply(list, cats));
    }

    private static JsonObject taobaoReply(List<Good> list, JsonArray cats) {
        JsonArray auctions = new JsonArray();
        for (Good g : list) {
            auctions.add(auction(g));
        }
        JsonObject data = new JsonObject();
        JsonObject mods = new JsonObject();
        if (cats != null) {
            JsonObject collection = new JsonObject();
            collection.add("auctions", auctions);
            JsonArray collections = new JsonArray();
            collections.add(collection);
            data.add("collections", collections);
            JsonObject banner = new JsonObject();
            banner.add("data", new JsonObject());
            banner.getAsJsonObject("data").add("cats", cats);
            mods.add("banner", banner);
        } else {
            data.add("auctions", auctions);
        }
        JsonObject itemlist = new JsonObject();
        itemlist.add("data", data);
        mods.add("itemlist", itemlist);
        JsonObject reply = new JsonObject();
        reply.add("mods", mods);
        return reply;
    }

    private static JsonObject auction(Good g) {
        JsonObject a = new JsonObject();
        a.addProperty("nid", String.valueOf(g.id));
        a.addProperty("raw_title", g.title);
        a.addProperty("pic_url", g.pic());
        a.addProperty("view_price", String.format("%.2f", g.price));
        a.addProperty("view_fee", String.format("%.2f", g.fee));
        a.addProperty("nick", g.nick);
        a.addProperty("user_id", g.sellerId);
        a.addProperty("view_sales", g.sales + "人付款");
        a.addProperty("detail_url", g.url());
        JsonObject shopcard = new JsonObject();
        shopcard.addProperty("isTmall", g.tmall);
        a.add("shopcard", shopcard);
        JsonObject samestyle = new JsonObject();
        samestyle.addProperty("url", "/search?type=samestyle&app=i2i&uniqpid=" + g.pid + "&nid=" + g.id);
        JsonObject tags = new JsonObject();
        tags.add("samestyle", samestyle);
        a.add("i2iTags", tags);
        return a;
    }

    private static JsonObject mamaItem(Good g) {
        JsonObject m = new JsonObject();
        m.addProperty("auctionId", String.valueOf(g.id));
        m.addProperty("title", g.title);
        m.addProperty("pictUrl", g.pic());
        m.addProperty("zkPrice", g.price);
        m.addProperty("biz30day", g.sales);
        m.addProperty("nick", g.nick);
        m.addProperty("sellerId", g.sellerId);
        m.addProperty("userType", g.tmall ? 1 : 0);
        m.addProperty("couponActivityId", g.couponId);
        m.addProperty("couponAmount", g.coupon);
        m.addProperty("sameItemPid", g.pid);
        m.addProperty("auctionUrl", g.url());
        return m;
    }

    /**
     * One goods of /api/bijiaOther/three; keys in the order pic, coupon id, coupon, title, price,
     * introduce, seller, id, sales, Tmall (sameItemPid is the same for every method).
     */
    private static JsonObject threeItem(Good g, String... k) {
        JsonObject o = new JsonObject();
        o.addProperty(k[0], g.pic());
        o.addProperty(k[1], g.couponId);
        o.addProperty(k[2], g.coupon);
        o.addProperty(k[3], g.title);
        o.addProperty(k[4], g.price);
        o.addProperty(k[5], g.nick);
        o.addProperty(k[6], g.sellerId);
        o.addProperty(k[7], String.valueOf(g.id));
        o.addProperty("sameItemPid", g.pid);
        o.addProperty(k[8], g.sales);
        o.addProperty(k[9], g.tmall ? 1 : 0);
        return o;
    }

    private static JsonObject hotGood(Good g) {
        JsonObject o = new JsonObject();
        JsonArray img = new JsonArray();
        img.add(g.pic());
        o.add("img", img);
        o.addProperty("goodsName", g.title);
        o.addProperty("salePrice", g.price);
        o.addProperty("goodsId", String.valueOf(g.id));
        o.addProperty("tbSpuId", String.valueOf(g.id));
        o.addProperty("tbUrl", g.url());
        o.addProperty("tbShopId", g.sellerId);
        o.addProperty("tbSaleQty", g.sales);
        o.addProperty("tbIsTmall", g.tmall ? "1" : "0");
        o.addProperty("couponActivityId", g.couponId);
        o.addProperty("couponValue", g.coupon);
        o.addProperty("state", 1);
        return o;
    }

    /**
     * The parcel's steps, newest first, one every six hours from its start; null when unknown.
     */
    private JsonObject parcel(String number) {
        for (JsonElement element : catalogue.getAsJsonArray("parcels")) {
            JsonObject parcel = element.getAsJsonObject();
            if (!parcel.get("no").getAsString().equalsIgnoreCase(("" + number).trim())) {
                continue;
            }
            JsonArray steps = parcel.getAsJsonArray("steps");
            JsonArray transports = new JsonArray();
            for (int i = steps.size() - 1; i >= 0; i--) {
                JsonObject transport = new JsonObject();
                transport.addProperty("time", time(parcel.get("start").getAsString(), i * 6L * 3600000));
                transport.addProperty("content", steps.get(i).getAsString());
                transports.add(transport);
            }
            JsonObject data = new JsonObject();
            data.addProperty("status", parcel.get("status").getAsInt());
            data.add("transports", transports);
            return data;
        }
        return null;
    }

    /**
     * A page of 20 posts of the circle, newest first, made from its topics and the goods; null
     * for an unknown circle.
     */
    private JsonArray posts(String circleId, int page) {
        JsonArray names = catalogue.getAsJsonArray("nickNames");
        for (JsonElement element : catalogue.getAsJsonArray("circles")) {
            JsonObject circle = element.getAsJsonObject();
            if (!circle.get("id").getAsString().equals(circleId)) {
                continue;
            }
            JsonArray topics = circle.getAsJsonArray("topics");
            JsonArray posts = new JsonArray();
            for (int k = Math.max(0, (page - 1) * 20); k < Math.min(page * 20, circle.get("posts").getAsInt()); k++) {
                Good g = goods.get((k * 13 + Integer.parseInt(circleId)) % goods.size());
                String nick = names.get(k % names.size()).getAsString();
                JsonObject post = new JsonObject();
                post.addProperty("postId", Integer.parseInt(circleId) * 1000 + k + 1);
                post.addProperty("title", "【" + topics.get(k % topics.size()).getAsString() + "】" + g.name);
                post.addProperty("content", nick + "：" + g.nick + " 的 " + g.name + "，到手价 ¥" + String.format("%.2f", g.price - g.coupon) + "，已有 " + g.sales + " 人购买。");
                post.addProperty("nickName", nick);
                post.addProperty("createTime", time("2024-05-10 20:00:00", -k * 3L * 3600000));
                posts.add(post);
            }
            return posts;
        }
        return null;
    }

    private static String time(String start, long offset) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        try {
            return format.format(format.parse(start).getTime() + offset);
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject envelope(int code, String message, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        reply.add("data", data);
        return reply;
    }

    /**
     * Eleven letters and digits from an MD5 of the text.
     */
    private static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            String letters = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < 11; i++) {
                out.append(letters.charAt((digest[i] & 0xff) % letters.length()));
            }
            return out.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The parts of a multipart/form-data body by field name.
     */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] all = new byte[body.length + 2];
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Pattern namePattern = Pattern.compile("[; ]name=\"([^\"]*)\"");
        int at = indexOf(all, delimiter, 0);
        while (at >= 0 && at + delimiter.length + 1 < all.length && all[at + delimiter.length] != '-') {
            int headers = at + delimiter.length + 2;
            int content = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headers);
            int next = content < 0 ? -1 : indexOf(all, delimiter, content + 4);
            if (next < 0) {
                break;
            }
            Matcher name = namePattern.matcher(new String(all, headers, content - headers, StandardCharsets.UTF_8));
            if (name.find()) {
                parts.put(name.group(1), Arrays.copyOfRange(all, content + 4, next));
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = from; i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void decodeInto(Map<String, String> p, String encoded) {
        if (isEmpty(encoded)) {
            return;
        }
        try {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    p.putIfAbsent(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static String escape(String text) {
        return ("" + text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void html(HttpExchange exchange, String title, String body) throws IOException {
        send(exchange, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static void json(HttpExchange exchange, int status, JsonElement reply) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static final class Good {
        long id;
        int cat;
        int sales;
        int coupon;
        double price;
        double fee;
        boolean tmall;
        String title;
        String name;
        String nick;
        String sellerId;
        String couponId;
        String pid;
        String barcode;

        String pic() {
            return "https://img.alicdn.com/imgextra/i" + (id % 4 + 1) + "/" + id + ".jpg";
        }

        String url() {
            return (tmall ? "https://detail.tmall.com/item.htm?id=" : "https://item.taobao.com/item.htm?id=") + id;
        }
    }
}
