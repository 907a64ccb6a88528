/*
 * Wraps one named private preferences file opened from the application context and reads and
 * writes strings in it.
 */
package e.a.a.account.widget;

import android.content.Context;
import android.content.SharedPreferences;

import app.ui.base.AppApplication;

public class SharedPrefsHelper {
    public String name;
    public SharedPreferences prefs;

    public SharedPrefsHelper(String name) {
        // The application context is used, so this helper holds no activity.
        this.prefs = AppApplication.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public String getString(String key, String defaultVal) {
        return this.prefs.getString(key, defaultVal);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        this.prefs.edit().putString(key, value).apply();
    }
}
