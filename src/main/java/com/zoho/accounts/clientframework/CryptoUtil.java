/*
 * Provides the SDK's cryptography. It creates an RSA key pair once and keeps both halves in stored
 * preferences, and it decrypts RSA data with the stored private key. It also encrypts text with
 * AES/CBC under a key supplied by native code and makes short random state strings. generateKeys
 * must run before decryptWithRSA, which reads the stored private key.
 */
package com.zoho.accounts.clientframework;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class CryptoUtil {


    /**
     * Cached key; while it is null, getCipherKey asks the native getkey on every call.
     */
    private static String cipherKey = null;
    static {
        // Runs on first use of the class, so the native getkey is bound before any call reaches
        // it.
        System.loadLibrary("native-clientportal-lib");
    }

    private static native String getkey();


    /**
     * Decodes the URL-safe Base64 PKCS#8 key saved by generateKeys, while the input data is plain
     * Base64; the decrypted bytes become a String in the platform default charset.
     */
    static String decryptWithRSA(Context context, String data) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{

        PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(PrefHelper.getFromStoredPref(context, "privatekey"), Base64.URL_SAFE | Base64.NO_WRAP)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", Security.getProvider("BC"));
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        byte[] decrypted = cipher.doFinal(Base64.decode(data, Base64.NO_WRAP));
        return new String(decrypted);
    }

    public static String encryptWithAES(String data, Context context) {
        try {
            SecretKeySpec key = new SecretKeySpec(getCipherKey().getBytes(), "AES");
            // The IV is the first 16 characters of the client ID, one AES block; a client ID
            // shorter than 16 characters throws here, and the method then returns null.
            IvParameterSpec iv = new IvParameterSpec(IAMClientSDKImpl.getInstance(context).getClientID().substring(0,16).getBytes());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.URL_SAFE | Base64.NO_WRAP);
        }catch (Exception e) {
            return null;
        }
    }


    /**
     * A new 2048-bit pair is made only when either stored key is missing, and then both stored
     * keys are replaced.
     */
    static void generateKeys(Context context) throws NoSuchAlgorithmException {
        String publicKey = PrefHelper.getFromStoredPref(context, "publickey");
        String privateKey = PrefHelper.getFromStoredPref(context, "privatekey");
        if(publicKey != null && privateKey != null) {
            return;
        }else{
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(2048);
            KeyPair pair = gen.generateKeyPair();
            publicKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.URL_SAFE | Base64.NO_WRAP);
            privateKey = Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.URL_SAFE | Base64.NO_WRAP);
            PrefHelper.setIntoStoredPref(context, "publickey", publicKey);
            PrefHelper.setIntoStoredPref(context, "privatekey", privateKey);
        }
    }

    static String getCipherKey() {
        if(cipherKey != null){
            return cipherKey;
        }else{
            return getkey();
        }
    }


    public static String getState(){
        String state = UUID.randomUUID().toString();
        // Example: the 36-character UUID encodes to 48 Base64 characters plus a trailing newline,
        // and only the first 20 characters are kept.
        String  encoded =   new String (Base64.encode(state.getBytes(), Base64.DEFAULT));
        return encoded.substring(0,20);
    }
}
