// Stand-in for the station's API server and the publisher site's pledge-free check (the hosts behind
// CpmDataService's API and site Retrofit instances). It answers every endpoint of the remote/*Service
// interfaces from a content JSON file; "{base}" and "{host}" in the file become this server's address,
// and times written as now/hour/today plus offsets (e.g. "hour-2h", "today-1d+18h") become dates relative
// to the start of the server. The pledge-free check answers "not a member" unless addMember was called.
// It also takes the newsletter form's sign-up (e/f2), answering 404 when no address is given.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

    private static final Pattern RELATIVE_TIME = Pattern.compile("^(now|hour|today)((?:[+-]\\d+[smhd])*)$");
    private static final Pattern OFFSET = Pattern.compile("([+-]\\d+)([smhd])");

    private final String contentText;
    private final Set<String> members = Collections.synchronizedSet(new HashSet<String>());
    private final AtomicInteger requestCount = new AtomicInteger();
    private HttpServer server;
    private ExecutorService executor;
    private JSONObject content;

    public ApiServer(File contentFile) throws IOException {
        this(new String(Files.readAllBytes(contentFile.toPath()), "UTF-8"));
    }

    public ApiServer(String contentText) {
        this.contentText = contentText;
    }

    public void start() throws IOException {
        start(0);
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requestCount.incrementAndGet();
                answer(exchange);
            }
        });
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "ApiServer");
                thread.setDaemon(true);
                return thread;
            }
        });
        server.setExecutor(executor);
        server.start();
        try {
            content = (JSONObject) resolveTimes(new JSONObject(contentText
                    .replace("{base}", getUrl())
                    .replace("{host}", getHost())), null, Calendar.getInstance());
        } catch (JSONException e) {
            shutdown();
            throw new IOException(e);
        }
    }

    public void shutdown() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String getHost() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://" + getHost();
    }

    public int getRequestCount() {
        return requestCount.get();
    }

    public void addMember(String euid) {
        members.add(euid);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath().substring(1);
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        Object body;
        try {
            body = route(path, query);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        if (body instanceof byte[]) {
            send(exchange, 200, "audio/wav", (byte[]) body);
        } else if (body instanceof String) {
            send(exchange, 200, "text/plain", ((String) body).getBytes("UTF-8"));
        } else if (body != null) {
            send(exchange, 200, "application/json", body.toString().getBytes("UTF-8"));
        } else {
            send(exchange, 404, "application/json", "{\"error\":\"not found\"}".getBytes("UTF-8"));
        }
    }

    private Object route(String path, Map<String, String> query) throws JSONException {
        String[] parts = path.split("/");
        if (path.startsWith("v2/conf/")) {
            return content.optJSONObject("settings");
        } else if (path.equals("v2/shows/")) {
            return page(filter(array("shows"), query), query);
        } else if (path.equals("v2/broadcasts/")) {
            return page(filter(array("broadcasts"), query), query);
        } else if (path.startsWith("v2/broadcasts/")) {
            return find(array("broadcasts"), parts[2]);
        } else if (path.equals("v2/explore/")) {
            return explore();
        } else if (path.equals("v2/topics/")) {
            return topics(query);
        } else if (path.startsWith("v2/topics/")) {
            return withStories(find(array("topics"), parts[2]), false, Integer.MAX_VALUE);
        } else if (path.startsWith("v2/playlists/")) {
            return withStories(find(array("playlists"), parts[2]), false, Integer.MAX_VALUE);
        } else if (path.equals("v2/stories/")) {
            return page(filter(array("stories"), query), query);
        } else if (path.startsWith("v2/stories/")) {
            return find(array("stories"), parts[2]);
        } else if (path.equals("v2/cards/find")) {
            List<JSONObject> cards = filter(array("cards"), query);
            return cards.isEmpty() ? null : cards.get(0);
        } else if (path.equals("members/api/pledgefree")) {
            return String.valueOf(members.contains(query.get("euid")));
        } else if (path.equals("e/f2")) {
            String email = query.get("emailAddress");
            return email != null && email.contains("@") && query.containsKey("elqFormName") ? "signed up " + email : null;
        } else if (path.startsWith("audio/")) {
            return silence(5);
        }
        return null;
    }

    private JSONArray array(String name) {
        JSONArray array = content.optJSONArray(name);
        return array != null ? array : new JSONArray();
    }

    private JSONObject find(JSONArray items, String idOrSlug) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (idOrSlug.equals(item.optString("id")) || idOrSlug.equals(item.optString("slug"))) {
                return item;
            }
        }
        return null;
    }

    private String idOf(String name, String idOrSlug) throws JSONException {
        JSONObject item = find(array(name), idOrSlug);
        return item != null ? item.getString("id") : idOrSlug;
    }

    private boolean hasAudio(JSONObject story) {
        JSONArray audio = story.optJSONArray("audio");
        return audio != null && audio.length() > 0 && !audio.optJSONObject(0).optString("path").isEmpty();
    }

    /**
     * Keeps the items matching every filter in the query: audio, show, topic, begin, and any other
     * parameter naming a field of the item; order sorts by a field ("-" for descending).
     */
    private List<JSONObject> filter(JSONArray items, Map<String, String> query) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (matches(item, query)) {
                result.add(item);
            }
        }
        final String order = query.get("order");
        if (order != null) {
            final String field = order.startsWith("-") ? order.substring(1) : order;
            final int direction = order.startsWith("-") ? -1 : 1;
            Collections.sort(result, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return direction * a.optString(field).compareToIgnoreCase(b.optString(field));
                }
            });
        }
        return result;
    }

    private boolean matches(JSONObject item, Map<String, String> query) throws JSONException {
        for (Map.Entry<String, String> entry : query.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (key.equals("limit") || key.equals("offset") || key.equals("order") || key.startsWith("stories.")) {
                continue;
            }
            if (key.equals("audio")) {
                if (hasAudio(item) != Boolean.parseBoolean(value)) return false;
            } else if (key.equals("show")) {
                if (!item.optString("show").equals(idOf("shows", value))) return false;
            } else if (key.equals("topic")) {
                JSONObject topic = find(array("topics"), value);
                if (topic == null || !contains(topic.optJSONArray("stories"), item.optString("id"))) return false;
            } else if (key.equals("begin")) {
                if (item.optString("published").compareTo(value) < 0) return false;
            } else if (item.has(key) && !item.optString(key).equals(value)) {
                return false;
            }
        }
        return true;
    }

    private static boolean contains(JSONArray ids, String id) {
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (id.equals(ids.optString(i))) return true;
        }
        return false;
    }

    private JSONObject page(List<JSONObject> items, Map<String, String> query) throws JSONException {
        int offset = parseInt(query.get("offset"), 0);
        int limit = parseInt(query.get("limit"), items.size());
        JSONArray page = new JSONArray();
        for (int i = offset; i < items.size() && i < offset + limit; i++) {
            page.put(items.get(i));
        }
        JSONObject response = new JSONObject();
        response.put("items", page);
        response.put("total", items.size());
        return response;
    }

    private JSONObject topics(Map<String, String> query) throws JSONException {
        JSONObject response = page(filter(array("topics"), query), query);
        JSONArray items = response.getJSONArray("items");
        String storiesLimit = query.get("stories.limit");
        for (int i = 0; i < items.length(); i++) {
            JSONObject topic = items.getJSONObject(i);
            if (storiesLimit != null) {
                items.put(i, withStories(topic, Boolean.parseBoolean(query.get("stories.audio")), parseInt(storiesLimit, 0)));
            } else {
                JSONObject copy = new JSONObject(topic.toString());
                copy.remove("stories");
                items.put(i, copy);
            }
        }
        return response;
    }

    /**
     * Copies a topic or playlist with its "stories" id list replaced by the stories themselves.
     */
    private JSONObject withStories(JSONObject holder, boolean audioOnly, int limit) throws JSONException {
        if (holder == null) {
            return null;
        }
        JSONObject copy = new JSONObject(holder.toString());
        JSONArray ids = holder.optJSONArray("stories");
        JSONArray stories = new JSONArray();
        for (int i = 0; ids != null && i < ids.length() && stories.length() < limit; i++) {
            JSONObject story = find(array("stories"), ids.getString(i));
            if (story != null && (!audioOnly || hasAudio(story))) {
                stories.put(story);
            }
        }
        copy.put("stories", stories);
        return copy;
    }

    /**
     * Explore entries name their item by type and id; the answer carries the item itself after its type.
     */
    private JSONArray explore() throws JSONException {
        JSONArray entries = array("explore");
        JSONArray result = new JSONArray();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            String type = entry.getString("type");
            JSONObject item = find(array(type.equals("story") ? "stories" : type + "s"), entry.getString("id"));
            if (type.equals("topic") || type.equals("playlist")) {
                item = withStories(item, false, Integer.MAX_VALUE);
            }
            if (item != null) {
                JSONObject answer = new JSONObject();
                answer.put("id", item.getString("id"));
                answer.put("type", type);
                answer.put("highlighted", entry.optBoolean("highlighted"));
                answer.put("item", item);
                result.put(answer);
            }
        }
        return result;
    }

    private static Object resolveTimes(Object value, String key, Calendar now) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Iterator<String> keys = object.keys();
            List<String> names = new ArrayList<>();
            while (keys.hasNext()) names.add(keys.next());
            for (String name : names) {
                object.put(name, resolveTimes(object.get(name), name, now));
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                array.put(i, resolveTimes(array.get(i), key, now));
            }
        } else if (value instanceof String) {
            Matcher matcher = RELATIVE_TIME.matcher((String) value);
            if (matcher.matches()) {
                Calendar time = (Calendar) now.clone();
                time.set(Calendar.MILLISECOND, 0);
                if (!matcher.group(1).equals("now")) {
                    time.set(Calendar.SECOND, 0);
                    time.set(Calendar.MINUTE, 0);
                }
                if (matcher.group(1).equals("today")) {
                    time.set(Calendar.HOUR_OF_DAY, 0);
                }
                Matcher offset = OFFSET.matcher(matcher.group(2));
                while (offset.find()) {
                    int amount = Integer.parseInt(offset.group(1).replace("+", ""));
                    String unit = offset.group(2);
                    time.add(unit.equals("s") ? Calendar.SECOND : unit.equals("m") ? Calendar.MINUTE
                            : unit.equals("h") ? Calendar.HOUR_OF_DAY : Calendar.DAY_OF_MONTH, amount);
                }
                // broadcast times carry their offset; published dates are written in UTC with a literal Z
                String pattern = "time".equals(key) ? "yyyy-MM-dd'T'HH:mm:ssZZZZZ" : "yyyy-MM-dd'T'HH:mm:ss'Z'";
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                if (!"time".equals(key)) {
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                }
                return format.format(time.getTime());
            }
        }
        return value;
    }

    /**
     * Decodes the query; for a repeated key the last non-empty value wins (the pledge-free check sends
     * "euid=" twice, the first one empty).
     */
    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                String key = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8");
                String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8");
                if (!value.isEmpty() || !query.containsKey(key)) {
                    query.put(key, value);
                }
            }
        }
        return query;
    }

    private static int parseInt(String value, int fallback) {
        return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
    }

    /**
     * A mono 8 kHz 8-bit WAV of the given number of seconds of silence.
     */
    private static byte[] silence(int seconds) {
        int dataLength = 8000 * seconds;
        byte[] wav = new byte[44 + dataLength];
        java.nio.ByteBuffer header = java.nio.ByteBuffer.wrap(wav).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + dataLength).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(dataLength);
        java.util.Arrays.fill(wav, 44, wav.length, (byte) 0x80);
        return wav;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // no kept-alive connection outlives this server, so a client never reaches a stopped one
        exchange.getResponseHeaders().set("Connection", "close");
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
        }
        exchange.close();
    }
}
