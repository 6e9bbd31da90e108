/*
 * Reports a fixed build flavour: baseFlavorIsForeign() always returns true.
 */
package com.up.ads;

/**
 * The ad SDK's build flavour.
 */
public class UpBaseSdk {
    /**
     * @return true: this is the foreign (Google Play) flavour, whose ad-server calls carry the
     * advertising id and wait up to 2 s for it
     */
    public static boolean baseFlavorIsForeign() {
        return true;
    }
}
