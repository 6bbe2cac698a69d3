/*
 * Stores and reads single string, float and long values in one private SharedPreferences file
 * named by SP_CONFIG, under keys the caller supplies. Each method fetches that file again from the
 * given Context and reassigns the shared static fields, so no setup call is needed first. Setters
 * use commit, so the write has finished before they return.
 */
package allerix.accuratetallyoffline.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class DataConfig {
    public static final String SP_CONFIG = "MABSENT";
    public static final String USER_TOKEN = "USERTOKEN";
    public static final String USER_PROFILE = "USERPROFILE";
    static SharedPreferences settings;
    static SharedPreferences.Editor editor;

    /**
     * Removes every key in the file, not only the two named constants, and waits for the write to
     * finish.
     */
    public static void Clear(Context act)
    {
        settings = act.getSharedPreferences(SP_CONFIG, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.clear();
        editor.commit();
    }

    public static void SetString(Context act, String key, String value)
    {

        settings = act.getSharedPreferences(SP_CONFIG, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putString(key,value);
        editor.commit();
    }

    public static String GetString(Context act, String key)
    {
        settings = act.getSharedPreferences(SP_CONFIG, Context.MODE_PRIVATE);
        // A missing key gives the empty string, and a key stored as a different type makes
        // getString throw ClassCastException.
        String val = settings.getString(key, "");
        return val;
    }

    public static void SetFloat(Context act, String key, float value)
    {

        settings = act.getSharedPreferences(SP_CONFIG, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public static float GetFloat(Context act, String key)
    {
        settings = act.getSharedPreferences(SP_CONFIG, Context.MODE_PRIVATE);
        // A missing key reads as 0 here and in GetLong, so a stored 0 can't be told apart from an
        // absent key.
        float val = settings.getFloat(key, 0);
        return val;
    }

    public static void SetLong(Context act, String key, long value)
    {

        settings = act.getSharedPreferences(SP_CONFIG, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static long GetLong(Context act, String key)
    {
        settings = act.getSharedPreferences(SP_CONFIG, Context.MODE_PRIVATE);
        long val = settings.getLong(key, 0);
        return val;
    }

}
