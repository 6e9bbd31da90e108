// Stand-in for the AdColony SDK's user metadata.
package com.adcolony.sdk;

public class AdColonyUserMetadata {
    /**
     * The age is dropped.
     */
    public void setUserAge(int age) {
    }
}
