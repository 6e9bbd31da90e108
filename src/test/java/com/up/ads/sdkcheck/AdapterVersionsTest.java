/*
 * Checks the SDK's adapter lookup and its device helpers. Availability is asked by network name
 * for each network whose SDK classes are on the test classpath, and a version comes back either
 * read from that SDK or as "N/A". The device helpers convert dp to pixels for the configured
 * density, count whole months since a date, and tell the main thread from a worker.
 */
package com.up.ads.sdkcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.google.android.gms.ads.MobileAds;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.network.AdNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AdapterVersionsTest {
    @Test
    public void networksWithTheirSdkClassesAreAvailable() {
        for (AdNetwork network : new AdNetwork[]{AdNetwork.ADMOB, AdNetwork.ADMOB_NEW, AdNetwork.ADMOB_R, AdNetwork.ADCOLONY,
                AdNetwork.AMAZON, AdNetwork.APPLOVIN, AdNetwork.CHARTBOOST, AdNetwork.CHARTBOOST_N, AdNetwork.FACEBOOK,
                AdNetwork.FACEBOOK_R, AdNetwork.INNER, AdNetwork.IRONSOURCE, AdNetwork.IRONSOURCE_R, AdNetwork.MAIO,
                AdNetwork.NEND, AdNetwork.PLAYABLEADS, AdNetwork.PLAYABLEADS_INNER, AdNetwork.UNITY, AdNetwork.VUNGLE}) {
            assertTrue(network.getName(), AdapterVersions.isAdapterAvailable(network.getName()));
        }
        // A name that no network carries is not available.
        assertFalse(AdapterVersions.isAdapterAvailable("admob_r2"));
    }

    @Test
    public void versionsAreReadOrNotAvailable() {
        // A readable version is "ver. " followed by the SDK's own version string, so the expected
        // value is built from the SDK itself.
        assertEquals("ver. " + MobileAds.getVersionString(), AdapterVersions.getAdapterVersion(null, "admob_r"));
        assertEquals("ver. 3008.3", AdapterVersions.getAdapterVersion(null, "inner"));
        // A known network whose version is not read, and a name no network has, both give "N/A".
        assertEquals("N/A", AdapterVersions.getAdapterVersion(null, "nend"));
        assertEquals("N/A", AdapterVersions.getAdapterVersion(null, "unknown"));
        // with the bidding classes present the Facebook version gets the suffix, even when its field is not read
        assertTrue(AdapterVersions.getAdapterVersion(null, "facebook").matches("ver\\. .*-bid"));
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void deviceUtilsConvertDpAndCountMonths() throws Exception {
        UPAdsSdk.init(RuntimeEnvironment.getApplication(), "app", "key");
        // The hdpi qualifier gives a density of 1.5, so 3 dp is 4.5 px, and the expected 5 shows
        // that the half rounds up.
        assertEquals(5, DeviceUtils.dpToPx(3));
        Calendar birth = Calendar.getInstance();
        // A date 34 calendar months back counts as 34, while a null date counts as 0 and does not
        // throw.
        birth.add(Calendar.MONTH, -34);
        assertEquals(34, DeviceUtils.getMonthsSince(birth.getTime()));
        assertEquals(0, DeviceUtils.getMonthsSince(null));
        assertTrue(DeviceUtils.isMainThread());
        // The one-element array lets the worker's lambda hand back its result, and join() makes
        // that write visible here. It starts as true, so a worker that never wrote would fail the
        // check.
        final boolean[] onWorker = {true};
        Thread worker = new Thread(() -> onWorker[0] = DeviceUtils.isMainThread());
        worker.start();
        worker.join();
        assertFalse(onWorker[0]);
    }
}
