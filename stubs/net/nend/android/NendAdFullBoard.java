// Stand-in for the nend SDK's full-board (interstitial) ad: shown, it shows and is dismissed.
package net.nend.android;

import android.app.Activity;

import com.up.stubs.AdNetworkStubs;

public class NendAdFullBoard {
    public interface FullBoardAdListener {
        void onClickAd(NendAdFullBoard ad);

        void onShowAd(NendAdFullBoard ad);

        void onDismissAd(NendAdFullBoard ad);
    }

    private FullBoardAdListener listener;

    NendAdFullBoard() {
    }

    public void setAdListener(FullBoardAdListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        // Reports the show, then the dismissal, on the main looper; unlike nend, no ad is
        // displayed.
        AdNetworkStubs.post(() -> {
            if (listener == null) return;
            listener.onShowAd(this);
            listener.onDismissAd(this);
        });
    }
}
