/*
 * Stand-in for the CallManager platform's CCMEncryption (not Cisco's code). Reversible
 * encryption is AES (CBC, a random IV before the cipher text) under a key that this stand-in
 * holds, written as hex text; the hash is the lower-case hex SHA-256 of the UTF-8 text, the same
 * that the database computes with encode(sha256(convert_to(x, 'UTF8')), 'hex').
 */
package com.cisco.ccm.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CCMEncryption {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final SecretKeySpec KEY = new SecretKeySpec(
            "IMS stand-in key".getBytes(StandardCharsets.US_ASCII), "AES");

    /** @return the bytes of a hex string, null for null */
    public static byte[] hexToByte(String hex) {
        return (hex == null) ? null : HexFormat.of().parseHex(hex.trim());
    }

    /** @return the password encrypted, as hex text */
    public String encryptPasswordHex(String password) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, KEY, new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
        byte[] all = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
        System.arraycopy(encrypted, 0, all, IV_LENGTH, encrypted.length);
        return HexFormat.of().formatHex(all);
    }

    /** @return the password that encryptPasswordHex encrypted, from the bytes of its hex text */
    public String decryptPassword(byte[] encrypted) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, KEY, new IvParameterSpec(encrypted, 0, IV_LENGTH));
        byte[] plain = cipher.doFinal(encrypted, IV_LENGTH, encrypted.length - IV_LENGTH);
        return new String(plain, StandardCharsets.UTF_8);
    }

    /** @return the lower-case hex SHA-256 of the UTF-8 text */
    public String HashTextSHAString(String text) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        return HexFormat.of().formatHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
    }
}
