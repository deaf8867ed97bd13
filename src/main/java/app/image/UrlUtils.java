/*
 * Address helpers for playback. They split a query into decoded value lists, recognise .pls and
 * .m3u addresses, and turn an address into a string safe for file names. resolveUri uses
 * isPlaylistUrl to decide whether any fetch is needed. It then downloads the playlist with one
 * shared HTTP client and takes the first media address that findMediaUrl picks out of the body.
 */
package app.image;

import android.net.Uri;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;

public class UrlUtils {

    /**
     * A single client serves every resolve, so its connection pool is shared.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private static final Pattern PLS_ENTRY = Pattern.compile("(?i)^File\\d+=(.+)$");
    /**
     * Any line that starts with a scheme followed by "://".
     */
    private static final Pattern URL_LINE = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://.+$");

    /**
     * Every query parameter with its decoded values, in the order they appear.
     */
    public static Map<String, List<String>> parseQuery(Uri uri) throws UnsupportedEncodingException {
        Map<String, List<String>> query = new LinkedHashMap<>();
        String encodedQuery = uri.getEncodedQuery();
        if (encodedQuery != null) {
            for (String pair : encodedQuery.split("&")) {
                int index = pair.indexOf('=');
                // A pair without '=' becomes a key with an empty value, so "a=1&a=2&b" gives a to
                // [1, 2] and b to [""]. URLDecoder also turns '+' into a space.
                String key = URLDecoder.decode(index < 0 ? pair : pair.substring(0, index), "UTF-8");
                String value = index < 0 ? "" : URLDecoder.decode(pair.substring(index + 1), "UTF-8");
                List<String> values = query.get(key);
                if (values == null) {
                    values = new ArrayList<>();
                    query.put(key, values);
                }
                values.add(value);
            }
        }
        return query;
    }

    /**
     * True for .pls and .m3u playlists, which name the media address instead of holding the media.
     */
    public static boolean isPlaylistUrl(String url) {
        // Only the path is checked, so a trailing query is ignored: "/LIVE.M3U?x=1" counts.
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return false;
        }
        path = path.toLowerCase(Locale.US);
        return path.endsWith(".pls") || path.endsWith(".m3u");
    }

    /**
     * Fetches the playlist and emits its first media address; null when the address is no
     * playlist.
     */
    public static Observable<String> resolveUri(final Uri uri) {
        // Callers must check for null here, because a non-playlist does not get an Observable.
        if (!isPlaylistUrl(uri.toString())) {
            return null;
        }
        // fromCallable defers the fetch until subscription and runs it on the subscribing thread
        // unless a scheduler is given.
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                Response response = client.newCall(new Request.Builder().url(uri.toString()).build()).execute();
                try {
                    // Non-2xx answers become an IOException, which the Observable emits as an
                    // error.
                    if (!response.isSuccessful()) {
                        throw new IOException("Playlist request failed: " + response.code());
                    }
                    String mediaUrl = findMediaUrl(response.body().string());
                    if (mediaUrl == null) {
                        throw new IOException("No media address in " + uri);
                    }
                    return mediaUrl;
                } finally {
                    // The finally block closes the response on every path, including both thrown
                    // exceptions.
                    response.close();
                }
            }
        });
    }

    private static String findMediaUrl(String playlist) {
        // Lines may end in LF or CRLF. The first matching line wins, and headers such as
        // "[playlist]" or "#EXTM3U" match neither pattern and are skipped.
        for (String line : playlist.split("\r?\n")) {
            line = line.trim();
            Matcher entry = PLS_ENTRY.matcher(line);
            if (entry.matches()) {
                return entry.group(1).trim();
            }
            if (URL_LINE.matcher(line).matches()) {
                return line;
            }
        }
        return null;
    }

    /**
     * The address with every character that is not safe in a file name replaced by '_'.
     */
    public static String sanitizePath(String url) {
        return url.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
