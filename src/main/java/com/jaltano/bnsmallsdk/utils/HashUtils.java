package com.jaltano.bnsmallsdk.utils;

import java.util.HashMap;

/**
 * Reads values of the game's parameter maps.
 */
public class HashUtils {

    /**
     * The value under key as text; "" when the map or the value is missing.
     */
    public static String getHashStrValue(HashMap<String, Object> map, String key) {
        if (map == null) {
            return "";
        }
        Object value = map.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
