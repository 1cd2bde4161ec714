/*
 * Static network helpers. One asks the system connectivity service whether the active network is
 * both available and connected. The other tests whether a string starts with an HTTP or HTTPS
 * scheme, ignoring case.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        } else {
            ConnectivityManager connectivityMgr = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            if (connectivityMgr == null) {
                return false;
            } else {
                NetworkInfo activeNetworkInfo = connectivityMgr.getActiveNetworkInfo();
                // A null active network, as when no network is up, yields false.
                return activeNetworkInfo != null && activeNetworkInfo.isAvailable()
                        && activeNetworkInfo.isConnected();
            }
        }
    }

    public static boolean isHttpUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        } else {
            String lowerCaseURL = url.toLowerCase();
            return lowerCaseURL.startsWith("http://") || lowerCaseURL.startsWith("https://");
        }
    }

    public static void initialize() {
    }

    static {
        initialize();
    }

}
