/*
 * No placement is passed, since the rewarded mediation covers every reward placement.
 */
package com.up.ads.wrapper.video;

/**
 * The result of one rewarded-video load.
 */
public interface UPRewardVideoLoadCallback {
    void onLoadFailed();

    void onLoadSuccessed();
}
