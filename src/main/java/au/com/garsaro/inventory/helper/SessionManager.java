/*
 * Stores the app's session state (login flag, last logged id, default box id and name, supplier
 * flag) in one private SharedPreferences file. Each setter writes through the single Editor made
 * in the constructor and commits at once. Each getter reads straight from the preferences and
 * falls back to a default when the key was never written: "0" for the ids, "" for the box name,
 * false for the flags.
 */
package au.com.garsaro.inventory.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {

    private static final String TAG = "SessionManager";
    /**
     * Not final, so reassigning it changes which preferences file any SessionManager constructed
     * afterwards opens; instances already built keep the file they opened.
     */
    public static String PREF_NAME = "oqoms_sessions";
    private static final String KEY_IS_SUPPLIER = "isSupplier";
    private static final String KEY_IS_LOGGEDIN = "isLoggedIn";
    private static final String KEY_LAST_LOGGED_ID = "lastLoggedId";
    private static final String KEY_DEFAULT_BOX_ID = "boxId";
    private static final String KEY_DEFAULT_BOX_NAME = "boxName";
    private SharedPreferences preferences;
    /**
     * Created once and reused by every setter; each setter commits, so no write is left pending in
     * it.
     */
    private SharedPreferences.Editor editor;
    private int PRIVATE_MODE = Context.MODE_PRIVATE;

    public SessionManager(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = preferences.edit();
    }

    public void setLogin(boolean isLoggedIn) {
        editor.putBoolean(KEY_IS_LOGGEDIN, isLoggedIn);
        // commit() writes synchronously before returning, so a later isLoggedIn() or a new
        // SessionManager sees the value at once.
        editor.commit();
    }

    public boolean isLoggedIn() {
        return preferences.getBoolean(KEY_IS_LOGGEDIN, false);
    }

    public void setLastLoggedId(String lastLoggedId) {
        editor.putString(KEY_LAST_LOGGED_ID, lastLoggedId);
        editor.commit();
    }

    public String getLastLoggedId() {
        // "0" is returned both when nothing was stored and when "0" was stored, so callers cannot
        // tell the two apart.
        return preferences.getString(KEY_LAST_LOGGED_ID, "0");
    }

    public void setDefaultBoxId(String boxId) {
        editor.putString(KEY_DEFAULT_BOX_ID, boxId);
        editor.commit();
    }

    public String getDefaultBoxId() {
        return preferences.getString(KEY_DEFAULT_BOX_ID, "0");
    }
    public void setDefaultBoxName(String boxName) {
        editor.putString(KEY_DEFAULT_BOX_NAME, boxName);
        editor.commit();
    }
    public String getDefaultBoxName() {
        return preferences.getString(KEY_DEFAULT_BOX_NAME, "");
    }
    public void setSupplier(boolean isSupplier) {
        editor.putBoolean(KEY_IS_SUPPLIER, isSupplier);
        editor.commit();
    }

    public boolean isSupplier() {
        return preferences.getBoolean(KEY_IS_SUPPLIER, false);
    }
}
