/*
 * Stores whether a user is logged in as a single boolean in the private SharedPreferences file
 * "my_sp".
 */
package com.sc.lk.education.model.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.sc.lk.education.App;

import javax.inject.Inject;
import javax.inject.Singleton;

/** The app's own settings: whether a user is logged in. */
@Singleton
public class PreferencesHelper {
    private static final String KEY_LOGIN_STATE = "login_state";
    private final SharedPreferences preferences;

    @Inject
    public PreferencesHelper(App app) {
        preferences = app.getSharedPreferences("my_sp", Context.MODE_PRIVATE);
    }

    public boolean getLoginState() {
        // Returns false when the key has never been written, such as on first start.
        return preferences.getBoolean(KEY_LOGIN_STATE, false);
    }

    public void setLoginState(boolean state) {
        // apply() writes to disk in the background, but a getLoginState() call right after already
        // sees the new value.
        preferences.edit().putBoolean(KEY_LOGIN_STATE, state).apply();
    }
}
