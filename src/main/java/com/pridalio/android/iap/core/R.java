package com.pridalio.android.iap.core;

public final class R {
}
