/*
 * Stand-in for the InfoNU server, which can't be had: a small HTTP server on this machine that
 * serves the broadcasts, the greeting header and the attachments from the files in stubs/data.
 * Run from the project's root: java stubs/InfoServer.java PORT (0 picks a free port); it prints
 * the port once it listens.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InfoServer {
    static final Path DATA = Paths.get("stubs", "data");

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/N.aspx", exchange -> answer(exchange, true));
        server.createContext("/R.aspx", exchange -> answer(exchange, false));
        server.start();
        System.out.println(server.getAddress().getPort());
    }

    /** Answers a broadcast (N.aspx?c=ID) or an attachment (R.aspx?f=FILE), both for u and p. */
    static void answer(HttpExchange exchange, boolean broadcast) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String user = userName(query.get("u"), query.get("p"));
        Path file = broadcast ? DATA.resolve(fileName(query.get("c")) + ".xml")
                : DATA.resolve("files").resolve(fileName(query.get("f")));
        if (user == null || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(user == null ? 403 : 404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file);
        if (broadcast) {
            int entries = new String(body, StandardCharsets.UTF_8).split("<entry ").length - 1;
            exchange.getResponseHeaders().set("infonu-broadcast",
                    utf7(query.get("b") + " news for " + user + ": " + entries + " entries"));
        }
        exchange.getResponseHeaders().set("Content-Type", contentType(file.toString()));
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The name of the user whose number and password these are, from users.txt; else null. */
    static String userName(String number, String password) throws IOException {
        List<String> lines = Files.readAllLines(DATA.resolve("users.txt"), StandardCharsets.UTF_8);
        for (String line : lines) {
            String[] fields = line.split("\t");
            if (fields.length == 3 && fields[0].equals(number) && fields[1].equals(password)) {
                return fields[2];
            }
        }
        return null;
    }

    /** Keeps only the last part of a name, so that a request reads nothing outside its folder. */
    static String fileName(String name) {
        return name == null ? "-" : Paths.get(name).getFileName().toString();
    }

    static String contentType(String name) {
        return name.endsWith(".png") ? "image/png" : name.endsWith(".mid") ? "audio/midi"
                : name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".3gp") ? "video/3gpp"
                : name.endsWith(".xml") ? "text/xml; charset=utf-8" : "application/octet-stream";
    }

    /** Modified UTF-7 as the client's Base64Decoder reads it: "+-" for a plus, and each run of
     *  other than printable ASCII as "+" base64(UTF-16) "-". */
    static String utf7(String text) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '+') {
                out.append("+-");
                i++;
            } else if (c >= ' ' && c < 127) {
                out.append(c);
                i++;
            } else {
                int end = i;
                while (end < text.length() && (text.charAt(end) < ' ' || text.charAt(end) >= 127)) {
                    end++;
                }
                byte[] run = text.substring(i, end).getBytes(StandardCharsets.UTF_16BE);
                out.append('+').append(Base64.getEncoder().withoutPadding().encodeToString(run)).append('-');
                i = end;
            }
        }
        return out.toString();
    }
}
