package e.a.a.account.widget;

public class SharedPrefsManager {
    public static SharedPrefsHelper store;

    /**
     * openStore has to be called before this or putValue, or store is still null; a missing key
     * gives an empty string.
     */
    public static String getValue(String key) {
        return store.getString(key, "");
    }

    // Reopens the store only when a different preferences file is requested
    public static void openStore(String name) {
        SharedPrefsHelper current = store;
        if (current == null || !current.getName().equals(name)) {
            store = new SharedPrefsHelper(name);
        }
    }

    public static void putValue(String key, String value) {
        store.putString(key, value);
    }
}
