/*
 * Stand-in for ExoPlayer 2.5 (com.google.android.exoplayer2), which is not served from Maven Central;
 * only the members the app calls. Opens http(s), file and content
 * uris; the stand-in only connects and reads the length, it fetches no media data.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final Context context;
    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.context = context.getApplicationContext();
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            private HttpURLConnection connection;

            @Override
            public long open(DataSpec dataSpec) throws IOException {
                Uri uri = dataSpec.uri;
                String scheme = uri.getScheme();
                if ("http".equals(scheme) || "https".equals(scheme)) {
                    connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                    connection.setRequestProperty("User-Agent", userAgent);
                    int code = connection.getResponseCode();
                    if (code < 200 || code > 299) {
                        // The real HTTP source throws its own IOException subclass carrying the
                        // response code; this one throws a plain IOException with the code in its
                        // message.
                        throw new IOException("Response code: " + code);
                    }
                    int length = connection.getContentLength();
                    return length < 0 ? C.LENGTH_UNSET : length;
                }
                if (scheme == null || "file".equals(scheme)) {
                    File file = new File(String.valueOf(uri.getPath()));
                    if (!file.isFile()) {
                        throw new FileNotFoundException(uri.toString());
                    }
                    return file.length();
                }
                AssetFileDescriptor descriptor = context.getContentResolver().openAssetFileDescriptor(uri, "r");
                if (descriptor == null) {
                    throw new FileNotFoundException(uri.toString());
                }
                long length = descriptor.getLength();
                descriptor.close();
                return length < 0 ? C.LENGTH_UNSET : length;
            }

            @Override
            public void close() {
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }
            }
        };
    }
}
