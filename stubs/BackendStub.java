/*
 * Backend stand-in: a small working replacement for the app's backend, which cannot be had here.
 * It answers every request the app makes, computing each answer from the request and the data
 * files in stubs/data (tests.tsv, comments.tsv, categories.tsv, images/, files/).
 * Start: java stubs/BackendStub.java [port]   (port 8642 is the app's default base_url)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackendStub {

    static final int PAGE_SIZE = 5;

    private final Path data;
    private final HttpServer server;
    private final AtomicInteger takenIds = new AtomicInteger(9000);

    public static void main(String[] args) throws IOException {
        BackendStub stub = new BackendStub(Paths.get("stubs/data"), args.length > 0 ? Integer.parseInt(args[0]) : 8642);
        System.out.println("Backend stand-in at " + stub.url());
    }

    public BackendStub(Path data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        byte[] body;
        String type = "application/json";
        if (path.endsWith("/mobapp_search.php"))
            body = ("comment_list".equals(form.get("action")) ? comments(form) : search(form.getOrDefault("keyword", ""), base)).getBytes(StandardCharsets.UTF_8);
        else if (path.endsWith("/test_json"))
            body = testJson(form.getOrDefault("test_id", ""), base).getBytes(StandardCharsets.UTF_8);
        else if (path.endsWith("/category_detail"))
            body = categoryItems(form, base).getBytes(StandardCharsets.UTF_8);
        else if (path.endsWith("/html.php")) {
            type = "text/html";
            body = ("<html><body><h1>Test " + exchange.getRequestURI().getQuery() + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/images/") && path.endsWith(".zip")) {
            type = "application/zip";
            body = zip(data.resolve("images").resolve(path.substring(8, path.length() - 4)));
        } else if (path.startsWith("/files/") && Files.isRegularFile(data.resolve("files").resolve(path.substring(7)))) {
            type = "application/octet-stream";
            body = Files.readAllBytes(data.resolve("files").resolve(path.substring(7)));
        } else
            body = null;
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null)
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        exchange.close();
    }

    /** The tests whose name holds the keyword, in any letter case, with their comment counts. */
    private String search(String keyword, String base) throws IOException {
        List<String> tests = new ArrayList<>();
        for (Map<String, String> test : table("tests.tsv"))
            if (test.get("name").toLowerCase().contains(keyword.toLowerCase())) {
                test.put("comment_count", "" + commentsOf(test.get("test_id")).size());
                tests.add(json(test, base));
            }
        return "{\"tests\":[" + String.join(",", tests) + "]}";
    }

    /** One page ("pg", from 1) of a test's comments, or a message when it has none. */
    private String comments(Map<String, String> form) throws IOException {
        List<Map<String, String>> comments = commentsOf(form.getOrDefault("testId", ""));
        if (comments.isEmpty())
            return "{\"message\":\"There are no comments yet.\"}";
        int pages = (comments.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        int page = Math.max(1, Math.min(pages, Integer.parseInt(form.getOrDefault("pg", "1"))));
        String list = comments.subList((page - 1) * PAGE_SIZE, Math.min(comments.size(), page * PAGE_SIZE)).stream()
                .map(comment -> json(comment, "")).collect(Collectors.joining(","));
        return "{\"current_page\":" + page + ",\"total_pages\":" + pages + ",\"comments\":[" + list + "]}";
    }

    private List<Map<String, String>> commentsOf(String testId) throws IOException {
        return table("comments.tsv").stream().filter(comment -> comment.get("test_id").equals(testId)).collect(Collectors.toList());
    }

    /** The test's JSON with a new attempt id, and its images zip's link when it has images. */
    private String testJson(String testId, String base) throws IOException {
        for (Map<String, String> test : table("tests.tsv"))
            if (test.get("test_id").equals(testId)) {
                Map<String, String> answer = new LinkedHashMap<>();
                answer.put("success", "1");
                answer.put("test_id", testId);
                answer.put("test_name", test.get("name"));
                answer.put("totalquestions", test.get("question_count"));
                answer.put("total_time_in_sec", "" + Integer.parseInt(test.get("time_minutes")) * 60);
                answer.put("test_taken_id", "" + takenIds.incrementAndGet());
                answer.put("test_images_link", Files.isDirectory(data.resolve("images").resolve(testId)) ? base + "/images/" + testId + ".zip" : "");
                return json(answer, base);
            }
        return "{\"success\":0}";
    }

    /**
     * The category's top rows, each sub-topic with its counts of tests, PDFs and videos; or, given
     * "sub_topic_id" and "kind", that sub-topic's items of the kind.
     */
    private String categoryItems(Map<String, String> form, String base) throws IOException {
        List<Map<String, String>> rows = table("categories.tsv");
        String parent = form.getOrDefault("sub_topic_id", "");
        List<String> items = new ArrayList<>();
        for (Map<String, String> row : rows)
            if (row.get("main_cat_id").equals(form.get("main_cat_id")) && row.get("parent").equals(parent)
                    && (parent.isEmpty() || row.get("kind").equals(form.get("kind")))) {
                if (row.get("item_type").equals("2"))
                    for (String[] count : new String[][]{{"1", "test_count"}, {"2", "pdf_count"}, {"3", "video_count"}})
                        row.put(count[1], "" + rows.stream().filter(child -> child.get("parent").equals(row.get("sub_topic_id")) && child.get("kind").equals(count[0])).count());
                items.add(json(row, base));
            }
        return "{\"items\":[" + String.join(",", items) + "]}";
    }

    /** The files of the folder, zipped as the answer is made. */
    private static byte[] zip(Path folder) throws IOException {
        if (!Files.isDirectory(folder))
            return null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.list(folder)) {
            for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                zip.putNextEntry(new ZipEntry(folder.getFileName() + "/" + file.getFileName()));
                zip.write(Files.readAllBytes(file));
            }
        }
        return bytes.toByteArray();
    }

    /** The rows of a tab-separated file, keyed by its header line. */
    private List<Map<String, String>> table(String name) throws IOException {
        List<String> lines = Files.readAllLines(data.resolve(name));
        String[] header = lines.get(0).split("\t");
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            String[] cells = line.split("\t", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < header.length; i++)
                row.put(header[i], i < cells.length ? cells[i] : "");
            rows.add(row);
        }
        return rows;
    }

    /** A JSON object of the row: whole numbers as numbers, "{base}" in text as this server's address. */
    private static String json(Map<String, String> row, String base) {
        return row.entrySet().stream().map(cell -> quote(cell.getKey()) + ":" + (cell.getValue().matches("-?\\d{1,9}") ? cell.getValue() : quote(cell.getValue().replace("{base}", base))))
                .collect(Collectors.joining(",", "{", "}"));
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&"))
            if (!pair.isEmpty()) {
                String[] keyValue = pair.split("=", 2);
                form.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        return form;
    }
}
