package com.lanravel.voxwebmusic.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPref {

    public SharedPreferences sharedPref;

    // Constructor
    public SharedPref(Context ctx) {
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
    }


    // This function will return a user session field
    public String getSession(String key) {
        // A missing key and a missing preferences object both yield "", never null, so callers
        // cannot tell an unset field from an empty one.
        return ( this.sharedPref != null) ? this.sharedPref.getString(key, "") :  "";
    }

    // This function will set a session field and always return true.
    public boolean setSession(String field, String value) {
        // Set session only if the shared preferences are available.
        if (this.sharedPref != null) {
            this.sharedPref.edit().putString(field, value).apply();
        }
        return true;
    }

    // This function will clear all session fields.
    public boolean clearSession() {
        if (this.sharedPref != null) {
            // Unlike the other writers, this uses commit(), which writes synchronously on the
            // calling thread.
            this.sharedPref.edit().clear().commit();
        }
        return true;
    }

    // This function will remove specific key/field from the shared preferences.
    public boolean removeKey(String key) {
        if (this.sharedPref != null) {
            this.sharedPref.edit().remove(key).apply();
        }
        return true;
    }

}
