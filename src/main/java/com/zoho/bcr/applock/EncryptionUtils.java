/*
 * Hashes app lock passwords with a salt and converts between bytes and single-line Base64.
 * getHashedPassword decodes the Base64 salt, appends the UTF-8 password bytes and returns the
 * Base64 SHA-512 digest. generateSalt supplies 32 random bytes from one shared SecureRandom.
 */
package com.zoho.bcr.applock;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;

public abstract class EncryptionUtils {
    private static SecureRandom random = new SecureRandom();

    /**
     * Example: a 32-byte salt and password "1234" give a 36-byte input, and the 64-byte digest
     * encodes to 88 Base64 characters. The same salt and password always give the same string.
     */
    public static String getHashedPassword(String password, String lockUserSalt) {
        try {
            byte[] passBytes = password.getBytes("UTF-8");
            ByteArrayOutputStream outputArray = new ByteArrayOutputStream();
            outputArray.write(fromBase64(lockUserSalt));
            outputArray.write(passBytes);
            byte[] finalByteArray = outputArray.toByteArray();
            MessageDigest digest = MessageDigest.getInstance("SHA-512");
            digest.reset();
            digest.update(finalByteArray);
            return toBase64(digest.digest());
        } catch (Throwable ex) {
            // rethrow never returns; the throw keyword only satisfies the compiler, and the
            // original exception, checked or not, is what propagates.
            throw rethrow(ex);
        }
    }

    public static String toBase64(byte[] decodedData) {
        return Base64.encodeToString(decodedData, Base64.NO_WRAP);
    }

    public static byte[] fromBase64(String encodedData) {
        return Base64.decode(encodedData, Base64.NO_WRAP);
    }

    public static byte[] generateSalt() {
        byte[] salt = new byte[32];
        random.nextBytes(salt);
        return salt;
    }

    // Rethrows any throwable unchanged, checked ones included
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
