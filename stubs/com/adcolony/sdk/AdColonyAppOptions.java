// Stand-in for the AdColony SDK's app options (privacy settings; the stand-in keeps none).
package com.adcolony.sdk;

public class AdColonyAppOptions {
    /**
     * Nothing is stored, so no consent or user data reaches an ad request.
     */
    public void setUserMetadata(AdColonyUserMetadata metadata) {
    }

    public void setGDPRConsentString(String consent) {
    }

    public void setGDPRRequired(boolean required) {
    }
}
