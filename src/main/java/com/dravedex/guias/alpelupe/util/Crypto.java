package com.dravedex.guias.alpelupe.util;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES helper around a key kept in preferences. initKey must run before encrypt or decrypt, since
 * keyBytes starts out null.
 */
public class Crypto {
    public static String keySeed;
    private static byte[] keyBytes;


    private static void appendHex(StringBuffer sb, byte b) {
        sb.append("0123456789ABCDEF".charAt((b >> 4) & 0x0f)).append("0123456789ABCDEF".charAt(b & 0x0f));
    }


    /**
     * The stored format is Base64 of the ciphertext's hex text, so decoding runs Base64, then hex,
     * then AES.
     */
    public static String decrypt(String msgEncodedHex) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (msgEncodedHex == null) {
            return null;
        } else {
            // Retrieve binary bytes from string hex representation, and decrypt them
            byte[] msgEnc = hexToBytes(new String(Base64.decode(msgEncodedHex, Base64.DEFAULT)));
            byte[] msg = aesDecrypt(keyBytes, msgEnc);
            return new String(msg);
        }
    }


    /**
     * Decrypt a msg using AES. The result is a byte[] bytearray.
     *
     * @param key raw key bytes
     * @param msg encrypted msg
     * @return a byte[] with the original msg encoded
     */
    private static byte[] aesDecrypt(byte[] key, byte[] msg) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        // The plain "AES" transformation uses the provider's default mode and padding, so stored
        // data depends on that default staying the same.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, keySpec);
        return cipher.doFinal(msg);
    }


    public static String encrypt(String dataToEncrypt) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (dataToEncrypt == null) {
            return null;
        } else {
            // getBytes and new String use the platform charset on both sides.
            byte[] dataEnc = bytesToHex(aesEncrypt(keyBytes, dataToEncrypt.getBytes())).getBytes();
            return Base64.encodeToString(dataEnc, Base64.DEFAULT);
        }
    }


    /**
     * Encrypt a msg using AES. The result is a byte[] bytearray.
     *
     * @param key raw key bytes
     * @return a byte[] with the encrypted msg
     */
    private static byte[] aesEncrypt(byte[] key, byte[] data) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        return cipher.doFinal(data);
    }


    /**
     * Legacy key derivation from a seed through SHA1PRNG.
     */
    @Deprecated
    private static SecretKey deriveKeyFromSeed(byte[] seed) throws NoSuchAlgorithmException, NoSuchProviderException {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        SecureRandom sr;
        // Use Crypto provider or default, depending on API version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        } else {
            sr = SecureRandom.getInstance("SHA1PRNG");
        }
        sr.setSeed(seed);

        // Tries key sizes from 256 down to 128 bits and keeps the first one the platform accepts.
        try {
            kgen.init(256, sr);
        } catch (Exception e) {
            try {
                kgen.init(192, sr);
            } catch (Exception e1) {
                kgen.init(128, sr);
            }
        }

        return kgen.generateKey();
    }


    private static SecretKey generateRandomKey() throws NoSuchAlgorithmException {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        SecureRandom sr;
        sr = new SecureRandom();

        try {
            kgen.init(256, sr);
        } catch (Exception e) {
            try {
                kgen.init(192, sr);
            } catch (Exception e1) {
                kgen.init(128, sr);
            }
        }

        return kgen.generateKey();
    }


    public static synchronized void initKey(String seed) throws NoSuchAlgorithmException, NoSuchProviderException {
        SecretKey key;

        // The seeded key is only used below API 24, with a seed, and when preferences already exist.
        boolean useSeed = Build.VERSION.SDK_INT < Build.VERSION_CODES.N && !TextUtils.isEmpty(seed) && PreferenceUtils.getPreferences().getAll().size()>1;
        String keyEncoded = PreferenceUtils.getPlainString("key.base64", null);
        // Once stored, the key is reused forever; deleting "key.base64" makes every existing
        // encrypted value unreadable.
        if (TextUtils.isEmpty(keyEncoded)) {
            // No stored key yet: create one, seeded or random, and store it.
            key = useSeed ? deriveKeyFromSeed(seed.getBytes()) : generateRandomKey();
            keyBytes = key.getEncoded();
            keyEncoded = Base64.encodeToString(keyBytes, Base64.DEFAULT);
            PreferenceUtils.putString("key.base64", keyEncoded);
        } else {
            keyBytes = Base64.decode(keyEncoded, Base64.DEFAULT);
        }

        // Save used seed.
        keySeed = PreferenceUtils.getDecryptedString("key.seed", null);
        // The seed is stored encrypted with the key just loaded, so it must run after keyBytes is
        // set.
        if (TextUtils.isEmpty(keySeed)) {
            keySeed = useSeed ? seed : keyEncoded;
            PreferenceUtils.putEncryptedSeeded("key.seed", keySeed);
        }
    }


    /**
     * Expects an even-length hex string; a trailing odd character is ignored.
     */
    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = Integer.valueOf(hex.substring(2 * i, 2 * i + 2), 16).byteValue();
        }
        return bytes;
    }


    /**
     * Transform a byte[] array to string hex representation
     */
    private static String bytesToHex(byte[] bytes) {
        // null gives "", which then encrypts as an empty stored value.
        if (bytes != null) {
            StringBuffer sb = new StringBuffer(bytes.length * 2);
            for (byte b : bytes) appendHex(sb, b);
            return sb.toString();
        } else {
            return "";
        }
    }

}
