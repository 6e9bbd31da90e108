// Stand-in for Facebook Audience Network's load error (the stand-in's only one: no fill).
package com.facebook.ads;

public class AdError {
    public int getErrorCode() {
        // Always 3 here, while the real no-fill error carries code 1001.
        return 3;
    }

    public String getErrorMessage() {
        return "no fill";
    }
}
