package com.zoho.bcr.helpers;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/**
 * Collects the database versions an upgrade passes through (addUpgrade) and hands out their SQL
 * statements in version order (availableUpdates), from the string arrays db_upgrade_&lt;version&gt;
 * of res/values/db_upgrades.xml. Handing them out clears the collected versions.
 */
public class UpgradeHelper {
    private static final TreeSet<Integer> versions = new TreeSet<>();

    public static synchronized void addUpgrade(int version) {
        versions.add(version);
    }

    public static synchronized List<String> availableUpdates(Resources resources) {
        List<String> statements = new ArrayList<>();
        for (int version : versions) {
            int id = resources.getIdentifier("db_upgrade_" + version, "array", "com.zoho.android.cardscanner");
            if (id != 0) {
                statements.addAll(Arrays.asList(resources.getStringArray(id)));
            }
        }
        versions.clear();
        return statements;
    }
}
