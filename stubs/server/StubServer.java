/*
 * StubServer: the replacement for the app's server (the qcsystem/horapp API), for local runs and
 * tests. JDK only (com.sun.net.httpserver); it listens on 127.0.0.1.
 *
 *   java stubs/server/StubServer.java [port [seed file]]      (default 8480, stubs/server/seed.json)
 *
 * In a test: StubServer s = StubServer.start(0) (0 = any free port); s.port(); ...; s.stop().
 * The state (members, sessions, forms, defects, ratings) is static and in memory, seeded from
 * seed.json: path in seedPath (system property stub.seed), relative to the working directory
 * (the project root). start() and reset() re-seed it.
 *
 * Every API call is a POST with a JSON body and answers JSON; the last segment of the path names
 * the call, whatever comes before it. result "1" is success, "3" an unknown session, "2" a refused
 * call. A reply carries all its keys, with empty values on failure, since the app's readers throw
 * on a missing key. GET .../photo/<defectId> serves an uploaded photo and GET .../tnc_<lang>.html
 * a terms page.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class StubServer {
    public static final int DEFAULT_PORT = 8480;
    /** The seed file; relative paths are read from the working directory. */
    public static String seedPath = System.getProperty("stub.seed", "stubs/server/seed.json");

    private static Map<String, Object> seed;
    private static List<Object> members;
    private static List<Object> forms;
    private static final Map<String, Map<String, Object>> sessions = new HashMap<>();
    private static final List<String> ratings = new ArrayList<>();
    private static Map<String, Object> deviceSettings;
    private static long nextFormId, nextDefectId;
    private static boolean verbose;

    private final HttpServer server;

    private StubServer(HttpServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws IOException {
        if (args.length > 1) seedPath = args[1];
        verbose = true;
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("StubServer on http://127.0.0.1:" + stub.port() + "/qcsystem/horapp, seed " + seedPath);
        for (Object m : members) {
            Map<?, ?> member = (Map<?, ?>) m;
            System.out.println("  account " + member.get("loginId") + " / " + member.get("password")
                    + (Boolean.TRUE.equals(member.get("suspended")) ? " (suspended)" : ""));
        }
    }

    /** Re-seeds the state and serves it on 127.0.0.1:port (0: any free port). */
    public static StubServer start(int port) throws IOException {
        reset();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", StubServer::handle);
        server.start();
        return new StubServer(server);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Drops all sessions, forms, defects, ratings and settings, and reads the seed file again. */
    @SuppressWarnings("unchecked")
    public static synchronized void reset() {
        try {
            seed = (Map<String, Object>) Json.parse(Files.readString(Path.of(seedPath), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the seed file " + Path.of(seedPath).toAbsolutePath(), e);
        }
        members = (List<Object>) seed.get("members");
        forms = (List<Object>) seed.get("forms");
        sessions.clear();
        ratings.clear();
        deviceSettings = null;
        nextFormId = 1;
        nextDefectId = 1;
        for (Object f : forms) {
            Map<String, Object> form = (Map<String, Object>) f;
            nextFormId = Math.max(nextFormId, num(form.get("formId")) + 1);
            for (Object d : defects(form)) nextDefectId = Math.max(nextDefectId, num(((Map<?, ?>) d).get("defectId")) + 1);
        }
    }

    /** The ratings submitted so far, oldest first. */
    public static synchronized List<String> ratings() {
        return new ArrayList<>(ratings);
    }

    /** The body of the last updateDeviceSettings call, or null. */
    public static synchronized Map<String, Object> deviceSettings() {
        return deviceSettings;
    }

    /** The forms of a member as stored: form keys plus loginId, defects and, once submitted, contact. */
    @SuppressWarnings("unchecked")
    public static synchronized List<Map<String, Object>> forms(String loginId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object f : forms) if (loginId.equals(((Map<?, ?>) f).get("loginId"))) list.add((Map<String, Object>) f);
        return list;
    }

    /** What the member's last login sent: deviceToken, lang, osType, deviceModel ("" where not sent), or null before any. */
    public static synchronized Map<String, Object> lastLogin(String loginId) {
        for (Object m : members) {
            Map<?, ?> member = (Map<?, ?>) m;
            if (loginId.equals(member.get("loginId")) && member.containsKey("osType")) {
                return obj("deviceToken", member.get("deviceToken"), "lang", member.get("lang"),
                        "osType", member.get("osType"), "deviceModel", member.get("deviceModel"));
            }
        }
        return null;
    }

    /** Ends every session, as a server restart would. */
    public static synchronized void expireSessions() {
        sessions.clear();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
            String name = path.substring(path.lastIndexOf('/') + 1);
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + path.substring(0, Math.max(0, path.lastIndexOf('/')));
            if (exchange.getRequestMethod().equals("GET")) {
                get(exchange, path, name);
                return;
            }
            if (!exchange.getRequestMethod().equals("POST")) {
                send(exchange, 405, "text/plain", "POST only");
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, Object> reply;
            try {
                Object request = body.isBlank() ? new HashMap<String, Object>() : Json.parse(body);
                if (!(request instanceof Map)) throw new IllegalArgumentException("not a JSON object");
                @SuppressWarnings("unchecked") Map<String, Object> req = (Map<String, Object>) request;
                synchronized (StubServer.class) {
                    reply = call(name, req, base);
                }
            } catch (IllegalArgumentException e) {
                send(exchange, 400, "text/plain", "bad JSON: " + e.getMessage());
                return;
            }
            if (reply == null) {
                send(exchange, 404, "text/plain", "no such call: " + name);
                return;
            }
            if (verbose) System.out.println("POST " + path + " -> result " + reply.get("result"));
            send(exchange, 200, "application/json; charset=utf-8", Json.write(reply));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", e.toString());
        } finally {
            exchange.close();
        }
    }

    private static Map<String, Object> call(String name, Map<String, Object> req, String base) {
        Map<String, Object> member = sessions.get(str(req.get("sessionId")));
        switch (name) {
            case "login": return login(req);
            case "getOwnerInfo":
                if (member == null) return obj("result", "3", "contactNum", "", "contactName", "", "propertyAccessType", 0);
                return obj("result", "1", "contactNum", member.get("contactNum"), "contactName", member.get("contactName"),
                        "propertyAccessType", member.get("propertyAccessType"));
            case "defectLookupList": {
                Map<?, ?> lookup = (Map<?, ?>) seed.get("lookup");
                if (member == null) return obj("result", "3", "version", 0, "defectLookupList", List.of());
                return obj("result", "1", "version", lookup.get("version"), "defectLookupList", lookup.get("list"));
            }
            case "createDefectForm": return createDefectForm(member);
            case "submitDefect": return submitDefect(member, req);
            case "submitDefectForm": return submitDefectForm(member, req);
            case "updateDeviceSettings":
                // The app sends no sessionId here; one that is sent must be known.
                if (!str(req.get("sessionId")).isEmpty() && member == null) return obj("result", "3");
                deviceSettings = new LinkedHashMap<>(req);
                return obj("result", "1");
            case "getDefectFormList": {
                List<Object> list = new ArrayList<>();
                if (member == null) return obj("result", "3", "defectFormList", list);
                for (Map<String, Object> form : forms(str(member.get("loginId")))) list.add(formJson(form, base));
                return obj("result", "1", "defectFormList", list);
            }
            case "deleteDefect":
                if (member == null) return obj("result", "3");
                for (Map<String, Object> form : forms(str(member.get("loginId")))) {
                    for (Iterator<Object> it = defects(form).iterator(); it.hasNext(); ) {
                        Map<?, ?> defect = (Map<?, ?>) it.next();
                        if (str(defect.get("defectId")).equals(str(req.get("defectId"))) && num(defect.get("status")) == 0) {
                            it.remove();
                            return obj("result", "1");
                        }
                    }
                }
                return obj("result", "2");
            case "submitRating":
                if (member == null) return obj("result", "3");
                ratings.add(str(req.get("rating")));
                return obj("result", "1");
            default: return null;
        }
    }

    private static Map<String, Object> login(Map<String, Object> req) {
        Map<String, Object> member = null;
        for (Object m : members) if (((Map<?, ?>) m).get("loginId").equals(str(req.get("loginId")))) member = cast(m);
        String result = member == null ? "2"
                : !member.get("password").equals(str(req.get("password"))) ? "3"
                : Boolean.TRUE.equals(member.get("suspended")) ? "6" : "1";
        Map<String, Object> reply = obj("result", result, "sessionId", "");
        for (String key : new String[] {"propertyNameEn", "propertyNameZht", "propertyNameZhs", "propertyId", "contactNum",
                "contactName", "memberId"}) {
            reply.put(key, result.equals("1") ? member.get(key) : "");
        }
        reply.put("propertyAccessType", result.equals("1") ? member.get("propertyAccessType") : 0);
        if (result.equals("1")) {
            String sessionId = UUID.randomUUID().toString();
            sessions.put(sessionId, member);
            reply.put("sessionId", sessionId);
            for (String key : new String[] {"deviceToken", "lang", "osType", "deviceModel"}) member.put(key, str(req.get(key)));
        }
        return reply;
    }

    /** Answers the member's open form (status 0) if there is one, else a new one ("new" true). */
    private static Map<String, Object> createDefectForm(Map<String, Object> member) {
        if (member == null) return obj("result", "3", "defectFormId", 0, "defectFormName", "", "new", false);
        Map<String, Object> open = openForm(member);
        boolean created = open == null;
        if (created) {
            int seqNo = forms(str(member.get("loginId"))).size() + 1;
            open = obj("loginId", member.get("loginId"), "formId", nextFormId++, "formName", String.valueOf(seqNo),
                    "seqNo", seqNo, "submissionDate", "", "status", 0, "defects", new ArrayList<Object>());
            forms.add(open);
        }
        return obj("result", "1", "defectFormId", open.get("formId"), "defectFormName", open.get("formName"), "new", created);
    }

    /** Adds a defect of status 0 to one of the member's open forms. */
    private static Map<String, Object> submitDefect(Map<String, Object> member, Map<String, Object> req) {
        if (member == null) return obj("result", "3", "defectId", 0);
        Map<String, Object> form = null;
        for (Map<String, Object> f : forms(str(member.get("loginId")))) {
            if (str(f.get("formId")).equals(str(req.get("defectFormId"))) && num(f.get("status")) == 0) form = f;
        }
        for (String key : new String[] {"location", "type", "item", "desc"}) if (str(req.get(key)).isEmpty()) form = null;
        if (form == null) return obj("result", "2", "defectId", 0);
        Map<String, Object> defect = obj("defectId", nextDefectId++, "location", str(req.get("location")),
                "type", str(req.get("type")), "item", str(req.get("item")), "desc", str(req.get("desc")), "status", 0,
                "completionDate", "", "expectCompletionDate", "", "residentRemarks", str(req.get("remarks")),
                "systemRemarks", "", "photo", str(req.get("photo")));
        defects(form).add(defect);
        return obj("result", "1", "defectId", defect.get("defectId"));
    }

    /** Submits the member's open form: status 1, dated today, its defects status 1; keeps the contact data on it. */
    private static Map<String, Object> submitDefectForm(Map<String, Object> member, Map<String, Object> req) {
        if (member == null) return obj("result", "3", "successMessage", "");
        Map<String, Object> form = openForm(member);
        if (form == null) return obj("result", "2", "successMessage", "");
        form.put("status", 1);
        form.put("submissionDate", LocalDate.now().toString());
        for (Object d : defects(form)) cast(d).put("status", 1);
        Map<String, Object> contact = new LinkedHashMap<>(req);
        contact.remove("sessionId");
        form.put("contact", contact);
        // The key arrangement (1 door passcode, 2 keycard, 3 appointment) is the member's from now on.
        if (num(req.get("keyType")) > 0) member.put("propertyAccessType", num(req.get("keyType")));
        Map<?, ?> messages = (Map<?, ?>) seed.get("submitMessage");
        Object message = messages.get(str(req.get("lang")));
        return obj("result", "1", "successMessage", message != null ? message : messages.get("en"));
    }

    private static Map<String, Object> openForm(Map<String, Object> member) {
        for (Map<String, Object> form : forms(str(member.get("loginId")))) if (num(form.get("status")) == 0) return form;
        return null;
    }

    private static Map<String, Object> formJson(Map<String, Object> form, String base) {
        Map<String, Object> json = obj("formName", form.get("formName"), "formId", form.get("formId"),
                "seqNo", form.get("seqNo"), "submissionDate", form.get("submissionDate"), "status", form.get("status"));
        putStatusDesc(json, form.get("status"));
        List<Object> list = new ArrayList<>();
        for (Object d : defects(form)) {
            Map<?, ?> defect = (Map<?, ?>) d;
            boolean photo = !str(defect.get("photo")).isEmpty();
            Map<String, Object> item = obj("defectId", defect.get("defectId"), "location", defect.get("location"),
                    "type", defect.get("type"), "item", defect.get("item"), "desc", defect.get("desc"), "status", defect.get("status"));
            putStatusDesc(item, defect.get("status"));
            item.putAll(obj("completionDate", defect.get("completionDate"), "expectCompletionDate", defect.get("expectCompletionDate"),
                    "photoId", photo ? defect.get("defectId") : 0, "residentRemarks", defect.get("residentRemarks"),
                    "systemRemarks", defect.get("systemRemarks"), "photoUrl", photo ? base + "/photo/" + str(defect.get("defectId")) : ""));
            list.add(item);
        }
        json.put("defectList", list);
        return json;
    }

    /** Status 0 (not submitted) has blank descriptions: the app shows its own "pending" text. */
    private static void putStatusDesc(Map<String, Object> json, Object status) {
        Map<?, ?> desc = (Map<?, ?>) ((Map<?, ?>) seed.get("statusDesc")).get(str(status));
        json.put("statusDescEn", desc == null ? "" : desc.get("en"));
        json.put("statusDescZht", desc == null ? "" : desc.get("zht"));
        json.put("statusDescZhs", desc == null ? "" : desc.get("zhs"));
    }

    private static void get(HttpExchange exchange, String path, String name) throws IOException {
        if (name.matches("tnc_\\w+\\.html")) {
            send(exchange, 200, "text/html; charset=utf-8",
                    "<html><body><h3>Terms and conditions</h3><p>Stub page (" + name + ").</p></body></html>");
            return;
        }
        if (path.endsWith("/photo/" + name)) {
            byte[] bytes = null;
            synchronized (StubServer.class) {
                for (Object f : forms) for (Object d : defects(cast(f))) {
                    Map<?, ?> defect = (Map<?, ?>) d;
                    if (str(defect.get("defectId")).equals(name) && !str(defect.get("photo")).isEmpty()) {
                        bytes = Base64.getMimeDecoder().decode(str(defect.get("photo")));
                    }
                }
            }
            if (bytes != null) {
                exchange.getResponseHeaders().set("Content-Type", bytes.length > 0 && bytes[0] == (byte) 0x89 ? "image/png" : "image/jpeg");
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                return;
            }
        }
        send(exchange, 404, "text/plain", "not found: " + path);
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> defects(Map<String, Object> form) {
        return (List<Object>) form.get("defects");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cast(Object map) {
        return (Map<String, Object>) map;
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /** A request or stored value as text: "" for null, whole numbers without a fraction. */
    private static String str(Object value) {
        if (value == null) return "";
        if (value instanceof Number && ((Number) value).doubleValue() == ((Number) value).longValue()) {
            return String.valueOf(((Number) value).longValue());
        }
        return value.toString();
    }

    private static long num(Object value) {
        try {
            return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(str(value).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** A small JSON reader and writer: objects become LinkedHashMaps, arrays Lists, numbers Long or Double. */
    static final class Json {
        private final String text;
        private int at;

        private Json(String text) {
            this.text = text;
        }

        static Object parse(String text) {
            Json json = new Json(text);
            try {
                Object value = json.value();
                json.space();
                if (json.at != text.length()) throw new IllegalArgumentException("text after the value at " + json.at);
                return value;
            } catch (IndexOutOfBoundsException e) {
                throw new IllegalArgumentException("unexpected end");
            }
        }

        private void space() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) at++;
        }

        private void expect(char c) {
            space();
            if (text.charAt(at++) != c) throw new IllegalArgumentException("'" + c + "' expected at " + (at - 1));
        }

        private Object value() {
            space();
            char c = text.charAt(at);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                at++;
                space();
                if (text.charAt(at) == '}') {
                    at++;
                    return map;
                }
                do {
                    space();
                    if (text.charAt(at) != '"') throw new IllegalArgumentException("key expected at " + at);
                    String key = string();
                    expect(':');
                    map.put(key, value());
                    space();
                } while (text.charAt(at++) == ',');
                if (text.charAt(at - 1) != '}') throw new IllegalArgumentException("'}' expected at " + (at - 1));
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                at++;
                space();
                if (text.charAt(at) == ']') {
                    at++;
                    return list;
                }
                do {
                    list.add(value());
                    space();
                } while (text.charAt(at++) == ',');
                if (text.charAt(at - 1) != ']') throw new IllegalArgumentException("']' expected at " + (at - 1));
                return list;
            }
            if (c == '"') return string();
            for (String word : new String[] {"true", "false", "null"}) {
                if (text.startsWith(word, at)) {
                    at += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = at;
            while (at < text.length() && "+-0123456789.eE".indexOf(text.charAt(at)) >= 0) at++;
            String number = text.substring(start, at);
            if (number.isEmpty()) throw new IllegalArgumentException("value expected at " + start);
            return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
        }

        private String string() {
            StringBuilder sb = new StringBuilder();
            at++;
            for (char c = text.charAt(at++); c != '"'; c = text.charAt(at++)) {
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                char e = text.charAt(at++);
                switch (e) {
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'u': sb.append((char) Integer.parseInt(text.substring(at, at + 4), 16)); at += 4; break;
                    case '"': case '\\': case '/': sb.append(e); break;
                    default: throw new IllegalArgumentException("bad escape at " + (at - 1));
                }
            }
            return sb.toString();
        }

        static String write(Object value) {
            StringBuilder sb = new StringBuilder();
            write(value, sb);
            return sb.toString();
        }

        private static void write(Object value, StringBuilder sb) {
            if (value == null || value instanceof Boolean) {
                sb.append(value);
            } else if (value instanceof Number) {
                sb.append(value instanceof Double || value instanceof Float ? value.toString() : String.valueOf(((Number) value).longValue()));
            } else if (value instanceof Map) {
                sb.append('{');
                String comma = "";
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    sb.append(comma);
                    write(String.valueOf(entry.getKey()), sb);
                    sb.append(':');
                    write(entry.getValue(), sb);
                    comma = ",";
                }
                sb.append('}');
            } else if (value instanceof Collection) {
                sb.append('[');
                String comma = "";
                for (Object item : (Collection<?>) value) {
                    sb.append(comma);
                    write(item, sb);
                    comma = ",";
                }
                sb.append(']');
            } else {
                sb.append('"');
                for (char c : value.toString().toCharArray()) {
                    if (c == '"' || c == '\\') sb.append('\\').append(c);
                    else if (c == '\n') sb.append("\\n");
                    else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
                }
                sb.append('"');
            }
        }
    }
}
