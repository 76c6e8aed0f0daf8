/*
 * Stores one analytics event as a JSON field bag that always holds a type and a timestamp, plus a
 * database id and an attempt counter. serializeToDb writes the id, the attempts and the whole bag
 * as JSON text into ContentValues. The Cursor constructor rebuilds the event from those columns,
 * so type and timestamp come back from the stored JSON. ATTEMPT_COMPARATOR orders events by
 * attempt count. The nested enums supply fixed string codes for causes and states, and
 * UnfulfilledBitmask builds a string of '0' and '1' cause flags.
 */
package com.meldelix.sdk.mobileads.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdEvent extends DatabaseModel {
    public static final String LOG_TAG = AdEvent.class.getSimpleName();

    /**
     * Sorts in ascending order, so events with the fewest attempts come first; equal counts
     * compare as 0.
     */
    public static Comparator<AdEvent> ATTEMPT_COMPARATOR = new Comparator<AdEvent>() {
        @Override
        public int compare(AdEvent ae1, AdEvent ae2) {
            final int val1 = ae1.getAttemptCount();
            final int val2 = ae2.getAttemptCount();

            if (val1 < val2) {
                return -1;
            } else if (val1 == val2) {
                return 0;
            }

            return 1;
        }
    };

    public interface Json {
        public static final String TYPE = "type";
        public static final String TIMESTAMP = "timestamp";
        public static final String ATTEMPTS = "attempts";
    }

    /**
     * The column names used by serializeToDb and the Cursor constructor; ID is the standard
     * BaseColumns._ID.
     */
    public interface DbFields {
        public static final String ID = BaseColumns._ID;
        public static final String ATTEMPTS = "attempts";
        public static final String CUSTOM_FIELDS = "customFields";
        public static final String PENDING = "pending";
    }

    /**
     * Null for a new event until setId is called, and serializeToDb then writes a null id. The
     * Cursor constructor sets it to 0 if the id column is missing.
     */
    private Long mId;
    private int mAttempts = 0;
    private JSONObject mFields = new JSONObject();

    public AdEvent(String type) {
        this(type, System.currentTimeMillis());
    }

    public AdEvent(String type, JSONObject fields) {
        this(type, System.currentTimeMillis(), fields);
    }

    public AdEvent(String type, long time) {
        this(type, time, null);
    }

    /**
     * Copies only the top-level keys of fields, so nested JSON objects are shared with the caller.
     * Type and timestamp are written last and replace any same-named keys in fields. A
     * JSONException is logged, leaving the event partly filled.
     */
    public AdEvent(String type, long time, JSONObject fields) {
        try {
            if (fields != null) {
                copyJSON(fields, mFields);
            }
            mFields.put(Json.TYPE, type);
            mFields.put(Json.TIMESTAMP, time);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error adding to JSON when creating event: " + e.getLocalizedMessage());
        }
    }

    /**
     * A missing attempts column reads as 0, and a null customFields column gives an empty bag with
     * no type. Text that is not valid JSON throws JSONException to the caller.
     */
    public AdEvent(Cursor c) throws JSONException {
        mId = getLong(c, DbFields.ID);
        mAttempts = getInt(c, DbFields.ATTEMPTS);

        String customFields = getString(c, DbFields.CUSTOM_FIELDS);
        if (customFields != null) {
            mFields = new JSONObject(customFields);
        } else {
            mFields = new JSONObject();
        }
    }

    /**
     * A null value is ignored, so any earlier value for the key stays. The other set overloads
     * have no such check.
     */
    public AdEvent set(String key, String value) {
        if (value == null) {
            return this;
        }
        try {
            mFields.put(key, value);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error adding to JSON when creating event: " + e.getLocalizedMessage());
        }
        return this;
    }

    public AdEvent set(String key, boolean value) {
        try {
            mFields.put(key, value);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Excption adding to JSON when creating event: " + e.getLocalizedMessage());
        }
        return this;
    }

    public AdEvent set(String key, long value) {
        try {
            mFields.put(key, value);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error adding to JSON when creating event: " + e.getLocalizedMessage());
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public AdEvent set(String key, Map value) {
        try {
            // The map is wrapped as a nested JSONObject under the key, not merged into the
            // top-level fields.
            mFields.put(key, new JSONObject(value));
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error adding HashMap value to JSON when creating event: " + e.getLocalizedMessage());
        }
        return this;
    }

    public boolean hasKey(String key) {
        return mFields.has(key);
    }

    /**
     * opt lookups never throw: a missing key gives "", false or 0 from these three getters.
     */
    public String getString(String key) {
        return mFields.optString(key);
    }

    public boolean getBoolean(String key) {
        return mFields.optBoolean(key);
    }

    public long getLong(String key) {
        return mFields.optLong(key);
    }

    /**
     * Returns a new object, so callers can add or remove top-level keys without changing the
     * event.
     */
    public JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            copyJSON(mFields, obj);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error adding to JSON when creating event: " + e.getLocalizedMessage());
        }
        return obj;
    }

    public ContentValues serializeToDb() {
        ContentValues values = new ContentValues();
        values.put(DbFields.ID, mId);
        values.put(DbFields.ATTEMPTS, mAttempts);
        // The whole field bag, including type and timestamp, is stored as one JSON text column.
        values.put(DbFields.CUSTOM_FIELDS, mFields.toString());

        return values;
    }

    public String toString() {
        return String.valueOf(toJSONObject());
    }

    public Long getId() {
        return mId;
    }

    public AdEvent setId(long id) {
        mId = id;
        return this;
    }

    /**
     * Only changes the in-memory count; it is persisted only when serializeToDb is written again.
     */
    public void incrementAttemptCount() {
        mAttempts++;
    }

    public int getAttemptCount() {
        return mAttempts;
    }

    /**
     * Existing keys in dest are overwritten by the source values.
     */
    private static void copyJSON(JSONObject source, JSONObject dest) throws JSONException {
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            dest.put(key, source.get(key));
        }
    }

    /**
     * causeString is the fixed code sent for each reason, and it is not the same as the constant
     * name.
     */
    public enum FailedSelectAdsCause {
        Offline("OFFLINE"),
        Http("HTTP"),
        AuthException("AUTH_EXCEPTION"),
        AuthExpired("AUTH_EXPIRED"),
        NoData("NO_DATA"),
        InvalidData("INVLAID_DATA");

        public final String causeString;
        FailedSelectAdsCause(String str) {
            causeString = str;
        }
    }

    public enum RestartState {
        Never("never"),
        Loading("loading"),
        Complete("complete");

        public final String stateString;
        RestartState(String str) {
            stateString = str;
        }
    }

    public enum DisplayState {
        Idle("idle"),
        Waiting("waiting"),
        Opening("opening"),
        Displayed("displayed");

        public final String stateString;
        DisplayState(String str) {
            stateString = str;
        }
    }

    public enum MemoryState {
        BeforePrecache("BEFORE_PRECACHE"),
        AfterPrecache("AFTER_PRECACHE"),
        BeforeShow("BEFORE_SHOW"),
        AfterShow("AFTER_SHOW");

        public final String memoryString;
        MemoryState(String str) {
            memoryString = str;
        }
    }

    public enum DiscardCause {
        Destroyed("DESTROYED"),
        PrecacheExpired("PRECACHE_EXPIRED");

        public final String causeString;
        DiscardCause(String str) {
            causeString = str;
        }
    }

    public enum FailedLoadAdCause {
        AdAbandoned("AD_ABANDONED"),
        NoSelectAdsResult("NO_SELECT_ADS_RESULT"),
        InvalidSelectAdsResult("INVALID_SELECT_ADS_RESULT"),
        Unfulfilled("UNFULFILLED"),
        LoadLineItemFailed("LOAD_LINE_ITEM_FAILED"),
        Timeout("TIMEOUT"),
        MemoryThreshold("LOW_MEMORY"),
        LoadingContinued("LOADING_CONTINUED");

        public final String causeString;
        FailedLoadAdCause(String str) {
            causeString = str;
        }
    }

    /**
     * Position i holds the flag for cause code i+1, as '0' or '1'; the string has at least 40
     * positions.
     */
    public static class UnfulfilledBitmask {
        private final char[] mBitmask;

        /**
         * Returns null for null input instead of throwing in the constructor.
         */
        public static UnfulfilledBitmask createBitmask(String bitmask) {
            if (bitmask == null) {
                return null;
            }
            return new UnfulfilledBitmask(bitmask);
        }

        /**
         * 1-based cause codes, so code 28 sets position 27 and code 29 sets position 28.
         */
        public static final int CLIENT_TARGETING_FAILED_C28 = 28;
        public static final int PROVIDER_FAILED_C29 = 29;

        public UnfulfilledBitmask() {
            // Initialize bitmask with at least 40 bits.
            mBitmask = new char[40];

            // Populate bitmask with zeroes
            Arrays.fill(mBitmask, '0');
        }

        /**
         * The length is max(40, input length), so longer inputs are kept whole and shorter ones
         * are padded on the right with '0'. For example, "101" becomes "101" followed by 37 zeros.
         * The characters are copied without checking them.
         */
        public UnfulfilledBitmask(String bitmaskStr) {

            // Initialize bitmask
            // The mBitmask should contain at least 40 bits.
            // In case the bitmaskStr string has more than 40 bits, then use that length.
            mBitmask = new char[Math.max(40, bitmaskStr.length())];

            // Populate bitmask with zeroes
            Arrays.fill(mBitmask, '0');

            // Copy given string
            for (int i = 0; i < bitmaskStr.length(); i++) {
                mBitmask[i] = bitmaskStr.charAt(i);
            }
        }

        /**
         * Example: code 28 gives index 27, which is set to '1'. A code above the array length is
         * silently ignored. Codes must be 1 or more, because code 0 gives index -1 and the array
         * access throws.
         */
        public void addCauseCode(int code) {
            int index = code - 1; // keep code 1-based, bitmask is 0-based
            if (index < mBitmask.length) {
                mBitmask[index] = '1';
            }
        }

        public String getBitmask() {
            return new String(mBitmask);
        }
    }

    public enum FailedLoadLineItemCause {
        AdAbandoned("AD_ABANDONED"),
        LoadContentTimeout("LOAD_CONTENT_TIMEOUT"),
        InvalidLineItem("INVALID_LINE_ITEM"),
        ContentUnsupported("CONTENT_UNSUPPORTED"),
        InvalidContent("INVALID_CONTENT"),
        ProviderFailed("PROVIDER_FAILED"),
        LoadContentFailed("LOAD_CONTENT_FAILED");

        public final String causeString;
        FailedLoadLineItemCause(String str) {
            causeString = str;
        }
    }

    public enum FailedAdCause {
        AdAbandoned("AD_ABANDONED"),
        NoAd("NO_AD"),
        Unfulfilled("UNFULFILLED"),
        LoadFailed("LOAD_FAILED"),
        DisplayFailed("DISPLAY_FAILED"),
        MemoryThreshold("LOW_MEMORY"),
        InvalidURL("INVALID_URL");
        public final String causeString;
        FailedAdCause(String str) {
            causeString = str;
        }
    }

}
