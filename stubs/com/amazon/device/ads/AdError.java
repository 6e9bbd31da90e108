// Stand-in for the Amazon Mobile Ads SDK's load error (the stand-in's only one: no fill).
package com.amazon.device.ads;

public class AdError {
    /**
     * The same code and message for every failure.
     */
    public int getCode() {
        return 3;
    }

    public String getMessage() {
        return "no fill";
    }
}
