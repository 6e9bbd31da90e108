// Stand-in for the Amazon Mobile Ads SDK's ad, as its listener receives it.
package com.amazon.device.ads;

public interface Ad {
}
