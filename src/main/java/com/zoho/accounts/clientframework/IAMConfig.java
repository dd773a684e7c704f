/*
 * Holds SDK-wide options in one instance created when the class loads. The option for using Chrome
 * as the default custom tab starts out false.
 */
package com.zoho.accounts.clientframework;

public class IAMConfig {

    private static final IAMConfig INSTANCE = new IAMConfig();

    private IAMConfig() {

    }

    static IAMConfig getInstance() {
        return INSTANCE;
    }



    private boolean chromeAsDefaultCustomTab = false;

    boolean getChromeAsDefaultCustomTab() {
        return chromeAsDefaultCustomTab;
    }

    public static class Builder {

        private static final Builder BUILDER = new Builder();


    }
}
