package stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.security.SecureRandom;

/**
 * Stand-in (README, "Stand-ins") for the native library native-clientportal-lib that the portal SDK's
 * CryptoUtil loads for its AES key (getkey()); the library is not in the tree. As a Robolectric shadow of
 * CryptoUtil (src/test/resources/robolectric.properties) it skips the library load and hands out a key made on
 * this device, which the stand-in sign-in server (AccountsServer) does not check.
 */
@Implements(className = "com.zoho.accounts.clientframework.CryptoUtil", isInAndroidSdk = false)
public class NativeClientPortalLib {
    private static String key;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static synchronized String getkey() {
        if (key == null) {
            StringBuilder made = new StringBuilder();
            SecureRandom random = new SecureRandom();
            for (int i = 0; i < 32; i++) {
                made.append(Character.forDigit(random.nextInt(16), 16));
            }
            key = made.toString();
        }
        return key;
    }
}
