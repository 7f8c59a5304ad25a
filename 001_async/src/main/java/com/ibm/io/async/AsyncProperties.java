/*
 * Reads settings from system properties and messages from a resource bundle.
 */
package com.ibm.io.async;

import java.util.ResourceBundle;

/**
 * Settings come from Java system properties (-Dkey=value); messages from the AsyncMessages
 * resource.
 */
final class AsyncProperties {

    static String getString(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }

    static int getInt(String key, int defaultValue) {
        // An unset or non-numeric property gives the default.
        return Integer.getInteger(key, defaultValue).intValue();
    }

    static String getMessage(String key) {
        // A missing bundle or key throws MissingResourceException.
        return ResourceBundle.getBundle("com.ibm.io.async.AsyncMessages").getString(key);
    }
}
