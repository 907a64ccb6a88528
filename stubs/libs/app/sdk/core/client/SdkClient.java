// Plain stand-in for the LinkedME deep-link SDK's client (deep links are not rebuilt here): only what this app calls.
package app.sdk.core.client;

import android.content.Context;

/**
 * Takes the settings the app gives the deep-link SDK. No link service is contacted, so no link ever
 * arrives and the activity named here is never started by it.
 */
public class SdkClient {
    private static SdkClient instance;

    public static void init(Context context, String appKey) {
        instance = new SdkClient();
    }

    public static SdkClient getInstance() {
        return instance;
    }

    public void setEnabled(boolean enabled) {
    }

    /** The activity that would receive an arriving link. */
    public void setActivityClassName(String activityClassName) {
    }
}
