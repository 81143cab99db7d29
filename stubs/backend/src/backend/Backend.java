/*
 * Stand-in for the vendor's HTTP backend: serves the app's API on this machine
 * from data.json, for tests and the start command.
 *
 * One handler answers on both the HTTP and the HTTPS server and dispatches on the
 * last path segment (/epintf/<name>, /serv-resolver/<name>); the Host header is
 * ignored. Arguments come from the query string and from the JSON body alike.
 */
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class Backend {

    record Account(String id, String password, String userType, String nickName,
                   List<Integer> allows, List<String> terminals) {}

    record Trip(String termId, int dayOffset, String start, String end, double mileage) {}

    record Track(String termId, int dayOffset, String start, int intervalSeconds, List<double[]> points) {}

    record Server(String id, String desc, String urlPrefix, int appId) {}

    record Data(List<Account> accounts, Map<String, String> terminals, List<Trip> trips,
                List<Track> tracks, Map<String, String> profile, List<Server> servers) {}

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String CODE_CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz";
    private static final int FREE_FAILURES = 3;
    private static final int MAX_CAPTCHAS = 1000;

    private static Data data;
    private static boolean started;
    private static final Map<String, String> passwords = new HashMap<>(); // account id -> current password
    private static final Map<String, String> tokens = new HashMap<>();    // login token -> account id
    private static final Map<String, Integer> failures = new HashMap<>(); // login id -> failed attempts
    private static final Map<String, String> captchas = new LinkedHashMap<>() { // captcha id -> code
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
            return size() > MAX_CAPTCHAS;
        }
    };

    private Backend() {}

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend: serving data.json on 127.0.0.1");
        new CountDownLatch(1).await();
    }

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        if (data == null) {
            reset();
        }
        ExecutorService pool = Executors.newFixedThreadPool(8, task -> {
            Thread thread = new Thread(task, "backend-worker");
            thread.setDaemon(true);
            return thread;
        });
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port("backend.httpPort", 80)), 0);
        serve(http, pool);
        String keystore = System.getProperty("backend.keystore");
        if (keystore != null) {
            try {
                HttpsServer https = HttpsServer.create(
                        new InetSocketAddress("127.0.0.1", port("backend.httpsPort", 443)), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore)));
                serve(https, pool);
            } catch (Exception e) {
                http.stop(0);
                pool.shutdownNow();
                throw e;
            }
        }
        started = true;
    }

    public static synchronized void reset() {
        try (InputStream in = Backend.class.getResourceAsStream("/backend/data.json")) {
            if (in == null) {
                throw new IllegalStateException("/backend/data.json is not on the classpath");
            }
            data = GSON.fromJson(new InputStreamReader(in, UTF_8), Data.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        passwords.clear();
        for (Account account : data.accounts()) {
            passwords.put(account.id(), account.password());
        }
        tokens.clear();
        failures.clear();
        captchas.clear();
    }

    public static synchronized String captchaCode(String captchaId) {
        return captchas.get(captchaId);
    }

    // ---- servers ----

    private static int port(String property, int fallback) {
        return Integer.parseInt(System.getProperty(property, String.valueOf(fallback)));
    }

    private static void serve(HttpServer server, ExecutorService pool) throws InterruptedException {
        server.createContext("/", Backend::handle);
        server.setExecutor(pool);
        // The server's dispatcher thread inherits the daemon flag of the thread that starts it.
        Thread starter = new Thread(server::start, "backend-start");
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    private static SSLContext sslContext(String keystore) throws Exception {
        char[] password = System.getProperty("backend.keystorePassword", "changeit").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        Provider conscrypt = Security.getProvider("Conscrypt");
        SSLContext context = conscrypt != null ? SSLContext.getInstance("TLS", conscrypt) : SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Map<String, Object> answer;
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
            String name = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> args = parseQuery(exchange.getRequestURI().getRawQuery());
            String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            answer = answer(name, args, body);
            if (answer == null) {
                status = 404;
                answer = error(-1, "接口不存在");
            }
        } catch (RuntimeException e) {
            status = 500;
            answer = error(-1, "服务器内部错误");
        }
        byte[] bytes = GSON.toJson(answer).getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> args = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return args;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            args.put(decode(key), decode(value));
        }
        return args;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    // ---- the API ----

    private static synchronized Map<String, Object> answer(String name, Map<String, String> args, String body) {
        if (data == null) {
            reset();
        }
        JsonObject json;
        try {
            JsonElement parsed = body.isBlank() ? new JsonObject() : JsonParser.parseString(body);
            json = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        } catch (JsonParseException e) {
            return error(-1, "请求格式错误");
        }
        for (Map.Entry<String, JsonElement> field : json.entrySet()) {
            if (field.getValue().isJsonPrimitive()) {
                args.put(field.getKey(), field.getValue().getAsString());
            }
        }
        switch (name) {
            case "login":
                return login(args);
            case "getCaptcha":
                return captcha(args);
            case "qryServerList":
                return ok(map("serverList", data.servers()));
            case "qryTargets", "qryProfile", "qryUserInfo", "updatePassword", "qryTraveList", "qryTracks":
                break;
            default:
                return null;
        }
        String id = args.get("loginToken") == null ? null : tokens.get(args.get("loginToken"));
        Account account = id == null ? null : account(id);
        if (account == null) {
            return error(-26, "登录已过期");
        }
        if ((name.equals("qryTraveList") || name.equals("qryTracks")) && !account.terminals().contains(args.get("termId"))) {
            return error(-10, "无此终端");
        }
        return switch (name) {
            case "qryTargets" -> targets(account, json.get("targetIdList"));
            case "qryProfile" -> profile(args.get("propName"));
            case "qryUserInfo" -> ok(map("userInfo", map("nickName", account.nickName(), "id", account.id())));
            case "updatePassword" -> updatePassword(account, args);
            case "qryTraveList" -> travels(account, args);
            default -> tracks(account, args);
        };
    }

    private static Map<String, Object> login(Map<String, String> args) {
        String id = args.getOrDefault("id", "");
        if (failures.getOrDefault(id, 0) >= FREE_FAILURES) {
            String captchaId = args.get("captchaId");
            String typed = args.get("captcha");
            if (captchaId == null || captchaId.isEmpty() || typed == null || typed.isEmpty()) {
                return error(-25, "请输入验证码");
            }
            String code = captchas.remove(captchaId);
            if (code == null || !code.equalsIgnoreCase(typed.trim())) {
                return error(-26, "验证码错误");
            }
        }
        Account account = account(id);
        if (account == null || !passwords.get(id).equals(args.get("password"))) {
            failures.merge(id, 1, Integer::sum);
            return error(-24, "账号或密码错误");
        }
        failures.remove(id);
        tokens.values().removeIf(id::equals);
        String token = randomHex(16);
        tokens.put(token, id);
        return ok(map("loginToken", token, "userType", account.userType(), "allows", account.allows()));
    }

    private static Map<String, Object> captcha(Map<String, String> args) {
        int width = Math.max(20, Math.min(400, intArg(args, "width", 70)));
        int height = Math.max(10, Math.min(200, intArg(args, "height", 35)));
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(CODE_CHARS.charAt(RANDOM.nextInt(CODE_CHARS.length())));
        }
        String captchaId = randomHex(12);
        captchas.put(captchaId, code.toString());
        String image = Base64.getEncoder().encodeToString(drawCaptcha(code.toString(), width, height));
        return ok(map("imageData", image, "format", "png", "captchaId", captchaId));
    }

    private static byte[] drawCaptcha(String code, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(242, 242, 236));
        g.fillRect(0, 0, width, height);
        g.setStroke(new BasicStroke(1.2f));
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(120 + RANDOM.nextInt(100), 120 + RANDOM.nextInt(100), 120 + RANDOM.nextInt(100)));
            g.drawLine(RANDOM.nextInt(width), RANDOM.nextInt(height), RANDOM.nextInt(width), RANDOM.nextInt(height));
        }
        int cell = width / code.length();
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(8, Math.min(height * 3 / 4, cell))));
        for (int i = 0; i < code.length(); i++) {
            String letter = String.valueOf(code.charAt(i));
            g.setColor(new Color(RANDOM.nextInt(110), RANDOM.nextInt(110), RANDOM.nextInt(110)));
            int x = i * cell + (cell - g.getFontMetrics().stringWidth(letter)) / 2;
            int y = height * 3 / 4 + RANDOM.nextInt(Math.max(1, height / 6));
            double angle = (RANDOM.nextDouble() - 0.5) * 0.5;
            g.rotate(angle, x, y);
            g.drawString(letter, x, y);
            g.rotate(-angle, x, y);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static Map<String, Object> targets(Account account, JsonElement targetIdList) {
        Set<String> wanted = new HashSet<>();
        if (targetIdList != null && targetIdList.isJsonArray()) {
            targetIdList.getAsJsonArray().forEach(element -> wanted.add(element.getAsString()));
        }
        List<Object> list = new ArrayList<>();
        for (String termId : account.terminals()) {
            if (wanted.isEmpty() || wanted.contains(termId)) {
                list.add(map("termId", termId, "name", data.terminals().get(termId)));
            }
        }
        return ok(map("targetInfoList", list));
    }

    private static Map<String, Object> profile(String propName) {
        Set<String> names = propName == null || propName.isEmpty() ? null : Set.of(propName.split(","));
        List<Object> items = new ArrayList<>();
        data.profile().forEach((key, value) -> {
            if (names == null || names.contains(key)) {
                items.add(map("propName", key, "propValue", value));
            }
        });
        return ok(map("itemList", items));
    }

    private static Map<String, Object> updatePassword(Account account, Map<String, String> args) {
        if (!passwords.get(account.id()).equals(args.get("oldPwd"))) {
            return error(-11, "原密码错误");
        }
        String newPwd = args.get("newPwd");
        if (newPwd == null || !newPwd.equals(args.get("confirmPwd"))) {
            return error(-12, "两次输入的新密码不一致");
        }
        passwords.put(account.id(), newPwd);
        return map("errCode", 0);
    }

    private static Map<String, Object> travels(Account account, Map<String, String> args) {
        String termId = args.get("termId");
        LocalDateTime from = time(args.get("startTime"));
        LocalDateTime to = time(args.get("endTime"));
        if (from == null || to == null) {
            return error(-1, "时间格式错误");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Trip trip : data.trips()) {
            LocalDateTime start = at(trip.dayOffset(), trip.start());
            LocalDateTime end = at(trip.dayOffset(), trip.end());
            if (trip.termId().equals(termId) && !start.isBefore(from) && !start.isAfter(to)) {
                end = end.isBefore(start) ? end.plusDays(1) : end;
                list.add(map("startTime", TIME.format(start), "endTime", TIME.format(end), "mileage", trip.mileage()));
            }
        }
        list.sort(Comparator.comparing(trip -> (String) trip.get("startTime")));
        return ok(map("travelList", list));
    }

    private static Map<String, Object> tracks(Account account, Map<String, String> args) {
        String termId = args.get("termId");
        LocalDateTime from = time(args.get("startTime"));
        LocalDateTime to = time(args.get("endTime"));
        int pageSize = intArg(args, "pageSize", 20);
        int pageIndex = intArg(args, "pageIndex", 1);
        if (from == null || to == null || pageSize < 1 || pageIndex < 1) {
            return error(-1, "参数错误");
        }
        List<Map<String, Object>> points = new ArrayList<>();
        for (Track track : data.tracks()) {
            if (!track.termId().equals(termId)) {
                continue;
            }
            LocalDateTime first = at(track.dayOffset(), track.start());
            for (int i = 0; i < track.points().size(); i++) {
                LocalDateTime time = first.plusSeconds((long) i * track.intervalSeconds());
                if (!time.isBefore(from) && !time.isAfter(to)) {
                    double[] point = track.points().get(i);
                    points.add(map("termId", termId, "time", TIME.format(time), "lat", point[0], "lon", point[1]));
                }
            }
        }
        points.sort(Comparator.comparing(point -> (String) point.get("time")));
        long offset = (long) (pageIndex - 1) * pageSize;
        int fromIndex = (int) Math.min(points.size(), offset);
        int toIndex = (int) Math.min(points.size(), offset + pageSize);
        return ok(map("totalCount", points.size(), "trkList", new ArrayList<>(points.subList(fromIndex, toIndex))));
    }

    // ---- utilities ----

    private static Account account(String id) {
        for (Account account : data.accounts()) {
            if (account.id().equals(id)) {
                return account;
            }
        }
        return null;
    }

    private static LocalDateTime at(int dayOffset, String time) {
        return LocalDate.now().plusDays(dayOffset).atTime(LocalTime.parse(time));
    }

    private static LocalDateTime time(String text) {
        try {
            return text == null ? null : LocalDateTime.parse(text.trim(), TIME);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static int intArg(Map<String, String> args, String key, int fallback) {
        try {
            return args.containsKey(key) ? Integer.parseInt(args.get(key).trim()) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String randomHex(int bytes) {
        byte[] random = new byte[bytes];
        RANDOM.nextBytes(random);
        return HexFormat.of().formatHex(random);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> ok(Object result) {
        return map("errCode", 0, "result", result);
    }

    private static Map<String, Object> error(int code, String message) {
        return map("errCode", code, "errMsg", message);
    }
}
