// A stand-in for the app's servers, for tests and local runs: answers by query parameters from stubs/data.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    private static final String[] RECIPE_FIELDS = {"code", "name", "img", "thumb", "duration", "servings", "rating",
            "ingredients", "directions", "calories", "carbs", "protein", "fat", "strength", "origin", "pot_size",
            "baking_methods", "diet_type", "difficulty", "temperature", "description", "equipment"};
    private static final String NUM = "(\\d+\\s+\\d+/\\d+|\\d+/\\d+|\\d+(?:\\.\\d+)?|\\.\\d+)";
    private static final Pattern LEADING_QTY = Pattern.compile("^(\\s*)" + NUM + "(?:(\\s*-\\s*)" + NUM + ")?");

    // Data read from the data files.
    private final Map<String, Map<String, List<String>>> recipes = new LinkedHashMap<>();
    private final List<Map<String, List<String>>> chipGroups = new ArrayList<>();
    private final List<Map<String, List<String>>> explore = new ArrayList<>();
    private Map<String, List<String>> popInAd = new LinkedHashMap<>();

    // State recorded from earlier requests (guarded by "this").
    private final List<String> log = new ArrayList<>();
    private final Map<String, String> follows = new LinkedHashMap<>();
    private final Map<String, String> favourites = new LinkedHashMap<>();
    private final Map<String, List<String>> collections = new LinkedHashMap<>();
    private final Map<String, Set<String>> shopping = new LinkedHashMap<>();
    private final Set<String> plans = new LinkedHashSet<>();

    private HttpServer server;
    private ExecutorService executor;

    public static StandInServer start(int port) {
        return start(port, "stubs/data");
    }

    public static StandInServer start(int port, String dataDir) {
        StandInServer s = new StandInServer();
        try {
            s.load(new File(dataDir));
            s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server: " + e.getMessage(), e);
        }
        s.executor = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            }
        });
        s.server.setExecutor(s.executor);
        final StandInServer self = s;
        s.server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                self.handle(ex);
            }
        });
        s.server.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public List<String> requestLog() {
        synchronized (this) {
            return new ArrayList<>(log);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        String dir = args.length > 1 ? args[1] : "stubs/data";
        StandInServer s = start(port, dir);
        System.out.println(s.baseUrl());
    }

    // ---- data files ----

    private void load(File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) throw new IOException("no data directory " + dir.getAbsolutePath());
        Arrays.sort(files);
        for (File f : files) {
            if (!f.getName().endsWith(".txt")) continue;
            Map<String, List<String>> block = null;
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                if (line.startsWith("[") && line.endsWith("]")) {
                    block = new LinkedHashMap<>();
                    String kind = line.substring(1, line.length() - 1);
                    if (kind.equals("chipgroup")) chipGroups.add(block);
                    else if (kind.equals("explore")) explore.add(block);
                    else if (kind.equals("popinad")) popInAd = block;
                    else if (kind.equals("recipe")) block.put("[recipe]", new ArrayList<String>());
                    continue;
                }
                int eq = line.indexOf('=');
                if (block == null || eq < 0) continue;
                String key = line.substring(0, eq).trim();
                if (!block.containsKey(key)) block.put(key, new ArrayList<String>());
                block.get(key).add(line.substring(eq + 1).trim());
                if (key.equals("code") && block.containsKey("[recipe]")) recipes.put(first(block, "code"), block);
            }
        }
    }

    private static String first(Map<String, List<String>> block, String key) {
        List<String> v = block.get(key);
        return v == null || v.isEmpty() ? "" : v.get(0);
    }

    private static List<String> all(Map<String, List<String>> block, String key) {
        List<String> v = block.get(key);
        return v == null ? new ArrayList<String>() : v;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) raw = "";
        int status = 200;
        String body;
        try {
            synchronized (this) {
                log.add(raw);
                body = route(parse(raw));
            }
            if (body == null) {
                status = 404;
                body = "{\"error\":\"not found\"}";
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = "{\"error\":" + quote(String.valueOf(e)) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, String> parse(String raw) {
        Map<String, String> p = new HashMap<>();
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = decode(eq < 0 ? part : part.substring(0, eq));
            String v = eq < 0 ? "" : decode(part.substring(eq + 1));
            if (!p.containsKey(k)) p.put(k, v);
        }
        return p;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Returns the JSON body, or null for 404. Called while holding the lock. */
    private String route(Map<String, String> p) {
        String type = p.containsKey("type") ? p.get("type") : "";
        String page = p.containsKey("page") ? p.get("page") : "";
        String code = p.containsKey("code") ? p.get("code") : "";
        if (page.equals("home") && type.equals("onboard")) return onboarding();
        if (p.containsKey("followCat")) {
            follows.put(val(p, "category"), val(p, "follow"));
            return "true";
        }
        if (type.equals("attr")) {
            Map<String, List<String>> r = recipes.get(page);
            if (r == null) return null;
            return "{\"attr\":{\"title\":" + quote(first(r, "attr_title")) + ",\"name\":" + quote(first(r, "attr_name"))
                    + ",\"desc\":" + quote(first(r, "attr_desc")) + ",\"deeplink\":" + quote(first(r, "attr_deeplink")) + "}}";
        }
        if (type.equals("json") && p.containsKey("code")) return comments(recipes.get(code));
        if (p.containsKey("adjust") && p.containsKey("code")) return adjust(recipes.get(code), p.get("adjust"));
        if (type.equals("setFavourite")) {
            String s = val(p, "favstatus");
            favourites.put(page, s);
            return "{\"success\":true,\"favourite\":" + (s.matches("true|false|-?\\d+") ? s : quote(s)) + "}";
        }
        if (p.containsKey("code") && p.containsKey("added_time") && p.containsKey("collections")) {
            List<String> names = new ArrayList<>();
            for (String c : p.get("collections").split(",")) if (!c.trim().isEmpty()) names.add(c.trim());
            collections.put(code, names);
            return "{\"success\":true,\"code\":" + quote(code) + ",\"collections\":" + array(names)
                    + ",\"added_time\":" + quote(p.get("added_time")) + "}";
        }
        if (p.containsKey("shoppinglist")) {
            if (!shopping.containsKey(code)) shopping.put(code, new LinkedHashSet<String>());
            if (val(p, "added").equals("false")) shopping.get(code).remove(val(p, "ingredient"));
            else shopping.get(code).add(val(p, "ingredient"));
            int items = 0;
            for (Set<String> s : shopping.values()) items += s.size();
            return "{\"success\":true,\"items\":" + items + "}";
        }
        if (p.containsKey("mealplanner")) {
            plans.add(val(p, "event") + "|" + code + "|" + val(p, "eventdate") + "|" + val(p, "eventtime"));
            return "{\"success\":true,\"plans\":" + plans.size() + "}";
        }
        if (type.equals("recipe")) {
            Map<String, List<String>> r = recipes.get(page);
            return r == null ? null : "{\"recipe\":" + recipeJson(r) + "}";
        }
        if (type.equals("category") && p.containsKey("page")) return category(page);
        return null;
    }

    private static String val(Map<String, String> p, String key) {
        return p.containsKey(key) ? p.get(key) : "";
    }

    // ---- answers ----

    private String onboarding() {
        StringBuilder sb = new StringBuilder("{\"home\":{\"topChips\":[");
        for (int g = 0; g < chipGroups.size(); g++) {
            Map<String, List<String>> group = chipGroups.get(g);
            if (g > 0) sb.append(',');
            sb.append("{\"name\":").append(quote(first(group, "name"))).append(",\"children\":[");
            List<String> chips = all(group, "chip");
            for (int i = 0; i < chips.size(); i++) {
                String[] parts = chips.get(i).split("\\|", 2);
                if (i > 0) sb.append(',');
                sb.append("{\"name\":").append(quote(parts[0])).append(",\"category\":")
                        .append(quote(parts.length > 1 ? parts[1] : parts[0])).append('}');
            }
            sb.append("]}");
        }
        return sb.append("]}}").toString();
    }

    private String comments(Map<String, List<String>> r) {
        List<String> list = r == null ? new ArrayList<String>() : all(r, "comment");
        StringBuilder sb = new StringBuilder("{\"count\":\"" + list.size() + "\",\"comments\":[");
        for (int i = 0; i < list.size(); i++) {
            String[] parts = list.get(i).split("\\|", 2);
            if (i > 0) sb.append(',');
            sb.append("{\"name\":").append(quote(parts[0])).append(",\"value\":")
                    .append(quote(parts.length > 1 ? parts[1] : "")).append('}');
        }
        return sb.append("]}").toString();
    }

    private String adjust(Map<String, List<String>> r, String wanted) {
        if (r == null) return null;
        double n;
        try {
            n = Double.parseDouble(wanted.trim());
        } catch (NumberFormatException e) {
            return null;
        }
        String digits = first(r, "servings").replaceAll("\\D", "");
        double servings = digits.isEmpty() ? 0 : Double.parseDouble(digits);
        double factor = servings > 0 ? n / servings : 1;
        StringBuilder sb = new StringBuilder();
        for (String line : all(r, "ingredient")) {
            if (sb.length() > 0) sb.append('\n');
            sb.append(scaleLine(line, factor));
        }
        return "{\"ingredients\":" + quote(sb.toString()) + "}";
    }

    /** Scales the leading quantity (or range "2-3") of one ingredient line. */
    static String scaleLine(String line, double factor) {
        Matcher m = LEADING_QTY.matcher(line);
        if (!m.find()) return line;
        String out = m.group(1) + format(number(m.group(2)) * factor);
        if (m.group(4) != null) out += m.group(3) + format(number(m.group(4)) * factor);
        return out + line.substring(m.end());
    }

    private static double number(String s) {
        s = s.trim();
        double whole = 0;
        int space = s.indexOf(' ');
        if (space > 0) {
            whole = Double.parseDouble(s.substring(0, space));
            s = s.substring(space).trim();
        }
        int slash = s.indexOf('/');
        if (slash < 0) return whole + Double.parseDouble(s);
        double den = Double.parseDouble(s.substring(slash + 1));
        return whole + (den == 0 ? 0 : Double.parseDouble(s.substring(0, slash)) / den);
    }

    static String format(double d) {
        BigDecimal b = BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        return b.signum() == 0 ? "0" : b.toPlainString();
    }

    private String category(String dbname) {
        StringBuilder sb = new StringBuilder("{\"recipes\":[");
        boolean firstOne = true;
        for (Map<String, List<String>> r : recipes.values()) {
            if (!dbname.equals("home") && !all(r, "category").contains(dbname)) continue;
            if (!firstOne) sb.append(',');
            firstOne = false;
            sb.append(recipeJson(r));
        }
        sb.append("],\"explore\":[");
        for (int i = 0; i < explore.size(); i++) {
            Map<String, List<String>> e = explore.get(i);
            if (i > 0) sb.append(',');
            sb.append("{\"name\":").append(quote(first(e, "name"))).append(",\"dbname\":").append(quote(first(e, "dbname")))
                    .append(",\"img\":").append(quote(first(e, "img"))).append('}');
        }
        sb.append("],\"popInAd\":{\"image\":").append(quote(first(popInAd, "image")))
                .append(",\"deeplink\":").append(quote(first(popInAd, "deeplink")))
                .append(",\"type\":").append(quote(first(popInAd, "type"))).append("}}");
        return sb.toString();
    }

    private static String recipeJson(Map<String, List<String>> r) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < RECIPE_FIELDS.length; i++) {
            String f = RECIPE_FIELDS[i];
            if (i > 0) sb.append(',');
            sb.append(quote(f)).append(':');
            if (f.equals("ingredients")) sb.append(array(all(r, "ingredient")));
            else if (f.equals("directions")) sb.append(array(all(r, "direction")));
            else if (f.equals("rating")) sb.append(first(r, "rating").matches("\\d+(\\.\\d+)?") ? first(r, "rating") : "0");
            else sb.append(quote(first(r, f)));
        }
        return sb.append('}').toString();
    }

    // ---- JSON ----

    private static String array(List<String> items) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) sb.append(',');
            sb.append(quote(items.get(i)));
        }
        return sb.append(']').toString();
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
}
