// Stand-in for the AdColony SDK's ad options (dialogs; the stand-in shows none).
package com.adcolony.sdk;

public class AdColonyAdOptions {
    /**
     * The flag is ignored, so no dialog is ever shown.
     */
    public AdColonyAdOptions enableConfirmationDialog(boolean enable) {
        return this;
    }

    public AdColonyAdOptions enableResultsDialog(boolean enable) {
        return this;
    }
}
