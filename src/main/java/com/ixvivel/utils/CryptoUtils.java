package com.ixvivel.utils;

/**
 * The kit hides some of its strings (keys, URLs, a column name) behind this call. This project
 * writes no decoder for them: decrypt decodes nothing and hands back the text it was given, so
 * every caller gets its seed string as written and url.properties holds plain URLs.
 */
public final class CryptoUtils {

    public static String decrypt(String key, String message) throws Exception {
        return message;
    }
}
