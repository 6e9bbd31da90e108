/*
 * Checks how the SDK behaves when its static state has never been initialised.
 */
package com.pridalio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

/**
 * The SDK before {@link ToastSdk#initialize}. A plain JUnit test on purpose: it runs outside the
 * Robolectric sandbox, whose SDK statics other tests have already initialised.
 */
public class ToastSdkBeforeInitTest {

    @Test
    public void contextAndUserIdChangeNeedInitialize() {
        // With no context set, getApplicationContext throws instead of returning null, so callers
        // cannot go on without one.
        assertThrows(IllegalStateException.class, ToastSdk::getApplicationContext);
        // The id is kept, but the change cannot be broadcast without the context.
        assertThrows(IllegalStateException.class, () -> ToastSdk.setUserId("early"));
        assertEquals("early", ToastSdk.getUserId());
    }
}
