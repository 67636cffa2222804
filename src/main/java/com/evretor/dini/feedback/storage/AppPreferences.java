/*
 * Stores the app's settings as key-value pairs in the private SharedPreferences file
 * "DiniFeedback", with a getter and usually a setter per setting. Each setter takes a fresh editor
 * into the shared editor field and calls commit, which writes synchronously, so the value is
 * stored before the setter returns. When a key is absent, getters return a default: an empty
 * string for text, 0 for the current database version and -1 for the saved one.
 */
package com.evretor.dini.feedback.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    /**
     * Key names for the settings; the username and password keys are written inline in their
     * accessors instead.
     */
    private final String restaurantNameKey = "RestaurantName";
    private final String restaurantAddressKey = "RestaurantAddress";
    private final String serverSessionTokenKey = "ServerSessionToken";
    private final String tableIdKey = "TableID";
    private final String savedDbVersionKey = "SavedDbVersion";
    private final String currentDbVersionKey = "CurrentDbVersion";
    private final String deviceIdKey = "DeviceId";
    private final String homeBgImageKey = "HomeBgImage";
    private final String thankingBgImageKey = "ThankingBgImage";
    private final String logoKey = "Logo";
    private final String themeKey = "Theme";
    private final String dbUpdateTagKey = "DbUpdateTag";
    private final String dbUpdateTimeKey = "DbUpdateTime";
    private final String serverUrlKey = "ServerUrl";

    /**
     * Reassigned by every setter, so it only ever holds the most recent editor; no getter reads
     * it.
     */
    private SharedPreferences.Editor editor;

    private SharedPreferences prefs;

    public AppPreferences(Context context) {

        this.prefs = context.getSharedPreferences("DiniFeedback",
                Context.MODE_PRIVATE);
    }

    public String getUsername() {
        return this.prefs.getString("DiniUsername", "");
    }

    public void setCurrentDbVersion(int version) {
        this.editor = this.prefs.edit();
        this.editor.putInt(currentDbVersionKey, version);
        // Every setter follows this same edit, put and commit sequence on its own key.
        this.editor.commit();
    }
    public void setUsername(String username) {
        this.editor = this.prefs.edit();
        this.editor.putString("DiniUsername", username);
        this.editor.commit();
    }

    public String getPassword() {
        return this.prefs.getString("DiniPassword", "");
    }

    public void setSavedDbVersion(int version) {
        this.editor = this.prefs.edit();
        this.editor.putInt(savedDbVersionKey, version);
        this.editor.commit();
    }

    public void setPassword(String password) {
        this.editor = this.prefs.edit();
        this.editor.putString("DiniPassword", password);
        this.editor.commit();
    }

    public String getDeviceId() {
        return this.prefs.getString(deviceIdKey, "");
    }

    public void setDeviceId(String deviceId) {
        this.editor = this.prefs.edit();
        this.editor.putString(deviceIdKey, deviceId);
        this.editor.commit();
    }

    public String getRestaurantName() {
        return this.prefs.getString(restaurantNameKey, "");
    }

    public void setRestaurantName(String rName) {
        this.editor = this.prefs.edit();
        this.editor.putString(restaurantNameKey, rName);
        this.editor.commit();
    }

    public String getRestaurantAddress() {
        return this.prefs.getString(restaurantAddressKey, "");
    }

    public void setRestaurantAddress(String rAddress) {
        this.editor = this.prefs.edit();
        this.editor.putString(restaurantAddressKey, rAddress);
        this.editor.commit();
    }

    public String getTableId() {
        return this.prefs.getString(tableIdKey, "");
    }

    public void setTableId(String tableId) {
        this.editor = this.prefs.edit();
        this.editor.putString(tableIdKey, tableId);
        this.editor.commit();
    }

    public int getCurrentDbVersion() {
        return this.prefs.getInt(currentDbVersionKey, 0);
    }

    /**
     * The default of -1 keeps a never-saved version below any current version of 0 or more.
     */
    public int getSavedDbVersion() {
        return this.prefs.getInt(savedDbVersionKey, -1);
    }

    public String getDbUpdateTag() {
        return this.prefs.getString(dbUpdateTagKey, "");
    }

    public String getDbUpdateTime() {
        return this.prefs.getString(dbUpdateTimeKey, "");
    }

    /**
     * The feedback server's address; each request appends "?method=NAME" to it.
     */
    public String getServerUrl() {
        // Falls back to the built-in address whenever no value is stored under the ServerUrl key.
        return this.prefs.getString(serverUrlKey,
                "http://203.0.113.10/DiniFeedbackAppAPI/guestUserFeedbackService.php");
    }

    public boolean isDbSynced() {
        // Example: saved 3 and current 4 gives false, as does a fresh install (-1 against 0).
        // Saved 4 and current 4 gives true.
        return getSavedDbVersion() >= getCurrentDbVersion();
    }
}
