// Stand-in for the VK API server (https://api.vk.com), which cannot be reached here. It answers
// users.get and friends.get from a data file of users and their friends, and serves the photo of
// each user it hands out as a plain PNG of that user's colour. An id not in the data gets VK's
// error reply. The hosts file and trust store beside it point api.vk.com at this machine.
//
// Run: java stubs/vk-api/VkApiStub.java [data file]   (listens on 127.0.0.1:443, so as root)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Loads the data file into the users map once at start, keyed by id in file order, then serves
 * HTTPS with the p12 key store found beside that file. Calls under /method/ merge query and body
 * parameters and dispatch by method name, and any bad or unknown id becomes error 113. The /photo/
 * path draws the image for an id.
 */
public class VkApiStub {

    static final String HOST = "https://api.vk.com";
    static final String[] CAN_FIELDS = {"can_post", "can_see_all_posts", "can_see_audio",
            "can_write_private_message", "can_send_friend_request"};

    record User(int id, String firstName, String lastName, boolean online, int color, String[] can, int[] friends) {
    }

    static final Map<Integer, User> users = new LinkedHashMap<>();

    public static void main(String[] args) throws Exception {
        Path data = Path.of(args.length > 0 ? args[0] : "stubs/vk-api/users.txt");
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split(";", -1);
            int[] friends = f[6].isBlank() ? new int[0] : Arrays.stream(f[6].split(",")).mapToInt(Integer::parseInt).toArray();
            User user = new User(Integer.parseInt(f[0]), f[1], f[2], f[3].equals("1"), Integer.parseInt(f[4], 16), f[5].split(","), friends);
            users.put(user.id, user);
        }

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = "vkapistub".toCharArray();
        try (InputStream in = new FileInputStream(data.resolveSibling("api.vk.com.p12").toFile())) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/method/", VkApiStub::method);
        server.createContext("/photo/", VkApiStub::photo);
        server.start();
        System.out.println("VK API stand-in: " + users.size() + " users, listening on 127.0.0.1:443");
    }

    static void method(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/method/".length());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        // No access_token or v parameter is checked here, whereas VK rejects calls that lack them.
        Map<String, String> params = form(query == null ? body : query + "&" + body);
        String json;
        try {
            if (name.equals("users.get")) {
                json = usersGet(params);
            } else if (name.equals("friends.get")) {
                json = friendsGet(params);
            } else {
                json = error(3, "Unknown method passed", name, params);
            }
        } catch (NumberFormatException | NullPointerException e) {
            json = error(113, "Invalid user id", name, params);
        }
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    static String usersGet(Map<String, String> params) {
        List<String> fields = list(params.get("fields"));
        List<String> items = new ArrayList<>();
        for (String id : list(params.get("user_ids"))) {
            items.add(userJson(find(id), fields, "photo_100"));
        }
        // VK answers users.get without user_ids with the access token's own user, but this stub
        // gives error 113.
        if (items.isEmpty()) throw new NumberFormatException("no user_ids");
        return "{\"response\":[" + String.join(",", items) + "]}";
    }

    static String friendsGet(Map<String, String> params) {
        User user = find(params.get("user_id"));
        List<String> fields = list(params.get("fields"));
        if (!fields.isEmpty()) {
            // as VK does, friends.get gives each friend's online state along with the fields asked for
            fields.add("online");
        }
        // Only count is read here, and VK's offset parameter is ignored, so every answer starts at
        // the first friend.
        int count = params.containsKey("count") ? Integer.parseInt(params.get("count").trim()) : Integer.MAX_VALUE;
        List<String> items = new ArrayList<>();
        for (int i = 0; i < user.friends.length && i < count; i++) {
            User friend = users.get(user.friends[i]);
            items.add(fields.isEmpty() ? String.valueOf(friend.id) : userJson(friend, fields, "photo_50"));
        }
        return "{\"response\":{\"count\":" + user.friends.length + ",\"items\":[" + String.join(",", items) + "]}}";
    }

    static User find(String id) {
        User user = users.get(Integer.parseInt(id.trim()));
        if (user == null) throw new NumberFormatException("unknown id " + id);
        return user;
    }

    static String userJson(User user, List<String> fields, String photoField) {
        StringBuilder json = new StringBuilder("{\"id\":" + user.id + ",\"first_name\":" + quote(user.firstName)
                + ",\"last_name\":" + quote(user.lastName));
        if (fields.contains(photoField)) {
            json.append(",\"").append(photoField).append("\":").append(quote(HOST + "/photo/" + user.id + ".png"));
        }
        if (fields.contains("online")) {
            json.append(",\"online\":").append(user.online ? 1 : 0);
        }
        for (int i = 0; i < CAN_FIELDS.length; i++) {
            if (fields.contains(CAN_FIELDS[i])) {
                json.append(",\"").append(CAN_FIELDS[i]).append("\":").append(quote(user.can[i]));
            }
        }
        return json.append("}").toString();
    }

    static String error(int code, String message, String method, Map<String, String> params) {
        StringBuilder requestParams = new StringBuilder("{\"key\":\"method\",\"value\":" + quote(method) + "}");
        for (Map.Entry<String, String> param : params.entrySet()) {
            requestParams.append(",{\"key\":").append(quote(param.getKey())).append(",\"value\":").append(quote(param.getValue())).append("}");
        }
        return "{\"error\":{\"error_code\":" + code + ",\"error_msg\":" + quote(message)
                + ",\"request_params\":[" + requestParams + "]}}";
    }

    static void photo(HttpExchange exchange) throws IOException {
        String file = exchange.getRequestURI().getPath().substring("/photo/".length());
        User user = null;
        try {
            user = users.get(Integer.parseInt(file.replace(".png", "")));
        } catch (NumberFormatException e) {
            // not a user's photo
        }
        if (user == null) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[100 * 100];
        Arrays.fill(pixels, user.color);
        image.setRGB(0, 0, 100, 100, pixels, 0, 100);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    static Map<String, String> form(String text) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    static List<String> list(String text) {
        List<String> items = new ArrayList<>();
        if (text != null) {
            for (String item : text.split(",")) {
                if (!item.isBlank()) items.add(item.trim());
            }
        }
        return items;
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
