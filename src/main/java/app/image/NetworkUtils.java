/*
 * Two static checks of the device's connection state: whether the active network reports itself
 * connected, and whether the global airplane-mode setting is nonzero.
 */
package app.image;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public class NetworkUtils {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the manager gives null, which counts as not connected.
        return info != null && info.isConnected();
    }

    public static boolean isAirplaneModeOn(Context context) {
        // A missing setting reads as 0, so it counts as off.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }
}
