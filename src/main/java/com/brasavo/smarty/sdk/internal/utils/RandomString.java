/*
 * Each nextString() call builds a new string of the fixed length, drawing every character
 * independently from 62 symbols with SecureRandom.
 */
package com.brasavo.smarty.sdk.internal.utils;

import java.security.SecureRandom;

/**
 * Random strings of letters and digits, used as generated passwords.
 */
public class RandomString {
    private static final String SYMBOLS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final SecureRandom random = new SecureRandom();
    private final int length;

    public RandomString(int length) {
        this.length = length;
    }

    public String nextString() {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // nextInt(62) yields 0..61, so every index into SYMBOLS is valid; a length of 0 gives
            // an empty string.
            chars[i] = SYMBOLS.charAt(random.nextInt(SYMBOLS.length()));
        }
        return new String(chars);
    }
}
