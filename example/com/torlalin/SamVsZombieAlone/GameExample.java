package com.torlalin.SamVsZombieAlone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.pridalio.android.ToastSdk;
import com.pridalio.android.iap.IapJobsTest;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchaseFlowParams;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.iap.ToastIap;
import com.pridalio.android.iap.ToastIapConfiguration;
import com.pridalio.android.iap.onestore.ToastIapOneStoreTest;
import com.pridalio.android.iap.onestore.client.ProxyLoginActivity;
import com.pridalio.android.iap.onestore.client.ProxyPurchaseActivity;
import com.pridalio.stubs.InfoServer;
import com.pridalio.stubs.LaunchingServer;
import com.pridalio.stubs.MobillServer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start: Robolectric is the Android host, and this class does the game scripts' part. It
 * starts the Unity activity, then calls each part's public entry points as the game would and
 * prints what comes back. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void play() throws Exception {
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        System.out.println("Game started: " + activity.getPackageName());

        // Core SDK: initialise with the game's activity, set the player's id and the optional
        // policies (APP_SETTINGS left out); the daily app details go to the info stand-in.
        LaunchingServer.start();
        InfoServer.start();
        ToastSdk.initialize(activity);
        ToastSdk.setUserId("player-1");
        ToastSdk.setOptionalPolicies(Arrays.asList("APP_DETAIL", "APP_INFO"));
        System.out.println("ToastSdk " + ToastSdk.getSdkVersion() + " user id: " + ToastSdk.getUserId());
        for (long end = System.currentTimeMillis() + 10000; InfoServer.received().isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        System.out.println("Info server received: " + InfoServer.received());

        // In-app purchase with Google Play (store code GG), on the UI thread: the product list from
        // the Mobill stand-in with the Play stand-in's prices, then a purchase that the Play
        // stand-in leaves unpaid.
        MobillServer.start();
        final List<Object> answers = new ArrayList<>();
        ToastIap.registerPurchasesUpdatedListener(results -> {
            System.out.println("Purchase results: " + results);
            answers.add(results);
        });
        ToastIap.initialize(ToastIapConfiguration.newBuilder(activity).setAppKey("sample-app-key").setStoreCode("GG").build());
        IapService.ProductDetailsResponseListener products = (result, details, invalidProducts) -> {
            System.out.println("Product details: " + result.getMessage());
            for (IapProductDetails product : details != null ? details : new ArrayList<IapProductDetails>()) {
                System.out.println("  " + product.getProductId() + " " + product.getProductTitle() + " " + product.getLocalizedPrice());
            }
            for (IapProduct product : invalidProducts != null ? invalidProducts : new ArrayList<IapProduct>()) {
                System.out.println("  " + product.getProductId() + ": not sold on the store");
            }
            answers.add(result);
        };
        ToastIap.queryProductDetails(activity, products);
        waitForAnswers(answers, 1);
        ToastIap.launchPurchaseFlow(activity, IapPurchaseFlowParams.newBuilder().setProductId("gem_pack_100").build());
        waitForAnswers(answers, 2);

        // In-app purchase with ONE store (store code ONESTORE): the product query first asks the
        // player to log in to the ONE store app (yes), then lists the products with the ONE store
        // stand-in's prices; the purchase screen is left unpaid.
        ToastIap.initialize(ToastIapConfiguration.newBuilder(activity).setAppKey("sample-app-key").setStoreCode("ONESTORE").build());
        ToastIap.queryProductDetails(activity, products);
        AlertDialog login = IapJobsTest.await(ShadowAlertDialog::getLatestAlertDialog);
        System.out.println("ONE store asks: " + Shadows.shadowOf(login).getMessage());
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ToastIapOneStoreTest.answerStoreScreen(activity, ProxyLoginActivity.class);
        waitForAnswers(answers, 3);
        ToastIap.launchPurchaseFlow(activity, IapPurchaseFlowParams.newBuilder().setProductId("os_gem_100").build());
        ToastIapOneStoreTest.answerStoreScreen(activity, ProxyPurchaseActivity.class);
        waitForAnswers(answers, 4);
    }

    /** Runs the main (UI) thread until the listeners have answered, 10 s at most. */
    private static void waitForAnswers(List<Object> answers, int count) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; answers.size() < count && System.currentTimeMillis() < end; ) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
