// Plain stand-in for the LinkedME deep-link SDK's session (deep links are not rebuilt here): only what this app calls.
package app.deeplink.sdk.core;

/** The link-handling session; with no link service there is no pending link to finish. */
public class DeepLinkSession {
    private static final DeepLinkSession INSTANCE = new DeepLinkSession();

    public static DeepLinkSession getInstance() {
        return INSTANCE;
    }

    /** Tells the SDK the current link has been handled. */
    public void finishLinkHandling() {
    }
}
