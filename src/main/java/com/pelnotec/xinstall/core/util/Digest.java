/*
 * Hashes UTF-8 text with MD5 or SHA-256 and returns the digest as lowercase hex through the shared
 * hex helper.
 */
package com.pelnotec.xinstall.core.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要计算
 */
public final class Digest {

    /**
     * 小写十六进制的 MD5
     */
    public static String hash(String text) throws NoSuchAlgorithmException {
        return hex("MD5", text);
    }

    /**
     * 小写十六进制的 SHA-256
     */
    public static String digest(String text) throws NoSuchAlgorithmException {
        return hex("SHA-256", text);
    }

    private static String hex(String algorithm, String text) throws NoSuchAlgorithmException {
        byte[] bytes = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // %02x prints each byte unsigned in two digits, so -1 gives "ff" and 10 gives "0a";
            // MD5 yields 32 characters, SHA-256 64.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
