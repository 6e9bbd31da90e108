/*
 * Lists the three detail groups that can be sent. getName() returns the constant's name, which
 * serves both as the JSON key and for matching against excluded names.
 */
package com.pridalio.android.info;

/**
 * The groups of app details that {@link InfoSender} sends; the optional policies name them.
 */
public enum InfoField {
    APP_DETAIL,
    APP_INFO,
    APP_SETTINGS;

    /**
     * @return the name that policies and the sent details use for this group.
     */
    public String getName() {
        return name();
    }
}
