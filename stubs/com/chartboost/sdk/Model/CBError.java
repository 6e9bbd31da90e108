// Stand-in for the Chartboost SDK's errors (the stand-in's only one: no fill).
package com.chartboost.sdk.Model;

public class CBError {
    public enum CBImpressionError {
        NO_FILL
    }
}
