package com.bratetix.player.service.mediaBrowserService;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads one icon; a failed download cancels the task, so get() throws and callers fall back to
 * the placeholder.
 */
public class IconLoadTask extends AsyncTask<String, Void, Bitmap> {

    @Override
    protected Bitmap doInBackground(String... urls) {
        // Only the first URL is read; the stream is closed on both success and failure.
        try (InputStream in = new URL(urls[0]).openStream()) {
            // Data that can't be decoded returns null without cancelling the task.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            cancel(false);
            return null;
        }
    }
}
