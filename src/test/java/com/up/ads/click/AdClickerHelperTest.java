package com.up.ads.click;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.up.ads.UPAdsSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdClickerHelperTest {
    @Test
    public void leavingTheAdForAnotherAppIsAClickClosingItIsNot() {
        UPAdsSdk.init(RuntimeEnvironment.getApplication(), "app", "key");
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        final List<Long> clicks = new ArrayList<>();
        AdClickerHelper.register(clicks::add);

        game.pause();
        ActivityController<Activity> ad = Robolectric.buildActivity(Activity.class).setup();
        game.stop();
        assertEquals(0, clicks.size());
        long before = System.currentTimeMillis();
        ad.pause().stop();
        assertEquals(1, clicks.size());
        assertTrue(clicks.get(0) >= before);

        ad.start().resume();
        ad.pause();
        game.start().resume();
        ad.stop().destroy();
        assertEquals(1, clicks.size());

        AdClickerHelper.unregister();
        game.pause().stop();
        assertEquals(1, clicks.size());
    }
}
