/*
 * Encrypts and decrypts strings with a secret built from a key string, producing Base64 text on
 * encryption. Both directions take the key's bytes in the configured encoding, and any exception
 * or null argument yields null instead of an error. Encoding, algorithm name and Base64 flags are
 * mutable fields, so a round trip needs the same settings on both sides.
 */
package com.cyvenia.DentalRecord.database;

import android.annotation.SuppressLint;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCipher {

    private String encoding = "UTF8";
    private String algorithm = "DES";
    private int base64Flags = 0;

    public DesCipher() {
    }

    public String getEncoding() {
        return encoding;
    }

    @SuppressLint("TrulyRandom")
    public String encrypt(String key, String password) {
        String result = null;

        if (key == null || password == null) return null;

        try {
            // DESKeySpec uses the first 8 key bytes and throws when fewer are present, which
            // surfaces here as a null result.
            DESKeySpec keySpec = new DESKeySpec(key.getBytes(encoding));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algorithm);
            SecretKey secret = keyFactory.generateSecret(keySpec);

            byte[] cleartext = password.getBytes(encoding);

            // Giving only the algorithm name leaves the mode and padding to the provider's
            // defaults.
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.ENCRYPT_MODE, secret);

            byte[] encrypted = cipher.doFinal(cleartext);
            result = Base64.encodeToString(encrypted, base64Flags);
        } catch (Exception e) {
        }

        return result;
    }

    public void setBase64Flags(int base64Flags) {
        this.base64Flags = base64Flags;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public String decrypt(String key, String encryptedPwd) {
        String result = null;

        if (key == null || encryptedPwd == null) return null;

        try {
            // Decode base64 to get bytes
            byte[] dec = Base64.decode(encryptedPwd, base64Flags);

            // Decrypt
            DESKeySpec keySpec = new DESKeySpec(key.getBytes(encoding));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algorithm);
            SecretKey secret = keyFactory.generateSecret(keySpec);

            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.DECRYPT_MODE, secret);
            // A wrong key or altered input can throw here, and the method then returns null.
            byte[] decrypted = cipher.doFinal(dec);
            result = new String(decrypted);

        } catch (Exception e) {
        }

        return result;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public int getBase64Flags() {
        return base64Flags;
    }
}
