package com.appbox.retrofithttp;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * Installs the cookie store that the app's HTTP calls share.
 */
public class CookieUtils {

    public static synchronized void init() {
        // Installs only if no handler is set yet. The null store keeps cookies in memory, and
        // every cookie is accepted.
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        }
    }
}
