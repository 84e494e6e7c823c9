/*
 * Derives PBKDF2 (HMAC-SHA1) hashes and writes the iteration count, salt and hash as colon-joined
 * hex. createSaltedHash always uses the class's fixed salt, 1000 iterations and 24 bytes, so one
 * password always yields the same string. validatePassword instead reads the count and salt from
 * the stored string, derives a hash of the stored length, and compares.
 */
package com.seldazo.common.util.security;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * PBKDF2 password hashes in the form "iterations:salt:hash" (hex). The hash that the login sends is
 * made with the client's fixed salt, so that the server can compare it with the hash it holds.
 */
public class PasswordHasher {

    private static final String ALGORITHM = "PBKDF2WithHmacSHA1";
    private static final int ITERATIONS = 1000;
    private static final int HASH_BYTES = 24;
    private static final byte[] SALT = fromHex("5e1da20fa57ca7c1d0a5e1da20fa57ca");

    private PasswordHasher() {
    }

    public static String createSaltedHash(String password) throws NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] hash = pbkdf2(password.toCharArray(), SALT, ITERATIONS, HASH_BYTES);
        return ITERATIONS + ":" + toHex(SALT) + ":" + toHex(hash);
    }

    /** True when the plain password gives the stored "iterations:salt:hash". */
    public static boolean validatePassword(String plainPassword, String storedHash)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        // A stored value without exactly three colon-separated parts is rejected. A non-numeric
        // count or bad hex throws NumberFormatException instead.
        String[] parts = storedHash.trim().split(":");
        if (parts.length != 3) {
            return false;
        }
        int iterations = Integer.parseInt(parts[0]);
        byte[] salt = fromHex(parts[1]);
        byte[] hash = fromHex(parts[2]);
        byte[] test = pbkdf2(plainPassword.toCharArray(), salt, iterations, hash.length);
        // Starts non-zero when the lengths differ, then ORs in each byte difference with no early
        // exit, so every byte pair is visited.
        int diff = hash.length ^ test.length;
        for (int i = 0; i < hash.length && i < test.length; i++) {
            diff |= hash[i] ^ test[i];
        }
        return diff == 0;
    }

    private static byte[] pbkdf2(char[] password, byte[] salt, int iterations, int bytes)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        // PBEKeySpec takes the key length in bits, hence bytes times 8.
        PBEKeySpec spec = new PBEKeySpec(password, salt, iterations, bytes * 8);
        return SecretKeyFactory.getInstance(ALGORITHM).generateSecret(spec).getEncoded();
    }

    /**
     * Reads two hex digits per byte; an odd trailing digit is ignored.
     */
    private static byte[] fromHex(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
