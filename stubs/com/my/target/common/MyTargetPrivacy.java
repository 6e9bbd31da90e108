// Stand-in for the myTarget (VK) SDK's privacy settings (the stand-in keeps none).
package com.my.target.common;

public class MyTargetPrivacy {
    /**
     * Consent is ignored in this stub.
     */
    public static void setUserConsent(boolean consent) {
    }
}
