/*
 * Opens a URL in a Custom Tab from an installed browser, falling back to WebViewActivity. The
 * constructor binds to the chosen browser's Custom Tabs service. Once connected it hands the
 * client to ServiceCallback, where ChromeTabActivity launches the tab, then warms up the browser,
 * preloads the URL and unbinds. Browser choice scans browsers that handle an https view intent and
 * expose a Custom Tabs service, preferring Chrome or the default browser according to IAMConfig.
 * If no browser fits or binding fails, the host activity is finished and the WebView opens
 * instead.
 */
package com.zoho.accounts.clientframework;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

class ChromeTabUtil {

    private CustomTabsClient tabClient;
    private Context context;
    private int color;
    private String url;
    private CustomTabsServiceConnection connection;
    private ServiceCallback callback;
    private CustomTabsSession session;
    private String browserPackageName;

    /**
     * Creates one session per client and reuses it. With no client it resets the session and
     * returns null, and the Custom Tabs builder accepts a null session.
     */
    private CustomTabsSession getSession() {
        if (tabClient == null)
            session = null;
        else if (session == null) {
            session = tabClient.newSession(new CustomTabsCallback() {
                @Override
                public void onNavigationEvent(int navigationEvent, Bundle extras) {
                }
            });
        }
        return session;
    }

    //Assuming tabClient is not null, based on those it will return session object
    private CustomTabsIntent buildCustomTabsIntent() {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(getSession());
        builder.setShowTitle(true);
        builder.setToolbarColor(color);
        return builder.build();
    }

    ChromeTabUtil(Context context, String url, int color, ServiceCallback callback) {
        this.context = context;
        this.url = url;

        // -1 means no colour was passed, so the app theme's colorPrimary is used instead.
        if (color != -1)
            this.color = color;
        else
            this.color = ContextCompat.getColor(context, Util.getColorID("colorPrimary", context));

        this.callback = callback;
        bind();
    }

    void bind() {
        if (tabClient == null) {
            this.connection = new CustomTabsServiceConnection() {

                @Override
                public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                    // unBind clears the callback, so a reconnect after unbinding does nothing.
                    if (callback != null) {
                        tabClient = client;
                        // The callback launches the tab first, which creates the session that
                        // warmup and mayLaunchUrl below then reuse; the service is unbound
                        // straight after, clearing client and session.
                        callback.connected(client);
                        client.warmup(0);
                        CustomTabsSession customTabsSession = getSession();
                        if (customTabsSession != null) {
                            customTabsSession.mayLaunchUrl(Uri.parse(url), null, null);
                        }
                        unBind();
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    tabClient = null;
                    context = null;
                    if (callback != null) callback.disconnected();
                }
            };

            ArrayList<CustomTabBrowser> browsers = getCustomTabsPackages(context);
            browserPackageName = getBrowserName(browsers);
            try {
                // No browser with a Custom Tabs service, or a failed bind: the hosting
                // ChromeTabActivity is marked as not closed by the user, so its onDestroy reports
                // no cancel. It is then finished and replaced by the WebView, which is started
                // from the application context because the activity is finishing.
                if (browserPackageName == null || !CustomTabsClient.bindCustomTabsService(context, browserPackageName, connection)) {
                    unBind();
                    connection = null;
                    if (context instanceof Activity) {
                        ((ChromeTabActivity) context).setUserClosing();
                        ((Activity) context).finish();
                    }
                    launchWebView(context.getApplicationContext(), url);
                    context = null;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because callers pass the application context, which is not
     * an Activity.
     */
    private void launchWebView(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("com.zoho.accounts.url", url);
        context.startActivity(intent);
    }

    void launchChromeTab() {
        boolean forceWebView = IAMClientConfig.Companion.getNewInstance().getForceWebView();
        launchChromeTab(forceWebView);
    }

    /**
     * forceWebView skips the Custom Tab entirely; if no activity can handle the Custom Tabs
     * intent, the WebView is used as well.
     */
    void launchChromeTab(boolean forceWebView) {
        try {
            if (!forceWebView) {
                CustomTabsIntent customTabsIntent = buildCustomTabsIntent();
                customTabsIntent.intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                customTabsIntent.launchUrl(context, Uri.parse(url));
            } else {
                launchWebView(context.getApplicationContext(), url);
            }
        } catch (ActivityNotFoundException e) {
            launchWebView(context.getApplicationContext(), url);
        }
    }

    /**
     * Returns at once when there is no connection, so repeated calls do nothing. Unbind errors,
     * such as an already unbound service, are ignored before all client references are dropped.
     */
    void unBind() {
        if (connection == null) return;
        try {
            context.unbindService(connection);
        } catch (Exception e) {
        }
        clearReferences();
    }

    private void clearReferences() {
        tabClient = null;
        session = null;
        connection = null;
        callback = null;
    }

    interface ServiceCallback {
        void connected(CustomTabsClient customTabsClient);

        void disconnected();
    }

    /**
     * Returns null for an empty list, which makes bind fall back to the WebView.
     */
    private String getBrowserName(List<CustomTabBrowser> browsers) {
        String resultString = null;
        if (!browsers.isEmpty()) {
            resultString = getOtherBrowser(browsers);
        }
        return resultString;
    }

    /**
     * Lists packages whose activity handles a plain https view intent and which also export a
     * Custom Tabs service. The package matching the system's default handler for that intent is
     * flagged as default, and a null context yields an empty list.
     */
    private static ArrayList<CustomTabBrowser> getCustomTabsPackages(Context context) {
        ArrayList<CustomTabBrowser> packages = new ArrayList<>();
        if (context != null) {
            PackageManager pm = context.getPackageManager();

            Intent activityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.sample.example"));
            List<ResolveInfo> allInstalledBrowsers = pm.queryIntentActivities(activityIntent, PackageManager.MATCH_ALL);
            ResolveInfo defaultBrowser = pm.resolveActivity(activityIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (allInstalledBrowsers != null && allInstalledBrowsers.size() > 0) {
                for (ResolveInfo info : allInstalledBrowsers) {
                    Intent intent = new Intent();
                    intent.setAction(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
                    intent.setPackage(info.activityInfo.packageName);

                    ResolveInfo serviceInfo = pm.resolveService(intent, 0);
                    if (serviceInfo != null) {
                        String defaultBrowserPackage = (defaultBrowser != null && defaultBrowser.activityInfo != null) ? defaultBrowser.activityInfo.packageName : null;

                        if (defaultBrowserPackage != null && defaultBrowserPackage.equals(info.activityInfo.packageName)) {
                            CustomTabBrowser customTabBrowser = new CustomTabBrowser(info.activityInfo.packageName, true);
                            packages.add(customTabBrowser);
                        } else {
                            CustomTabBrowser customTabBrowser = new CustomTabBrowser(info.activityInfo.packageName);
                            packages.add(customTabBrowser);
                        }
                    }
                }
            }
        }
        return packages;
    }

    /**
     * Picks Chrome first when IAMConfig prefers it, otherwise the default browser, then the first
     * listed one. For example, with Chrome and a different default browser installed, the
     * preference flag returns Chrome, and without it the default browser is returned.
     */
    private String getOtherBrowser(List<CustomTabBrowser> browsers) {
        String chromePackageName = null;
        String defaultBrowserPackageName = null;
        for (CustomTabBrowser browser : browsers) {
            if ("com.android.chrome".equals(browser.getPackageName()))
                chromePackageName = browser.getPackageName();
            if (browser.isDefault())
                defaultBrowserPackageName = browser.getPackageName();
        }

        if (IAMConfig.getInstance().getChromeAsDefaultCustomTab()) {
            if (chromePackageName != null) {
                return chromePackageName;
            } else if (defaultBrowserPackageName != null) {
                return defaultBrowserPackageName;
            } else {
                return browsers.get(0).getPackageName();
            }
        } else {
            if (defaultBrowserPackageName != null) {
                return defaultBrowserPackageName;
            } else {
                return browsers.get(0).getPackageName();
            }
        }
    }
}
