/*
 * Seeds the city-to-country table from the bundled CityVsCountry.json asset, one entity per JSON
 * row, then reads every row back through the DAO. It checks that the row count matches the JSON
 * and that the normalized city "munchen" maps to Germany. Each step reaches the database through
 * CC_DB.Companion.invoke(app), so the inserts and the reads use the same application context.
 */
package com.zoho.bcr.city_country;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a bare application, so that only the part under test starts (BCRApplication starts them all)
public class CityVsCountryTest {

    /** Seeded from the asset as the first screen does (InitActivity.insertData), then read as the edit screen does. */
    @Test
    public void cityIsLookedUpInTheSeededTable() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String json;
        // The try-with-resources closes the asset stream after readAllBytes has taken the whole
        // file, and decoding it as UTF-8 keeps non-ASCII city names intact.
        try (InputStream in = app.getAssets().open("CityVsCountry.json")) {
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The asset must be one top-level array of objects, each with City, Country and
        // normalizedCity keys. getString throws on a missing key, which fails the test.
        JSONArray rows = new JSONArray(json);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            CityVsCountry entity = new CityVsCountry();
            entity.setCity(row.getString("City"));
            entity.setCountry(row.getString("Country"));
            entity.setNormalizedCity(row.getString("normalizedCity"));
            CC_DB.Companion.invoke(app).cityCountryDao().insert(entity);
        }

        String country = null;
        for (CityVsCountry cc : CC_DB.Companion.invoke(app).cityCountryDao().getAllCityVsCountry()) {
            // The match is on the normalized spelling, not the displayed City, and if several rows
            // share it, the last one read wins.
            if (cc.getNormalizedCity().equals("munchen")) country = cc.getCountry();
        }
        // Equal counts show that no JSON row was dropped or merged on insert.
        assertEquals(rows.length(), CC_DB.Companion.invoke(app).cityCountryDao().getAllCityVsCountry().size());
        assertEquals("Germany", country);
    }
}
