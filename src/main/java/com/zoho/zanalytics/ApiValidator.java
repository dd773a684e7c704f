package com.zoho.zanalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

enum ApiValidator {
    INSTANCE;

    /**
     * Each pattern is compiled once, when the enum first loads. An invalid regex would fail class
     * initialization.
     */
    ApiValidator() {
        // custom property pattern
        Pattern.compile("[A-z0-9_~`#%&amp;^*(){}\\[\\]+|=\\-.$@?,:'/!\\P{InBasicLatin}\\s]+");
        // issue pattern
        Pattern.compile("[012]");
        // connected pattern
        Pattern.compile("[12]");
        // battery status pattern
        Pattern.compile("-?[-1]|0|1|2");
        // data center pattern
        Pattern.compile("EU|CN|US|IN");

        new ArrayList<>(Arrays.asList("true", "false"));
    }
}
