/*
 * STAND-IN for the maker's socket gateway and content web server, which cannot be had here.
 * Run as `java stubs/StubServer.java` (JDK 11+, no build needed):
 *  - gateway on 127.0.0.1:8888 speaking the framing of unnamed.SocketClient.sendRequest: a request
 *    is a 4-byte big-endian length and UTF-8 "key=value\r\n" lines (method, url, form-data, and the
 *    device headers of STATIC_HEADER). PING, BYE and STATIC_HEADER get no answer; every other
 *    request is fetched for real over HTTP from its url (GET, or POST with form-data as the body)
 *    and answered with 1 flag byte (1 = gzip body), a 4-byte length and the body;
 *  - content server on 127.0.0.1:8080: /gm/uuid (a fresh UUID), /gm/ip, the form targets under
 *    /gm/form/ (replies computed from the submitted fields), the SMS centre of the SMS stand-in
 *    (POST /gm/sms keeps a message, /gm/sms/outbox lists them), short WAV tracks generated at
 *    /gm/media/tone<hertz>.wav, and the pages and images under /gm/ read from stubs/site/.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.zip.GZIPOutputStream;

public class StubServer {
    static final List<String> OUTBOX = Collections.synchronizedList(new ArrayList<>());
    static final Path SITE = Paths.get(System.getProperty("stub.site", "stubs/site"));

    public static void main(String[] args) throws Exception {
        int gatewayPort = Integer.getInteger("gateway.port", 8888);
        int webPort = Integer.getInteger("web.port", 8080);
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", webPort), 16);
        web.createContext("/", StubServer::serve);
        web.start();
        ServerSocket gateway = new ServerSocket(gatewayPort, 16, InetAddress.getByName("127.0.0.1"));
        System.out.println("stub gateway on 127.0.0.1:" + gatewayPort + ", content server on 127.0.0.1:" + webPort);
        while (true) {
            Socket socket = gateway.accept();
            new Thread(() -> relay(socket)).start();
        }
    }

    /** One gateway connection: requests are answered in order until BYE or end of stream. */
    static void relay(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            while (true) {
                int length;
                try {
                    length = in.readInt();
                } catch (EOFException e) {
                    return;
                }
                byte[] request = new byte[length];
                in.readFully(request);
                Map<String, String> fields = parseFields(new String(request, StandardCharsets.UTF_8));
                String url = fields.getOrDefault("url", "");
                if (url.startsWith("BYE")) {
                    return;
                }
                if (url.startsWith("PING") || url.startsWith("STATIC_HEADER")) {
                    continue;
                }
                byte[][] fetched = fetch(url, fields.get("method"), fields.get("form-data"));
                boolean gzip = fetched[1] != null;
                byte[] body = gzip ? gzip(fetched[0]) : fetched[0];
                out.writeByte(gzip ? 1 : 0);
                out.writeInt(body.length);
                out.write(body);
                out.flush();
            }
        } catch (IOException e) {
            System.err.println("gateway: " + e);
        }
    }

    static Map<String, String> parseFields(String text) {
        Map<String, String> fields = new HashMap<>();
        for (String line : text.split("\r\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                fields.put(line.substring(0, eq), line.substring(eq + 1));
            }
        }
        return fields;
    }

    /** The body at url, and a non-null second entry when it is text (sent gzipped). */
    static byte[][] fetch(String url, String method, String formData) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            if ("POST".equalsIgnoreCase(method)) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream o = c.getOutputStream()) {
                    o.write((formData == null ? "" : formData).getBytes(StandardCharsets.UTF_8));
                }
            }
            InputStream body = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
            byte[] data = body == null ? new byte[0] : body.readAllBytes();
            String type = String.valueOf(c.getContentType());
            return new byte[][] { data, type.startsWith("text/") ? new byte[0] : null };
        } catch (IOException e) {
            String page = "<html><body><p>Gateway could not fetch " + url + ": " + e.getMessage() + "</p></body></html>";
            return new byte[][] { page.getBytes(StandardCharsets.UTF_8), new byte[0] };
        }
    }

    static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream z = new GZIPOutputStream(bytes)) {
            z.write(data);
        }
        return bytes.toByteArray();
    }

    static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        byte[] posted = ex.getRequestBody().readAllBytes();
        Map<String, String> form = decodeForm("POST".equals(ex.getRequestMethod())
                ? new String(posted, StandardCharsets.UTF_8) : query);
        int status = 200;
        String type = "text/html; charset=UTF-8";
        byte[] body;
        if (path.equals("/gm/uuid")) {
            body = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        } else if (path.equals("/gm/ip")) {
            body = ex.getLocalAddress().getAddress().getHostAddress().getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        } else if (path.equals("/gm/sms") && "POST".equals(ex.getRequestMethod())) {
            OUTBOX.add(form.get("to") + ": " + form.get("text"));
            body = "OK".getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        } else if (path.equals("/gm/sms/outbox")) {
            body = String.join("\n", OUTBOX).getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=UTF-8";
        } else if (path.matches("/gm/media/tone[0-9]+\\.wav")) {
            body = tone(Integer.parseInt(path.replaceAll("[^0-9]", "")));
            type = "audio/x-wav";
        } else if (path.startsWith("/gm/form/")) {
            body = formReply(path.substring(9), ex.getRequestMethod(), form).getBytes(StandardCharsets.UTF_8);
        } else {
            Path file = SITE.resolve(path.replaceFirst("^/gm/", "").replace("..", "")).normalize();
            if (Files.isDirectory(file)) {
                file = file.resolve("index.html");
            } else if (!Files.exists(file) && Files.exists(Paths.get(file + ".html"))) {
                file = Paths.get(file + ".html");
            }
            if (file.startsWith(SITE) && Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
                String name = file.getFileName().toString();
                type = name.endsWith(".png") ? "image/png" : name.endsWith(".wav") ? "audio/x-wav" : type;
            } else {
                status = 404;
                body = ("<html><head><title>404</title></head><body><p>Không tìm thấy trang " + path
                        + "</p><a href=\"http://localhost:8080/gm/m/cat\">Trang chủ</a></body></html>")
                        .getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }

    /** 48 seconds of a sine tone: 2 kHz, 8-bit mono PCM in a WAV file (96 KB, one buffer of the player). */
    static byte[] tone(int hertz) throws IOException {
        int rate = 2000;
        int samples = rate * 48;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes(36 + samples));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(rate));
        out.writeInt(Integer.reverseBytes(rate));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 8));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(samples));
        for (int i = 0; i < samples; i++) {
            out.writeByte(128 + (int) (60 * Math.sin(2 * Math.PI * hertz * i / rate)));
        }
        return bytes.toByteArray();
    }

    static Map<String, String> decodeForm(String text) {
        Map<String, String> form = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return form;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            form.merge(key, value, (a, b) -> a + "," + b);
        }
        return form;
    }

    /** A form target's page, computed from the fields it received. */
    static String formReply(String target, String method, Map<String, String> form) {
        StringBuilder page = new StringBuilder("<html><head><title>Kết quả</title></head><body>");
        page.append("<p>").append(method).append(" ").append(escape(target)).append(": ")
                .append(form.size()).append(" trường</p>");
        for (Map.Entry<String, String> e : form.entrySet()) {
            page.append("<p>").append(escape(e.getKey())).append(" = ").append(escape(e.getValue())).append("</p>");
        }
        return page.append("</body></html>").toString();
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
