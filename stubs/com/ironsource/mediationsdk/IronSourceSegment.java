// Stand-in for the IronSource SDK's user segment.
package com.ironsource.mediationsdk;

public class IronSourceSegment {
    /**
     * The age is ignored in this stub.
     */
    public void setAge(int age) {
    }
}
