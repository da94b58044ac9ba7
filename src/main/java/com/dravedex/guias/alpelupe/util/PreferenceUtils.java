/*
 * Wraps the default SharedPreferences. Encrypted values pass through Crypto, so they depend on the
 * key that Crypto.initKey has loaded, and reads fall back to the caller's default when a value is
 * missing or cannot be decrypted. getPreferences and putEncryptedSeeded use the context stored in
 * AppUtils, while clearPreferences and putEncrypted use MyApplication.context.
 */
package com.dravedex.guias.alpelupe.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dravedex.guias.alpelupe.model.MyApplication;

import java.util.ArrayList;

/**
 * Preference helpers. Values written through the put*Encrypted and typed setters are stored as
 * ciphertext, and the matching getters decrypt them; putString and getPlainString store plain text.
 */
public class PreferenceUtils {


    /**
     * This also removes key.base64 and key.seed, which Crypto.initKey reads, so the next initKey
     * run creates and stores a new key.
     */
    public static void clearPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }


    public static int getArticlesOrder() {
        return getPreferences().getInt("articlesorder", getDefaultOrder());
    }


    public static int getDefaultOrder() {
        return 1;
    }


    public static ArrayList<Integer> getIntegerList(String key) {
        return  HtmlUtils.splitToIntList(",", getDecryptedString(key, ""));
    }


    public static long getLong(String key, long defaultValue) {
        // A missing or unreadable value yields the default as a string: default 5 gives "5" and
        // then 5. A stored value that is not a number makes parseLong throw.
        String value = getDecryptedString(key, String.valueOf(defaultValue));
        return Long.parseLong(value);
    }


    public static boolean getBoolean(String key, boolean defaultValue) {
        // parseBoolean gives true only for "true" in any letter case, so any other decrypted text
        // reads as false.
        String value = getDecryptedString(key, String.valueOf(defaultValue));
        return Boolean.parseBoolean(value);
    }


    public static String getDecryptedString(String key, String defaultValue) {
        String result = null;
        try {
            // Crypto.decrypt returns null when the key is absent, and any decryption failure is
            // printed. Both cases, like an empty result, fall back to defaultValue.
            result = Crypto.decrypt(getPreferences().getString(key, null));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return !TextUtils.isEmpty(result) ? result : defaultValue;
    }


    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(AppUtils.getAppContext());
    }


    public static String getPlainString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }


    public static void setArticlesOrder(int orderType) {
        // commit writes synchronously, unlike the apply used by the other setters.
        getPreferences().edit().putInt("articlesorder", orderType).commit();
    }


    public static void putIntegerList(String key, ArrayList<Integer> value) {
        putEncryptedSeeded(key, HtmlUtils.joinList(",", value));
    }


    public static void putLong(String key, long value) {
        putEncrypted(key, String.valueOf(value));
    }


    public static void putBoolean(String key, boolean value) {
        putEncrypted(key, String.valueOf(value));
    }


    public static void putEncrypted(String key, String value) {
        Context context = MyApplication.context;
        String crypted = null;
        try {
            crypted = Crypto.encrypt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        // If encryption failed, crypted is null, and putString with null removes the key.
        editor.putString(key, crypted);
        editor.apply();
    }


    /**
     * Same as putEncrypted, except that the editor comes from getPreferences.
     */
    public static void putEncryptedSeeded(String key, String value) {
        String crypted = null;
        try {
            crypted = Crypto.encrypt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(key, crypted);
        editor.apply();
    }


    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(key, value);
        editor.apply();
    }
}
