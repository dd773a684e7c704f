package com.zoho.accounts.zohoaccounts;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The sign-in SDK's encryption: the device's RSA key pair (public key sent as ss_id, so the server can
 * encrypt what it hands back; the state of a sign-in encrypted and decrypted with it) and AES-GCM for the
 * app-verification and MDM payloads, keyed by a salt (the MDM org salt, or the app's client id).
 */
class CryptoUtil {
    private static final int IV_LENGTH = 12;

    static void generateKeys(Context context) throws Exception {
        if (PreferenceHelper.getFromEncryptedPrefAndSharedPref(context, "publickey") != null
                && PreferenceHelper.getFromEncryptedPrefAndSharedPref(context, "privatekey") != null) {
            return;
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        PreferenceHelper.setIntoEncryptedPrefOrSharedPref(context, "publickey",
                Base64.encodeToString(pair.getPublic().getEncoded(), Base64.URL_SAFE | Base64.NO_WRAP));
        PreferenceHelper.setIntoEncryptedPrefOrSharedPref(context, "privatekey",
                Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.URL_SAFE | Base64.NO_WRAP));
    }

    static String encryptWithRSA(Context context, String data) throws Exception {
        byte[] publicKey = Base64.decode(PreferenceHelper.getFromEncryptedPrefAndSharedPref(context, "publickey"), Base64.URL_SAFE | Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey)));
        return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    static String decryptWithRSA(Context context, String data) throws Exception {
        byte[] privateKey = Base64.decode(PreferenceHelper.getFromEncryptedPrefAndSharedPref(context, "privatekey"), Base64.URL_SAFE | Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(privateKey)));
        return new String(cipher.doFinal(Base64.decode(data, Base64.URL_SAFE | Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    /** The app-verification payload, keyed by the app's client id. */
    static String cipherGCMEncryption(byte[] data) throws Exception {
        return cipherGCMEncryption(IAMConfig.getInstance().getCid(), data);
    }

    /** AES-GCM with a key made from the salt; the result is the IV followed by the cipher text, in Base64. */
    static String cipherGCMEncryption(String salt, byte[] data) throws Exception {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(salt.getBytes(StandardCharsets.UTF_8));
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        byte[] encrypted = cipher.doFinal(data);
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return Base64.encodeToString(out, Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
