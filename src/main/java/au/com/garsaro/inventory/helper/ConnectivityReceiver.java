package au.com.garsaro.inventory.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import au.com.garsaro.inventory.app.AppController;

/**
 * Tells the screens whether the device has a connected network before they call the server.
 */
public class ConnectivityReceiver {

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) AppController.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
