package com.meldelix.sdk.mobileads.gamintegration;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts between bid keywords ("k1:v1,k2:v2") and GAM custom targeting.
 */
public final class GAMUtils {
    private GAMUtils() {
    }

    /**
     * Splits each keyword at its first ':'. A keyword without a name before the ':' is dropped, and
     * a later keyword of the same name wins.
     */
    public static Map<String, String> convertGAMKeywordsToMap(String keywords) {
        Map<String, String> map = new HashMap<String, String>();
        if (TextUtils.isEmpty(keywords)) {
            return map;
        }
        for (String keyword : keywords.split(",")) {
            int separator = keyword.indexOf(':');
            if (separator > 0) {
                map.put(keyword.substring(0, separator).trim(), keyword.substring(separator + 1).trim());
            }
        }
        return map;
    }

    public static String joinKeywords(List<String> keywords) {
        return TextUtils.join(",", keywords);
    }
}
