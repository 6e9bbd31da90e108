/*
 * Each call names a target object and a method, and passes one string.
 */
package com.up.ads.unity;

/**
 * How the bridges reach the game's scripts: one message, as Unity's UnitySendMessage takes it.
 */
public interface UnityCallback {
    void invokeUnitySendMessage(String target, String method, String payload);
}
