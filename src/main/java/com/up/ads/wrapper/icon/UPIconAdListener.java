/*
 * IconAdWrapper reports load results on the main thread, and clicks and display from its view.
 */
package com.up.ads.wrapper.icon;

/**
 * What an icon ad does: loaded or not, displayed, clicked.
 */
public interface UPIconAdListener {
    void onLoadSuccessed();

    void onLoadFailed();

    void onClicked();

    void onDisplayed();
}
