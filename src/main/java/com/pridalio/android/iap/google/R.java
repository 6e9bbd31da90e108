package com.pridalio.android.iap.google;

public final class R {
}
