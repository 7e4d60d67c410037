package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's backend (draws.example and numbers-service.example), which can't be had:
 * a small HTTP server on loopback that works on its own data files in stubs/backend. It serves the
 * draw file (draws.txt), answers the draws after a given draw id as JSON (newdraws.php), records
 * pushed tokens (register.php) and counts the numbers that users shared (getusrnumsstat.php, from
 * shared.txt: the draw id, then a line "regID:numbers" a user).
 */
public class BackendServer {

    /** The tokens pushed to register.php, in order. */
    public final List<String> tokens = new CopyOnWriteArrayList<>();

    private final HttpServer server;

    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address to give the app's "serverUrl" setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static List<String> read(String name) throws IOException {
        return Files.readAllLines(Paths.get("stubs/backend", name));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
            if (pair.contains("="))
                form.put(pair.split("=", 2)[0], URLDecoder.decode(pair.split("=", 2)[1], "UTF-8"));
        String path = exchange.getRequestURI().getPath();
        String body = null;
        if (path.equals("/draws.txt"))
            body = String.join("\n", read("draws.txt"));
        else if (path.equals("/newdraws.php") && form.containsKey("after"))
            body = newDraws(Long.parseLong(form.get("after")));
        else if (path.equals("/register.php") && form.containsKey("regID")) {
            tokens.add(form.get("regID"));
            body = "{\"success\":1}";
        } else if (path.equals("/getusrnumsstat.php") && !form.getOrDefault("regID", "").isEmpty())
            body = sharedNumbers();
        byte[] answer = (body == null ? "bad request" : body).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 400 : 200, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    /** A JSON array of the first field of each row of a draw line's section, from the row at start. */
    private static String numbers(String[] sections, int section, int start) {
        List<String> numbers = new ArrayList<>();
        String[] rows = sections.length > section ? sections[section].split("#") : new String[0];
        for (int i = start; i < rows.length; i++)
            if (!rows[i].isEmpty())
                numbers.add("\"" + rows[i].split(",")[0] + "\"");
        return "[" + String.join(",", numbers) + "]";
    }

    private static String newDraws(long after) throws IOException {
        List<String> draws = new ArrayList<>();
        for (String line : read("draws.txt")) {
            String[] sections = line.split("\\*");
            String[] main = sections[0].split("#");
            if (!line.isEmpty() && Long.parseLong(main[0]) > after)
                draws.add("{\"drawID\":\"" + main[0] + "\",\"drawDate\":\"" + main[1] + "\",\"drawExtra\":\"" + main[2].split(",")[0]
                        + "\",\"drawNumbers\":" + numbers(sections, 0, 3) + ",\"drawNumbersRevancha\":" + numbers(sections, 1, 0)
                        + ",\"drawNumbersRevanchita\":" + numbers(sections, 2, 0) + "}");
        }
        return "{\"draws\":[" + String.join(",", draws) + "]}";
    }

    private static String sharedNumbers() throws IOException {
        List<String> lines = read("shared.txt");
        Map<Integer, Integer> users = new TreeMap<>();
        for (String line : lines.subList(1, lines.size()))
            for (String number : line.substring(line.indexOf(':') + 1).split(","))
                users.merge(Integer.parseInt(number.trim()), 1, Integer::sum);
        List<String> counts = new ArrayList<>();
        users.forEach((number, count) -> counts.add("{\"number\":" + number + ",\"users\":" + count + "}"));
        return "{\"JsonRespDrawID\":[{\"drawID\":\"" + lines.get(0).trim() + "\"}],\"JsonRespNumbers\":[" + String.join(",", counts) + "]}";
    }

    /** Starts the stand-in alone: java -cp target/classes backend.BackendServer [port], from the project's folder. */
    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in at " + server.url());
    }
}
