/*
 * Encrypts and decrypts strings with an AES-GCM key kept in the Android Keystore under a fixed
 * alias. getInstance lazily builds the singleton, whose constructor creates that key if absent
 * and, once, stores a random 12-byte value in SharedPreferences under PUBLIC_IV. encrypt puts a
 * fresh random IV in front of the ciphertext and Base64-encodes both together. decrypt first reads
 * that layout and, if authentication fails, treats the whole value as ciphertext under the stored
 * preference IV. encrypt and decrypt rely on the key that getInstance creates.
 */
package com.zoho.bcr.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class KeyHelper {

    private static KeyHelper keyHelper = null;
    private static final String KEYSTORE_ALIAS = "KEY";
    /**
     * Twelve bytes is the IV length both for the prefix in encrypted values and for the value
     * saved in preferences.
     */
    private static final int GCM_IV_LENGTH = 12;

    private KeyHelper(Context context) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException {

        generateEncryptKey(context);
        generateRandomIV(context);

    }


    private void generateEncryptKey(Context context) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException {

        KeyStore keyStore;
        keyStore = KeyStore.getInstance("AndroidKeyStore");

        // A Keystore must be loaded before use; the Android Keystore takes no stream or password.
        keyStore.load(null);

        String alias = KEYSTORE_ALIAS;
        // The key is generated only when the alias is absent, so every later instance reuses the
        // same key and earlier ciphertexts stay readable.
        if (!keyStore.containsAlias(alias)) {
            KeyGenerator keyGenerator;
            keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");

            keyGenerator.init(new
                    KeyGenParameterSpec.Builder(alias,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setRandomizedEncryptionRequired(false)
                    .build());

            keyGenerator.generateKey();
        }
    }


    private Key getAESKeyFromKS() throws IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // Before the keystore can be accessed, it must be loaded.
        keyStore.load(null);
        String alias = KEYSTORE_ALIAS;

        // getKey returns null when the alias is missing, and cipher.init then fails in the caller.
        return (SecretKey) keyStore.getKey(alias, null);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static KeyHelper getInstance(Context context) {
        // If construction throws, the exception is printed and null is returned. keyHelper stays
        // null, so the next call retries.
        if (keyHelper == null) {
            try {
                keyHelper = new KeyHelper(context);
            } catch (NoSuchProviderException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | KeyStoreException | CertificateException | IOException e) {
                e.printStackTrace();
            }
        }
        return keyHelper;
    }

    public String decrypt(Context context, String encodedValue) throws NoSuchAlgorithmException, NoSuchPaddingException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, UnsupportedEncodingException {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("SAVED_TO_SHARED", Context.MODE_PRIVATE);

        // get iv from sharedPreferences
        String ivString = mySharedPreferences.getString("PUBLIC_IV", null);

        // Get Cipher Instance
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // Initialize Cipher for DECRYPT_MODE

        try {
            byte[] decodedBytes = Base64.decode(encodedValue.getBytes("UTF-8"), Base64.DEFAULT);
            Key key = getAESKeyFromKS();

            // values are stored as IV followed by the ciphertext
            if (decodedBytes.length > GCM_IV_LENGTH) {
                try {
                    // The 128-bit tag length must match encrypt; the IV is read from bytes 0 to 11
                    // and the ciphertext starts at byte 12.
                    cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, decodedBytes, 0, GCM_IV_LENGTH));
                    byte[] decodedData = cipher.doFinal(decodedBytes, GCM_IV_LENGTH, decodedBytes.length - GCM_IV_LENGTH);
                    // The platform default charset on Android is UTF-8, matching the encoding
                    // encrypt uses.
                    return new String(decodedData);
                } catch (GeneralSecurityException ignored) {
                    // older values were encrypted with the IV kept in sharedPreferences
                }
            }

            // Fallback for values without an IV prefix: all decoded bytes are ciphertext and the
            // IV comes from the PUBLIC_IV preference. If that preference is missing, the failure
            // lands in the catch below.
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, Base64.decode(ivString, Base64.DEFAULT)));
            byte[] decodedData = cipher.doFinal(decodedBytes);
            return new String(decodedData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure in either path yields the empty string, the same result as decrypting an
        // encrypted empty string.
        return new String("");
    }


    public String encrypt(Context context, String dataToBeEncrypted) throws UnsupportedEncodingException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, NoSuchProviderException {

        // generate a fresh iv for this value
        byte[] iv = new byte[GCM_IV_LENGTH];
        // A fresh IV for every call means encrypting the same text twice gives different output.
        new SecureRandom().nextBytes(iv);
        // GetCipher Instance
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // Initialize Cipher for ENCRYPT_MODE
        try {
            // If init fails, for example because the key is missing, the exception is only
            // printed. doFinal on the uninitialized cipher then throws IllegalStateException.
            cipher.init(Cipher.ENCRYPT_MODE, getAESKeyFromKS(), new GCMParameterSpec(128, iv));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Encrypt the Text
        byte[] encryptedBytes = cipher.doFinal(dataToBeEncrypted.getBytes("UTF-8"));
        // Example: "hi" is 2 bytes of ciphertext plus a 16-byte tag, 18 bytes in total. With the
        // 12-byte IV in front that makes 30 bytes, which Base64.DEFAULT turns into 40 characters
        // and a trailing newline.
        byte[] output = new byte[iv.length + encryptedBytes.length];
        System.arraycopy(iv, 0, output, 0, iv.length);
        System.arraycopy(encryptedBytes, 0, output, iv.length, encryptedBytes.length);
        return Base64.encodeToString(output, Base64.DEFAULT);

    }

    public void generateRandomIV(Context context) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("SAVED_TO_SHARED", Context.MODE_PRIVATE);
        String iv = mySharedPreferences.getString("PUBLIC_IV", null);
        // Written only when absent, so the value stays fixed per install. apply saves
        // asynchronously.
        if (iv == null) {
            byte[] seed = new SecureRandom().generateSeed(12);
            String salt = Base64.encodeToString(seed, Base64.DEFAULT);

            SharedPreferences.Editor myEditor = mySharedPreferences.edit();
            myEditor.putString("PUBLIC_IV", salt);
            myEditor.apply();

        }
    }


}
