package app.image;

import android.net.Uri;

import com.bratetix.player.service.CpmDataService;

/**
 * Image service addresses. The host is the "image.url" setting, by default the API host.
 */
public class ImageUrls {

    public static Uri buildImageUri(int width, int height, String imageId) {
        String host = System.getProperty("image.url", CpmDataService.getApiRetrofit().baseUrl().toString());
        // appendPath percent-encodes imageId, so a '/' in it stays inside one path segment.
        return Uri.parse(host).buildUpon()
                .appendEncodedPath("v2/images")
                .appendPath(imageId)
                .appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height))
                .build();
    }
}
