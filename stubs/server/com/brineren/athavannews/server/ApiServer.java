package com.brineren.athavannews.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's HTTP API (the news endpoints of NewsApi and the TV endpoints of
 * AthavanApi). Serves them on loopback from stubs/server/api-data.json and computes each answer
 * from the request; "{base}" in the data becomes this server's URL, and /img/*.png are generated.
 * Feedback and prize-draw submissions that pass the checks are kept in memory.
 */
public class ApiServer {
    private final JSONObject data;
    private final List<Map<String, String>> feedbacks = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final List<Map<String, String>> drawEntries = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private HttpServer server;
    private String baseUrl;

    public ApiServer() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/api-data.json")), StandardCharsets.UTF_8));
    }

    /** Starts on 127.0.0.1 (port 0 takes a free one) and returns the base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    /** Accepted feedback forms, fields as sent. */
    public List<Map<String, String>> getFeedbacks() {
        return new ArrayList<>(feedbacks);
    }

    /** Accepted prize-draw entries, fields as sent. */
    public List<Map<String, String>> getDrawEntries() {
        return new ArrayList<>(drawEntries);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            params.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        }
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            if (path.startsWith("/img/") && path.endsWith(".png")) {
                type = "image/png";
                body = png(path);
            } else {
                String answer = answer(path, params);
                if (answer == null) {
                    status = 404;
                    answer = error("404", "Not found").toString();
                }
                body = answer.replace("{base}", baseUrl).getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            status = 500;
            body = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private String answer(String path, Map<String, String> p) throws JSONException {
        if (path.matches("/api/posts/\\d+")) {
            JSONObject post = find(data.getJSONArray("posts"), "post_id", lastSegment(path));
            if (post == null) {
                return error("1002", "Post not found").toString();
            }
            JSONObject full = post(post, true);
            long categoryId = post.getJSONArray("categories").optLong(0);
            JSONArray related = new JSONArray();
            for (JSONObject other : postsOf(categoryId)) {
                if (other.getLong("post_id") != post.getLong("post_id")) {
                    related.put(post(other, false));
                }
            }
            return success(full.put("related_posts", related)).toString();
        }
        if (path.matches("/api/obituaries/\\d+")) {
            JSONObject obituary = find(data.getJSONArray("obituaries"), "post_id", lastSegment(path));
            return obituary == null ? error("1003", "Obituary not found").toString() : success(obituary).toString();
        }
        switch (path) {
            case "/api/categories": {
                JSONArray categories = new JSONArray();
                JSONArray all = data.getJSONArray("categories");
                for (int i = 0; i < all.length(); i++) {
                    categories.put(new JSONObject().put("id", all.getJSONObject(i).getLong("id"))
                            .put("title", all.getJSONObject(i).getString("name")));
                }
                return success(new JSONObject().put("categories", categories)).toString();
            }
            case "/api/headlines": {
                JSONArray posts = new JSONArray();
                for (JSONObject post : postsByIds(data.getJSONArray("headlines"))) {
                    posts.put(new JSONObject().put("post_id", post.getLong("post_id")).put("post_title", post.getString("post_title")));
                }
                return success(new JSONObject().put("posts", posts)).toString();
            }
            case "/api/breaking":
                return success(new JSONObject().put("posts", list(postsByIds(new JSONArray().put(data.getLong("breaking")))))).toString();
            case "/api/search":
                return search(p.get("q")).toString();
            case "/api/special":
                return success(new JSONObject().put("special_news", list(postsByIds(data.getJSONArray("special_news"))))).toString();
            case "/api/important":
                return success(new JSONObject()
                        .put("important_news", new JSONObject().put("local", list(postsByIds(data.getJSONArray("local_news")))))
                        .put("localnews", section(data.getLong("local_category")))).toString();
            case "/api/category-news": {
                JSONArray sections = new JSONArray();
                JSONArray ids = data.getJSONArray("sections");
                for (int i = 0; i < ids.length(); i++) {
                    sections.put(section(ids.getLong(i)));
                }
                return success(new JSONObject().put("categories", sections)).toString();
            }
            case "/api/video-news": {
                List<JSONObject> videos = new ArrayList<>();
                JSONArray all = data.getJSONArray("posts");
                for (int i = 0; i < all.length(); i++) {
                    if (!all.getJSONObject(i).getString("video_type").isEmpty()) {
                        videos.add(all.getJSONObject(i));
                    }
                }
                return success(new JSONObject().put("video_news", list(videos))).toString();
            }
            case "/api/category-posts":
                return success(new JSONObject().put("posts", list(postsOf(toLong(p.get("category_id")))))).toString();
            case "/api/obituaries": {
                JSONArray obituaries = new JSONArray();
                JSONArray all = data.getJSONArray("obituaries");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject obituary = new JSONObject(all.getJSONObject(i).toString());
                    obituary.remove("post_content");
                    obituaries.put(obituary);
                }
                return success(new JSONObject().put("posts", obituaries)).toString();
            }
            case "/api/feedback":
                return feedback(p).toString();
            case "/tv/popup":
                return data.getJSONObject("popup").toString();
            case "/tv/draw":
                return draw(p).toString();
            case "/tv/channels":
                return new JSONObject().put("state", "true")
                        .put("data", new JSONObject().put("channels", data.getJSONArray("channels"))).toString();
            case "/tv/vod":
                return vods(toLong(p.get("channel_id")), p.get("date")).toString();
            case "/tv/vod-url": {
                JSONObject vod = find(data.getJSONArray("vods"), "vod_id", toLong(p.get("vod_id")));
                if (vod == null || vod.getLong("channel_id") != toLong(p.get("channel_id"))) {
                    return null;
                }
                return JSONObject.quote(vod.getString("url"));
            }
            default:
                return null;
        }
    }

    /** Posts whose title, summary or content hold every word of the query, case ignored. */
    private JSONObject search(String query) throws JSONException {
        String[] words = (query == null ? "" : query).trim().toLowerCase().split("\\s+");
        List<JSONObject> found = new ArrayList<>();
        JSONArray all = data.getJSONArray("posts");
        for (int i = 0; i < all.length() && !words[0].isEmpty(); i++) {
            JSONObject post = all.getJSONObject(i);
            String text = (post.getString("post_title") + " " + post.getString("post_summary") + " "
                    + post.getString("post_content")).toLowerCase();
            boolean match = true;
            for (String word : words) {
                match &= text.contains(word);
            }
            if (match) {
                found.add(post);
            }
        }
        return found.isEmpty() ? error("1004", "No posts found") : success(new JSONObject().put("posts", list(found)));
    }

    private JSONObject feedback(Map<String, String> p) throws JSONException {
        String missing = missing(p, "post_id", "device_id", "name", "email", "phone", "country", "feedback");
        if (missing != null) {
            return error("1005", missing + " is required");
        }
        if (find(data.getJSONArray("posts"), "post_id", toLong(p.get("post_id"))) == null) {
            return error("1002", "Post not found");
        }
        feedbacks.add(p);
        return success(new JSONObject().put("msg", "Thank you for your feedback"));
    }

    private JSONObject draw(Map<String, String> p) throws JSONException {
        String missing = missing(p, "name", "mobile", "email", "platform");
        if (missing != null) {
            return new JSONObject().put("state", 0).put("msg", missing + " is required");
        }
        drawEntries.add(p);
        return new JSONObject().put("state", 1).put("msg", "Thank you " + p.get("name") + ", you are in the prize draw");
    }

    /** VODs of the channel on the date (yyyy-MM-dd); a VOD's date is today minus its days_ago. */
    private JSONObject vods(long channelId, String date) throws JSONException {
        if (find(data.getJSONArray("channels"), "channel_id", channelId) == null) {
            return new JSONObject().put("state", 0).put("msg", "Unknown channel");
        }
        JSONArray vods = new JSONArray();
        JSONArray all = data.getJSONArray("vods");
        for (int i = 0; i < all.length(); i++) {
            JSONObject vod = all.getJSONObject(i);
            String vodDate = LocalDate.now().minusDays(vod.getLong("days_ago")).toString();
            if (vod.getLong("channel_id") == channelId && vodDate.equals(date)) {
                vods.put(new JSONObject().put("vod_id", vod.getLong("vod_id")).put("title", vod.getString("title"))
                        .put("description", vod.getString("description")).put("date", vodDate)
                        .put("time", vod.getString("time")).put("image", vod.getString("image")));
            }
        }
        return new JSONObject().put("state", 1).put("data", new JSONObject().put("vod", vods));
    }

    /** A category block of the home screen: its id, name and posts. */
    private JSONObject section(long categoryId) throws JSONException {
        JSONObject category = find(data.getJSONArray("categories"), "id", categoryId);
        return new JSONObject().put("category_id", categoryId).put("category_name", category.getString("name"))
                .put("posts", list(postsOf(categoryId)));
    }

    /** A post as the app reads it: categories as {id, name}, the content only when full. */
    private JSONObject post(JSONObject stored, boolean full) throws JSONException {
        JSONObject post = new JSONObject(stored.toString());
        if (!full) {
            post.remove("post_content");
        }
        JSONArray categories = new JSONArray();
        JSONArray ids = stored.getJSONArray("categories");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject category = find(data.getJSONArray("categories"), "id", ids.getLong(i));
            categories.put(new JSONObject().put("id", ids.getLong(i)).put("name", category.getString("name")));
        }
        return post.put("categories", categories);
    }

    private JSONArray list(List<JSONObject> posts) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject post : posts) {
            array.put(post(post, false));
        }
        return array;
    }

    private List<JSONObject> postsByIds(JSONArray ids) throws JSONException {
        List<JSONObject> posts = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            posts.add(find(data.getJSONArray("posts"), "post_id", ids.getLong(i)));
        }
        return posts;
    }

    private List<JSONObject> postsOf(long categoryId) throws JSONException {
        List<JSONObject> posts = new ArrayList<>();
        JSONArray all = data.getJSONArray("posts");
        for (int i = 0; i < all.length(); i++) {
            JSONArray categories = all.getJSONObject(i).getJSONArray("categories");
            for (int j = 0; j < categories.length(); j++) {
                if (categories.getLong(j) == categoryId) {
                    posts.add(all.getJSONObject(i));
                }
            }
        }
        return posts;
    }

    private static JSONObject find(JSONArray array, String key, long id) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getLong(key) == id) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private static String missing(Map<String, String> p, String... keys) {
        for (String key : keys) {
            if (p.get(key) == null || p.get(key).trim().isEmpty()) {
                return key;
            }
        }
        return null;
    }

    private static JSONObject success(JSONObject response) throws JSONException {
        return new JSONObject().put("status", "success").put("response", response);
    }

    private static JSONObject error(String code, String message) throws JSONException {
        return new JSONObject().put("status", "error").put("error_code", code).put("error_msg", message);
    }

    private static long lastSegment(String path) {
        return Long.parseLong(path.substring(path.lastIndexOf('/') + 1));
    }

    private static long toLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Map<String, String> parseForm(String raw) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** A 64x48 image of one colour taken from its name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Runs the server: optional argument the port, 8080 by default. */
    public static void main(String[] args) throws Exception {
        ApiServer server = new ApiServer();
        System.out.println("API stand-in at " + server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }
}
