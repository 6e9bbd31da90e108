// Stand-in for the IronSource SDK's error (the stand-in's only one: no fill).
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    public String getErrorMessage() {
        return "no fill";
    }
}
