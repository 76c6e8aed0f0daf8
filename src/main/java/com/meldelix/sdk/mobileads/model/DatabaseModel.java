/*
 * Provides static helpers that read typed values from an Android Cursor and fall back to a default
 * instead of failing. Each getter that takes a column name resolves its index with getColumnIndex,
 * which gives -1 for an unknown column. The index form then returns the default when the index is
 * -1 or the cell is SQL NULL. The JSON getters read the cell as a string and parse it: an empty or
 * null cell gives the default, and a parse failure gives the default for arrays but null for
 * objects.
 */
package com.meldelix.sdk.mobileads.model;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseModel {
    private static final String LOG_TAG = DatabaseModel.class.getSimpleName();

    /**
     * The same instances are handed out as the default to every caller, so a returned default is
     * shared across all calls.
     */
    public static final JSONObject _emptyJsonObject = new JSONObject();
    public static final JSONArray _emptyJsonArray = new JSONArray();

    /**
     * Without a default, a missing or NULL cell reads as 0.0f.
     */
    public static float getFloat(Cursor cursor, String columnName) {
        return getFloat(cursor, columnName, 0.0f);
    }

    public static float getFloat(Cursor cursor, int index) {
        return getFloat(cursor, index, 0.0f);
    }

    public static float getFloat(Cursor cursor, String columnName, float defaultValue) {
        return getFloat(cursor, cursor.getColumnIndex(columnName), defaultValue);
    }

    public static float getFloat(Cursor cursor, int index, float defaultValue) {
        // Checking -1 first avoids calling isNull with an invalid column index.
        if (index == -1 || cursor.isNull(index)) {
            return defaultValue;
        } else {
            return cursor.getFloat(index);
        }
    }

    /**
     * Without a default, a missing or NULL cell reads as 0.
     */
    public static int getInt(Cursor cursor, String columnName) {
        return getInt(cursor, columnName, 0);
    }

    public static int getInt(Cursor cursor, String columnName, int defaultValue) {
        return getInt(cursor, cursor.getColumnIndex(columnName), defaultValue);
    }

    public static int getInt(Cursor cursor, int index) {
        return getInt(cursor, index, 0);
    }

    public static int getInt(Cursor cursor, int index, int defaultValue) {
        if (index == -1 || cursor.isNull(index)) {
            return defaultValue;
        } else {
            return cursor.getInt(index);
        }
    }

    /**
     * Without a default, a missing or NULL cell reads as 0L.
     */
    public static long getLong(Cursor cursor, String columnName) {
        return getLong(cursor, columnName, 0L);
    }

    public static long getLong(Cursor cursor, String columnName, long defaultValue) {
        return getLong(cursor, cursor.getColumnIndex(columnName), defaultValue);
    }

    public static long getLong(Cursor cursor, int index) {
        return getLong(cursor, index, 0L);
    }

    public static long getLong(Cursor cursor, int index, long defaultValue) {
        if (index == -1 || cursor.isNull(index)) {
            return defaultValue;
        } else {
            return cursor.getLong(index);
        }
    }

    public static JSONArray getJSONArray(Cursor cursor, String columnName) {
        return getJSONArray(cursor, columnName, _emptyJsonArray);
    }

    public static JSONArray getJSONArray(Cursor cursor, int index) {
        return getJSONArray(cursor, index, _emptyJsonArray);
    }

    public static JSONArray getJSONArray(Cursor cursor, String columnName, JSONArray defaultValue) {
        return getJSONArray(cursor, cursor.getColumnIndex(columnName), defaultValue);
    }

    /**
     * When parsing fails, the error is logged with the column name and the raw text, and the
     * supplied default is returned.
     */
    public static JSONArray getJSONArray(Cursor cursor, int index, JSONArray defaultValue) {
        // Grab string value from DB
        final String strValue = getString(cursor, index, null);

        if (!TextUtils.isEmpty(strValue)) {
            try {
                defaultValue = new JSONArray(strValue);
            } catch (JSONException e) {
                // There was a problem parsing the string. We'll just return the default.
                Log.e(LOG_TAG, "Bad JSONArray Data for field (" + cursor.getColumnName(index) + "): " + strValue, e);
            }
        }

        return defaultValue;
    }

    public static JSONObject getJSONObject(Cursor cursor, String columnName) {
        return getJSONObject(cursor, columnName, _emptyJsonObject);
    }

    public static JSONObject getJSONObject(Cursor cursor, int index) {
        return getJSONObject(cursor, index, _emptyJsonObject);
    }

    public static JSONObject getJSONObject(Cursor cursor, String columnName, JSONObject defaultValue) {
        return getJSONObject(cursor, cursor.getColumnIndex(columnName), defaultValue);
    }

    /**
     * Unlike the array version, invalid text such as "abc" returns null, while an empty or NULL
     * cell returns defaultValue.
     */
    public static JSONObject getJSONObject(Cursor cursor, int index, JSONObject defaultValue) {
        // Grab string value from DB
        final String strValue = getString(cursor, index, null);

        if (!TextUtils.isEmpty(strValue)) {
            defaultValue = getJSONObject(strValue,cursor.getColumnName(index));
        }

        return defaultValue;
    }

    /**
     * Returns null if the text is not a valid JSON object; columnName is used only in the log
     * message.
     */
    public static JSONObject getJSONObject(String strValue, String columnName) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(strValue);
        } catch (JSONException e) {
            // There was a problem parsing the string. We'll just return null.
            Log.e(LOG_TAG, "Bad JSONObject Data for field (" + columnName + "): " + strValue, e);
        }
        return jsonObject;
    }

    public static String getString(Cursor cursor, String columnName) {
        return getString(cursor, columnName, null);
    }

    public static String getString(Cursor cursor, int index) {
        return getString(cursor, index, null);
    }

    public static String getString(Cursor cursor, String columnName, String defaultValue) {
        return getString(cursor, cursor.getColumnIndex(columnName), defaultValue);
    }

    /**
     * An unknown column or a NULL cell returns defaultValue; an empty string is returned as it is.
     */
    public static String getString(Cursor cursor, int index, String defaultValue) {
        if (index != -1 && !cursor.isNull(index)) {
            return cursor.getString(index);
        }

        return defaultValue;
    }
}
