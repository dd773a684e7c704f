/*
 * Produces random identifier strings from random UUIDs.
 */
package com.zoho.bcr.util;

import java.util.UUID;

public abstract class RandomUtil {

    public static String randomstring(){
        return UUID.randomUUID().toString();
    }
}
