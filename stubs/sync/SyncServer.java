/*
 * Stand-in for the app's sync server, JDK only (com.sun.net.httpserver, no other libraries).
 * It does the real work for the calls TaskManager and ChangeManager make: keeps each user's tasks
 * and task activities in memory, gives new ones a rising remote identifier, logs each add, edit
 * and delete with a rising per-user change index, and answers "changes" from that log.
 * Binds 127.0.0.1 only; nothing is written to disk. Run from the repo root:
 *   java stubs/sync/SyncServer.java 8080
 * and start the app with -Dproductivity.endpoint=http://127.0.0.1:8080/productivity/
 */
package sync;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class SyncServer {

    private static final int TASK = 2, ACTIVITY = 6; // entity_type values the app applies
    private static final int INSERT = 0, UPDATE = 1, DELETE = 2;
    private static final String FALSE = "{\"result\":false}";
    private static final String TRUE = "{\"result\":true}";

    // Request field names, aligned index by index with the local column names they are kept under
    // (null: not taken from that request).
    private static final String[] TASK_LOCAL = {"name", "description", "due_date", "_from", "_to",
            "priority", "reminder", "_repeat", "responsible", "notification_type", "status"};
    private static final String[] TASK_REMOTE = {"name", "description", "due_date", "from", "to",
            "priority", "reminder", "repeat", "responsible", "notification_type", "status"};
    private static final String[] ACTIVITY_LOCAL = {"task_remote_identifier", "activity", "responsible", "status"};
    private static final String[] ACTIVITY_ADD = {"param1", "param2", "param3", "param4"};
    private static final String[] ACTIVITY_EDIT = {null, "param1", "param2", "param3"};

    /** One logged change; its index is its position in the user's log plus one. */
    private static final class Change {
        final int kind, type;
        final long id;
        final Map<String, String> fields; // the entity's own map, so it still holds the last fields after a delete

        Change(int kind, int type, long id, Map<String, String> fields) {
            this.kind = kind; this.type = type; this.id = id; this.fields = fields;
        }
    }

    private static final class User {
        final Map<String, Map<String, String>> live = new HashMap<String, Map<String, String>>(); // "type/id" -> fields
        final List<Change> log = new ArrayList<Change>();
    }

    private final Map<String, User> users = new HashMap<String, User>();
    private long nextId = 1;

    private SyncServer() { }

    /** Binds 127.0.0.1:port (0 picks a free port), serves under /productivity/ and starts. */
    public static HttpServer start(int port) throws IOException {
        final SyncServer state = new SyncServer();
        InetAddress loopback = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        HttpServer server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        server.createContext("/productivity/", exchange -> state.handle(exchange));
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "sync-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = start(port);
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + "/productivity/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
            Map<String, String> params = parseForm(readAll(exchange.getRequestBody()));
            String body;
            synchronized (this) { body = route(path, params); }
            reply(exchange, body == null ? 404 : 200, body);
        } finally {
            exchange.close();
        }
    }

    private String route(String path, Map<String, String> p) {
        switch (path) {
            case "task/add": return add(p.get("code"), TASK, p, TASK_REMOTE);
            case "task/edit": return modify(UPDATE, p.get("code"), TASK, p.get("remote_identifier"), p, TASK_REMOTE);
            case "task/delete": return modify(DELETE, p.get("code"), TASK, p.get("remote_identifier"), p, null);
            case "task/activity/add": return add(p.get("extra1"), ACTIVITY, p, ACTIVITY_ADD);
            case "task/activity/edit": return modify(UPDATE, p.get("extra1"), ACTIVITY, p.get("extra2"), p, ACTIVITY_EDIT);
            case "task/activity/delete": return modify(DELETE, p.get("extra1"), ACTIVITY, p.get("extra2"), p, null);
            case "changes": return changes(p.get("code"), p.get("index"));
            default: return null;
        }
    }

    private String add(String code, int type, Map<String, String> p, String[] remote) {
        if (code == null || code.isEmpty()) return FALSE;
        User user = users.computeIfAbsent(code, k -> new User());
        long id = nextId++;
        Map<String, String> fields = new HashMap<String, String>();
        copy(p, remote, type == TASK ? TASK_LOCAL : ACTIVITY_LOCAL, fields);
        user.live.put(type + "/" + id, fields);
        user.log.add(new Change(INSERT, type, id, fields));
        return "{\"result\":true,\"data\":\"" + id + "\"}";
    }

    /** Edits (only the fields sent) or deletes an entity the user holds, and logs the change. */
    private String modify(int kind, String code, int type, String remoteId, Map<String, String> p, String[] remote) {
        User user = code == null ? null : users.get(code);
        Long id = parseId(remoteId);
        Map<String, String> fields = user == null || id == null ? null : user.live.get(type + "/" + id);
        if (fields == null) return FALSE;
        if (kind == DELETE) user.live.remove(type + "/" + id);
        else copy(p, remote, type == TASK ? TASK_LOCAL : ACTIVITY_LOCAL, fields);
        user.log.add(new Change(kind, type, id, fields));
        return TRUE;
    }

    private String changes(String code, String index) {
        if (code == null || code.isEmpty()) return FALSE;
        long since;
        try {
            since = index == null || index.trim().isEmpty() ? 0 : Long.parseLong(index.trim());
        } catch (NumberFormatException e) {
            return FALSE;
        }
        StringBuilder[] lists = {new StringBuilder(), new StringBuilder(), new StringBuilder()};
        long max = since;
        User user = users.get(code);
        List<Change> log = user == null ? new ArrayList<Change>() : user.log;
        for (int i = 0; i < log.size(); i++) {
            long changeIndex = i + 1;
            if (changeIndex <= since) continue;
            max = changeIndex;
            Change c = log.get(i);
            StringBuilder out = lists[c.kind];
            if (out.length() > 0) out.append(',');
            out.append("{\"entity_type\":").append(c.type).append(",\"remote_identifier\":").append(c.id);
            if (c.kind != DELETE) {
                for (String column : c.type == TASK ? TASK_LOCAL : ACTIVITY_LOCAL) {
                    String value = c.fields.get(column);
                    if (value != null) out.append(",\"").append(column).append("\":").append(quote(value));
                }
            }
            out.append('}');
        }
        return "{\"result\":true,\"data\":{\"max_change_index\":" + max
                + ",\"inserts\":[" + lists[INSERT] + "],\"updates\":[" + lists[UPDATE] + "],\"deletes\":[" + lists[DELETE] + "]}}";
    }

    /** Copies each present request field remote[i] into target under local[i]. */
    private static void copy(Map<String, String> p, String[] remote, String[] local, Map<String, String> target) {
        for (int i = 0; i < remote.length; i++) {
            if (remote[i] != null && p.containsKey(remote[i])) target.put(local[i], p.get(remote[i]));
        }
    }

    private static Long parseId(String text) {
        try { return text == null ? null : Long.valueOf(text.trim()); } catch (NumberFormatException e) { return null; }
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(key, value);
        }
        return params;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) buffer.write(chunk, 0, n);
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String quote(String s) {
        StringBuilder b = new StringBuilder(s.length() + 2).append('"');
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '"' || ch == '\\') b.append('\\').append(ch);
            else if (ch < 0x20 || ch == '\u2028' || ch == '\u2029') b.append(String.format("\\u%04x", (int) ch));
            else b.append(ch);
        }
        return b.append('"').toString();
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        if (body == null) { exchange.sendResponseHeaders(status, -1); return; }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
