/*
 * Stand-in for the forum server that the app's forum module talks to: HTTP + JSON at the
 * module's address. Start it with `java stubs/forum/ForumServer.java PORT` from the project's
 * root; tests start it in-process. Members, threads and posts come from forum.txt beside it;
 * sessions (guests' and members') are kept in memory. Every answer is
 * {"success":..., "message":..., "session":..., "data":...}; a request without a known "Session"
 * header gets a new guest session.
 */
package forum;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

public final class ForumServer {
    private static final long ONLINE_MILLIS = TimeUnit.MINUTES.toMillis(15);
    private static final long ACTIVE_MILLIS = TimeUnit.DAYS.toMillis(30);

    private final Map<String, String> flags = new ConcurrentHashMap<>();
    private final List<Member> members = new ArrayList<>();
    private final List<Topic> topics = new ArrayList<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final HttpServer http;

    private static final class Member {
        long id;
        String name;
        String password;
        List<String> permissions;
        long lastVisit;
    }

    private static final class Topic {
        String author;
        String title;
        final List<String> posts = new ArrayList<>();
    }

    private static final class Session {
        Member member;
        long lastSeen;
    }

    public static void main(String[] args) throws IOException {
        ForumServer server = start(Integer.parseInt(args[0]));
        System.out.println("Forum stand-in at http://localhost:" + server.port() + "/");
    }

    /** Starts a forum with forum.txt's data on the port (0: a free one), on the loopback address. */
    public static ForumServer start(int port) throws IOException {
        ForumServer server = new ForumServer(Path.of("stubs", "forum", "forum.txt"), port);
        server.http.start();
        return server;
    }

    private ForumServer(Path data, int port) throws IOException {
        long now = System.currentTimeMillis();
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] words = line.trim().split(" ", 2);
            String[] fields = words.length > 1 ? words[1].split(" ") : new String[0];
            if (words[0].equals("flag")) {
                flags.put(fields[0], fields[1]);
            } else if (words[0].equals("member")) {
                Member member = new Member();
                member.id = Long.parseLong(fields[0]);
                member.name = fields[1];
                member.password = fields[2];
                member.permissions = Arrays.asList(fields[3].split(","));
                member.lastVisit = now - TimeUnit.DAYS.toMillis(Long.parseLong(fields[4]));
                members.add(member);
            } else if (words[0].equals("thread")) {
                String[] parts = words[1].split(" ", 3);
                addThread(parts[1], parts[2]);
            } else if (words[0].equals("post")) {
                topics.get(topics.size() - 1).posts.add(words[1]);
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Changes one of the forum's settings, e.g. signUpEnabled to "0". */
    public void setFlag(String name, String value) {
        flags.put(name, value);
    }

    /** Starts a thread. */
    public synchronized void addThread(String author, String title) {
        Topic topic = new Topic();
        topic.author = author;
        topic.title = title;
        topics.add(topic);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/avatars/")) {
            sendAvatar(exchange, path);
            return;
        }
        String token = exchange.getRequestHeaders().getFirst("Session");
        Session session = token == null ? null : sessions.get(token);
        String newToken = null;
        if (session == null) {
            session = new Session();
            newToken = UUID.randomUUID().toString();
            sessions.put(newToken, session);
        }
        session.lastSeen = System.currentTimeMillis();

        String answer;
        switch (path) {
            case "/api/config":
                answer = answer(true, null, newToken, "{\"signUpEnabled\":" + quote(flags.get("signUpEnabled"))
                        + ",\"guestPeopleEnabled\":" + quote(flags.get("guestPeopleEnabled"))
                        + ",\"guestSearchEnabled\":" + quote(flags.get("guestSearchEnabled")) + "}");
                break;
            case "/api/signin":
                Map<String, String> form = readForm(exchange);
                Member member = findMember(form.get("username"));
                if (member == null || !member.password.equals(form.get("password"))) {
                    answer = answer(false, "Wrong user name or password", newToken, null);
                } else {
                    sessions.values().remove(session);
                    Session signedIn = new Session();
                    signedIn.member = member;
                    signedIn.lastSeen = member.lastVisit = System.currentTimeMillis();
                    newToken = UUID.randomUUID().toString();
                    sessions.put(newToken, signedIn);
                    answer = answer(true, null, newToken, userJson(exchange, member));
                }
                break;
            case "/api/session":
                answer = session.member == null ? answer(false, "Not signed in", newToken, null)
                        : answer(true, null, newToken, userJson(exchange, session.member));
                break;
            case "/api/statistics":
                if (session.member == null && "0".equals(flags.get("guestStatisticsEnabled"))) {
                    answer = answer(false, "Statistics are for members only", newToken, null);
                } else {
                    answer = answer(true, null, newToken, statisticsJson());
                }
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String statisticsJson() {
        long now = System.currentTimeMillis();
        long posts = 0;
        for (Topic topic : topics) {
            posts += topic.posts.size();
        }
        long active = members.stream().filter(m -> now - m.lastVisit <= ACTIVE_MILLIS).count();
        long online = sessions.values().stream().filter(s -> s.member != null && now - s.lastSeen <= ONLINE_MILLIS).count();
        long guests = sessions.values().stream().filter(s -> s.member == null && now - s.lastSeen <= ONLINE_MILLIS).count();
        return "{\"totalThreads\":" + topics.size() + ",\"totalPosts\":" + posts + ",\"totalMembers\":" + members.size()
                + ",\"activeMembers\":" + active + ",\"totalOnline\":" + online + ",\"guestOnline\":" + guests + "}";
    }

    private static String userJson(HttpExchange exchange, Member member) {
        String avatarUrl = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/avatars/" + member.id + ".png";
        return "{\"userId\":" + member.id + ",\"userName\":" + quote(member.name) + ",\"avatarUrl\":" + quote(avatarUrl)
                + ",\"canMessage\":" + member.permissions.contains("message")
                + ",\"canConversation\":" + member.permissions.contains("conversation")
                + ",\"restricted\":" + member.permissions.contains("restricted") + "}";
    }

    private static String answer(boolean success, String message, String session, String data) {
        return "{\"success\":" + success + ",\"message\":" + quote(message) + ",\"session\":" + quote(session)
                + ",\"data\":" + data + "}";
    }

    private static String quote(String text) {
        return text == null ? "null" : "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private Member findMember(String name) {
        for (Member member : members) {
            if (member.name.equalsIgnoreCase(String.valueOf(name))) {
                return member;
            }
        }
        return null;
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) {
                form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** A member's avatar: a square in a colour of its own. */
    private static void sendAvatar(HttpExchange exchange, String path) throws IOException {
        long id = Long.parseLong(path.replaceAll("\\D", ""));
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((id * 0.27f) % 1f, 0.6f, 0.8f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }
}
