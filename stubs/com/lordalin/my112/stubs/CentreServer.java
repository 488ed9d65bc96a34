// Stands in for: the centres' servers (one base URL for all centres, the app's setting
// config.AppConfig.serverUrl, system property my112.server, default http://127.0.0.1:8112/; a centre's
// URL is that plus "<centre id>/"). It answers POST <centre url>Servicios/ as the app's uploaders send
// it (multipart form: modo=1, request=<the JSON encrypted with the app's own scheme>, and for an
// activation with photo the file part uploadFile). The request is decrypted, and the answer
// {code, centre, iden[, warnings]} is computed from it:
//  - iden: the user's id at that centre, assigned at the first request of a number (ani) to a centre;
//  - enviarSMS: the letters A..J are decoded back to the six digits and the code SMS goes to the device
//    (SmsNetwork: printed, kept in its inbox, and handed to the app by the SMS Retriever stand-in when
//    it carries the app's hash); 3106 (bad user request) for a malformed number, prefix or code; 3107
//    (this centre cannot serve) when the centre's SMS gateway is out of service (data file or
//    setSmsOutOfService) or it already sent the per-number limit of SMS in the window;
//  - warningRequest: the warnings of the data file (centre-data.json beside this file) published on the
//    asked channels ("a ¥ b") whose area lies within reachKm of the sent position (all of them when the
//    app sent no position); 3106 for an unknown motivo;
//  - registroAutomatico / registroManual, activation (with the uploaded photo) and seguimiento are kept
//    (lists a test can read) and printed;
//  - a request sent to another centre's URL than its identification.centre, or of no known kind: 3106.
// A body that cannot be decrypted or parsed gets HTTP 400.
package com.lordalin.my112.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CentreServer {

    public static final int CODE_OK = 0;
    /** The request is wrong (the user's data or the request itself). */
    public static final int CODE_BAD_REQUEST = 3106;
    /** This centre cannot serve the request; the app tries another centre. */
    public static final int CODE_CANNOT_SERVE = 3107;

    /** One request the server received, decrypted, with what it answered. */
    public static final class Request {
        public final String kind;          // enviarSMS, registroAutomatico, registroManual, warningRequest, activation, seguimiento, unknown
        public final int pathCentre;       // the centre id in the URL
        public final int centre;           // identification.centre
        public final String ani;
        public final int iden;             // iden answered
        public final int code;             // code answered
        public final JSONObject json;      // the decrypted request
        public final String photoName;     // activation with photo: the uploaded file's name, else null
        public final byte[] photo;         // and its bytes
        public final long receivedAtMillis;

        Request(String kind, int pathCentre, int centre, String ani, int iden, int code, JSONObject json,
                String photoName, byte[] photo) {
            this.kind = kind;
            this.pathCentre = pathCentre;
            this.centre = centre;
            this.ani = ani;
            this.iden = iden;
            this.code = code;
            this.json = json;
            this.photoName = photoName;
            this.photo = photo;
            this.receivedAtMillis = System.currentTimeMillis();
        }

        public double latitude() { return position().optDouble("latitude", 0); }
        public double longitude() { return position().optDouble("longitude", 0); }
        public JSONObject position() {
            JSONObject p = json.optJSONObject("position");
            return p != null ? p : new JSONObject();
        }

        @Override
        public String toString() {
            return kind + " centre=" + centre + " ani=" + ani + " iden=" + iden + " code=" + code
                    + String.format(Locale.US, " at %.6f,%.6f", latitude(), longitude())
                    + (photo != null ? " photo=" + photoName + " (" + photo.length + " bytes)" : "");
        }
    }

    private static volatile CentreServer current;

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "centre-server");
        t.setDaemon(true);
        return t;
    });
    private final JSONObject data;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Integer> idens = new HashMap<>();
    private final AtomicInteger nextIden = new AtomicInteger(1000);
    private final Set<Integer> smsOutOfService = Collections.synchronizedSet(new HashSet<>());
    private final Map<String, List<Long>> smsSentTimes = new HashMap<>();

    private CentreServer(int port) throws IOException, JSONException {
        String explicit = System.getProperty("my112.stubs.data");
        File file = explicit != null ? new File(explicit) : dataFile("centre-data.json");
        data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        JSONArray out = data.optJSONArray("smsOutOfService");
        for (int i = 0; out != null && i < out.length(); i++) {
            smsOutOfService.add(out.getInt(i));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
    }

    /** Starts the centre server on 127.0.0.1:port. */
    public static synchronized CentreServer start(int port) {
        try {
            CentreServer server = new CentreServer(port);
            server.http.start();
            current = server;
            System.out.println("[centre] listening on http://127.0.0.1:" + server.getPort() + "/");
            return server;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("centre server could not start on 127.0.0.1:" + port, e);
        }
    }

    /** The running centre server, or null. */
    public static CentreServer current() {
        return current;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        if (current == this) {
            current = null;
        }
        System.out.println("[centre] stopped");
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** Marks a centre's SMS gateway out of service (it answers 3107 to enviarSMS) or back in service. */
    public void setSmsOutOfService(int centre, boolean outOfService) {
        if (outOfService) {
            smsOutOfService.add(centre);
        } else {
            smsOutOfService.remove(centre);
        }
    }

    /** Every request received, oldest first. */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The requests of one kind (e.g. "enviarSMS", "registroAutomatico", "warningRequest", "activation", "seguimiento"). */
    public List<Request> requests(String kind) {
        List<Request> list = new ArrayList<>();
        for (Request r : requests()) {
            if (r.kind.equals(kind)) {
                list.add(r);
            }
        }
        return list;
    }

    public List<Request> registrations() {
        List<Request> list = requests("registroAutomatico");
        list.addAll(requests("registroManual"));
        return list;
    }

    public List<Request> activations() { return requests("activation"); }
    public List<Request> trackingPositions() { return requests("seguimiento"); }
    public List<Request> warningRequests() { return requests("warningRequest"); }
    public List<Request> smsRequests() { return requests("enviarSMS"); }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Matcher m = Pattern.compile("^/(-?\\d+)/Servicios/?$").matcher(path);
            if (!m.matches()) {
                reply(exchange, HttpURLConnection.HTTP_NOT_FOUND, "{\"error\":\"no such service: " + path + "\"}");
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                reply(exchange, HttpURLConnection.HTTP_BAD_METHOD, "{\"error\":\"POST only\"}");
                return;
            }
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] body = exchange.getRequestBody().readAllBytes();
            Map<String, Part> parts = Multipart.parse(contentType, body);
            Part request = parts.get("request");
            if (request == null) {
                reply(exchange, HttpURLConnection.HTTP_BAD_REQUEST, "{\"error\":\"no request field\"}");
                return;
            }
            JSONObject json;
            try {
                json = new JSONObject(RequestCipher.decrypt(request.text().trim()));
            } catch (Exception e) {
                System.out.println("[centre] request not readable: " + e);
                reply(exchange, HttpURLConnection.HTTP_BAD_REQUEST, "{\"error\":\"request not readable\"}");
                return;
            }
            Part photo = parts.get("uploadFile");
            JSONObject answer = answer(Integer.parseInt(m.group(1)), json, photo);
            reply(exchange, HttpURLConnection.HTTP_OK, answer.toString());
        } catch (Exception e) {
            System.out.println("[centre] error: " + e);
            e.printStackTrace(System.out);
            reply(exchange, HttpURLConnection.HTTP_INTERNAL_ERROR, "{\"error\":\"" + e.getClass().getSimpleName() + "\"}");
        }
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ------------------------------------------------------------------ answers

    private JSONObject answer(int pathCentre, JSONObject json, Part photo) throws JSONException {
        JSONObject identification = json.optJSONObject("identification");
        int centre = identification != null ? identification.optInt("centre", pathCentre) : pathCentre;
        String ani = identification != null ? identification.optString("ani", "0") : "0";
        int sentIden = identification != null ? identification.optInt("iden", 0) : 0;
        int iden = idenFor(centre, ani, sentIden);

        String kind = "unknown";
        for (String k : new String[]{"enviarSMS", "registroAutomatico", "registroManual", "warningRequest", "activation", "seguimiento"}) {
            if (json.has(k)) {
                kind = k;
                break;
            }
        }
        JSONObject answer = new JSONObject();
        int code;
        if (centre != pathCentre || "unknown".equals(kind)) {
            code = CODE_BAD_REQUEST;
        } else {
            switch (kind) {
                case "enviarSMS":
                    code = sendSms(centre, json.getJSONObject("enviarSMS"));
                    break;
                case "warningRequest":
                    code = warnings(centre, json.getJSONObject("warningRequest"), json.optJSONObject("position"), answer);
                    break;
                default:
                    code = CODE_OK;
            }
        }
        answer.put("code", code);
        answer.put("centre", centre);
        answer.put("iden", iden);
        Request kept = new Request(kind, pathCentre, centre, ani, iden, code, json,
                photo != null ? photo.fileName : null, photo != null ? photo.bytes : null);
        requests.add(kept);
        System.out.println("[centre] " + kept + (answer.has("warnings") ? " warnings=" + answer.getJSONArray("warnings").length() : ""));
        return answer;
    }

    private synchronized int idenFor(int centre, String ani, int sentIden) {
        String key = centre + "|" + ani;
        Integer known = idens.get(key);
        if (known == null) {
            known = sentIden != 0 ? sentIden : nextIden.incrementAndGet();
            idens.put(key, known);
        }
        return known;
    }

    private int sendSms(int centre, JSONObject sms) {
        String number = sms.optString("numTelefono");
        String prefix = sms.optString("prefijoSMS");
        String letters = sms.optString("textoSMS");
        if (!number.matches("\\d{6,15}") || !prefix.matches("\\+\\d{1,4}") || !letters.matches("[A-J]{6}")) {
            return CODE_BAD_REQUEST;
        }
        if (smsOutOfService.contains(centre)) {
            return CODE_CANNOT_SERVE;
        }
        String to = prefix + number;
        long now = System.currentTimeMillis();
        long window = data.optLong("smsWindowMinutes", 10) * 60_000L;
        synchronized (smsSentTimes) {
            List<Long> times = smsSentTimes.computeIfAbsent(centre + "|" + to, k -> new ArrayList<>());
            times.removeIf(t -> now - t > window);
            if (times.size() >= data.optInt("smsPerNumberLimit", 3)) {
                return CODE_CANNOT_SERVE;
            }
            times.add(now);
        }
        StringBuilder code = new StringBuilder();
        for (char c : letters.toCharArray()) {
            code.append((char) ('0' + (c - 'A')));
        }
        String text = "<#> " + code + " es su codigo de validacion del 112.\n" + SmsNetwork.appHash(appPackage());
        SmsNetwork.deliver(to, text);
        return CODE_OK;
    }

    private int warnings(int centre, JSONObject request, JSONObject position, JSONObject answer) throws JSONException {
        String motivo = request.optString("motivo");
        if (!motivo.matches("[BFMR]")) {
            return CODE_BAD_REQUEST;
        }
        List<String> channels = new ArrayList<>();
        for (String c : request.optString("canalConsultado").split("¥")) {
            if (!c.trim().isEmpty()) {
                channels.add(c.trim());
            }
        }
        double lat = position != null ? position.optDouble("latitude", 0) : 0;
        double lon = position != null ? position.optDouble("longitude", 0) : 0;
        boolean noPosition = lat == 0 && lon == 0;
        double reachMetres = data.optDouble("reachKm", 50) * 1000;
        long now = System.currentTimeMillis();
        JSONArray found = new JSONArray();
        JSONArray all = data.optJSONArray("warnings");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject w = all.getJSONObject(i);
            String channel = channelOf(w, channels);
            if (channel == null) {
                continue;
            }
            long end = now + w.optLong("endsInMinutes") * 60_000L;
            if (now - end > 24 * 3600_000L) {
                continue;
            }
            double wLat = w.getDouble("latitude");
            double wLon = w.getDouble("longitude");
            if (!noPosition && distanceMetres(lat, lon, wLat, wLon) > w.optDouble("radius") + reachMetres) {
                continue;
            }
            JSONObject out = new JSONObject();
            out.put("centro", w.optInt("centre", centre));
            out.put("iden", w.getInt("iden"));
            out.put("fechaInicio", now - w.optLong("startedMinutesAgo") * 60_000L);
            out.put("fechaFin", end);
            out.put("fechaModificado", now - w.optLong("updatedMinutesAgo") * 60_000L);
            out.put("titulo", w.optString("title"));
            out.put("texto", w.optString("text"));
            out.put("textoFueraZona", w.optString("textOutOfZone"));
            out.put("enlace", w.optString("link"));
            out.put("latitud", wLat);
            out.put("longitud", wLon);
            out.put("radio", w.optInt("radius"));
            out.put("canalPublicacion", channel);
            found.put(out);
        }
        if (found.length() > 0) {
            answer.put("warnings", found);
        }
        return CODE_OK;
    }

    /** The asked channel a warning is published on, or null: its own "channel", else the centre's topic "<code>-<centre>". */
    private static String channelOf(JSONObject warning, List<String> asked) {
        String own = warning.optString("channel", "");
        for (String channel : asked) {
            if (!own.isEmpty() ? channel.equals(own) : channel.endsWith("-" + warning.optInt("centre", -1))) {
                return channel;
            }
        }
        return null;
    }

    static double distanceMetres(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    private static String appPackage() {
        return System.getProperty("my112.package", "com.lordalin.my112");
    }

    /** A stand-in's data file: stubs/com/lordalin/my112/stubs/{name} under the working directory or its parents. */
    static File dataFile(String name) {
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        for (File d = dir; d != null; d = d.getParentFile()) {
            for (String rel : new String[]{"stubs", "main/stubs"}) {
                File f = new File(d, rel + "/com/lordalin/my112/stubs/" + name);
                if (f.isFile()) {
                    return f;
                }
            }
        }
        throw new IllegalStateException(name + " not found from " + dir);
    }

    // ------------------------------------------------------------------ multipart

    static final class Part {
        final String name;
        final String fileName;
        final byte[] bytes;

        Part(String name, String fileName, byte[] bytes) {
            this.name = name;
            this.fileName = fileName;
            this.bytes = bytes;
        }

        String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    static final class Multipart {
        private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
        private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
        private static final Pattern FILENAME = Pattern.compile("\\bfilename=\"([^\"]*)\"");

        static Map<String, Part> parse(String contentType, byte[] body) {
            Map<String, Part> parts = new LinkedHashMap<>();
            Matcher b = BOUNDARY.matcher(contentType == null ? "" : contentType);
            if (!b.find()) {
                return parts;
            }
            // ISO-8859-1 maps bytes 1:1 to chars, so positions in the string are positions in the body.
            String all = new String(body, StandardCharsets.ISO_8859_1);
            String delimiter = "--" + b.group(1);
            int pos = all.indexOf(delimiter);
            while (pos >= 0) {
                int start = pos + delimiter.length();
                if (all.startsWith("--", start)) {
                    break; // closing delimiter
                }
                int next = all.indexOf("\r\n" + delimiter, start);
                if (next < 0) {
                    break;
                }
                String segment = all.substring(start, next);
                if (segment.startsWith("\r\n")) {
                    segment = segment.substring(2);
                }
                int headerEnd = segment.indexOf("\r\n\r\n");
                if (headerEnd >= 0) {
                    String headers = segment.substring(0, headerEnd);
                    String content = segment.substring(headerEnd + 4);
                    boolean last = all.startsWith("--", next + 2 + delimiter.length());
                    if (last && content.endsWith("\r\n")) {
                        // the uploader writes one more line feed before the closing delimiter
                        content = content.substring(0, content.length() - 2);
                    }
                    Matcher n = NAME.matcher(headers);
                    if (n.find()) {
                        Matcher f = FILENAME.matcher(headers);
                        String name = n.group(1);
                        parts.put(name, new Part(name, f.find() ? f.group(1) : null, content.getBytes(StandardCharsets.ISO_8859_1)));
                    }
                }
                pos = next + 2;
            }
            return parts;
        }
    }
}
