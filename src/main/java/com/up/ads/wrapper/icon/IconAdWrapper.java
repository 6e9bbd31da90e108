/*
 * loadIconAd fetches and decodes the image on a worker thread, stores it in icon, and then reports
 * on the main thread. showIconAd wraps whatever icon holds in a new ImageView at that moment. The
 * two share only icon, so a show should follow a successful load. removeIconAd clears the
 * container.
 */
package com.up.ads.wrapper.icon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.up.ads.config2.CountryCodeUrls;
import com.up.ads.core.base.ReportManager;
import com.up.ads.core.constants.Charsets;
import com.up.ads.tool.LogHelper;
import com.up.ads.util.thread.AdsThreadHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * An icon ad. No ad network serves icons: the icon is the image that the ad server gives for the
 * app (UPAdsSdk.init's app id). Once loaded it is shown in the container given, turned by the
 * rotation given; the listener hears when it is on screen and when it is clicked.
 */
public class IconAdWrapper {
    private final Context context;
    /**
     * Volatile because the load writes it on a worker thread and showIconAd reads it on the
     * caller's thread. It is null until a load succeeds, and null again after a later load fails.
     */
    private volatile Bitmap icon;
    private UPIconAdListener iconListener;

    public IconAdWrapper(Context context) {
        this.context = context;
    }

    public void setUpIconAdListener(UPIconAdListener listener) {
        iconListener = listener;
    }

    /** Asks the ad server on a worker thread; the listener hears the result on the main thread. */
    public void loadIconAd() {
        AdsThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // A missing app id gives an empty app_id parameter and not the text null.
                    String appId = ReportManager.commonParams.get(Charsets.KEY_APP_ID);
                    HttpURLConnection connection = (HttpURLConnection) new URL(CountryCodeUrls.getIconAdUrl()
                            + "?app_id=" + URLEncoder.encode(appId == null ? "" : appId, Charsets.DEFAULT_CHARSET)).openConnection();
                    // Any status other than 200 leaves bitmap null, so the load fails.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        try (InputStream in = connection.getInputStream()) {
                            // decodeStream gives null for data it can't decode, which also counts
                            // as a failed load.
                            bitmap = BitmapFactory.decodeStream(in);
                        }
                    }
                } catch (Exception e) {
                    LogHelper.w("icon not loaded: " + e);
                }
                icon = bitmap;
                // A final copy for the main-thread task; iconListener itself is read only when
                // that task runs.
                final boolean loaded = bitmap != null;
                AdsThreadHelper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (iconListener != null) {
                            if (loaded) {
                                iconListener.onLoadSuccessed();
                            } else {
                                iconListener.onLoadFailed();
                            }
                        }
                    }
                });
            }
        });
    }

    /** Puts the icon in the container; displayed is heard once the container is on screen. */
    public void showIconAd(FrameLayout container, int rotationAngle) {
        ImageView view = new ImageView(context);
        view.setImageBitmap(icon);
        // In degrees, turned around the view's centre.
        view.setRotation(rotationAngle);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iconListener != null) {
                    iconListener.onClicked();
                }
            }
        });
        // Heard each time the view is attached, so a container that leaves the window and joins it
        // again reports displayed again.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (iconListener != null) {
                    iconListener.onDisplayed();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        // Each show adds another view that fills the container; earlier views stay until
        // removeIconAd.
        container.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void removeIconAd(FrameLayout container) {
        // Removes every child of the container, including views this class didn't add.
        container.removeAllViews();
    }
}
