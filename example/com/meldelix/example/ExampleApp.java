/*
 * Runs the SDK end to end inside a Robolectric test. It serves the two JSON files from a local
 * StandInServer, starts MeldelixAdsManager against it with the GAM mediator, then creates, loads
 * and shows one interstitial. Two flags pace the test thread: the callbacks set them, and runUntil
 * waits on them. mStarted gates the load, and mDone ends the run. runUntil idles the main looper
 * between checks because the AdsDelegate callbacks are delivered on the main thread.
 */
package com.meldelix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.meldelix.sdk.mobileads.AdsDelegate;
import com.meldelix.sdk.mobileads.InterstitialAd;
import com.meldelix.sdk.mobileads.MeldelixAdsManager;
import com.meldelix.sdk.mobileads.MeldelixImpressionData;
import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.config.UserContext;
import com.meldelix.sdk.mobileads.config.ZadeContext;
import com.meldelix.sdk.mobileads.mediator.MediatorType;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;
import com.meldelix.sdk.mobileads.service.ApiCall;
import com.meldelix.sdk.mobileads.standin.StandInServer;
import com.meldelix.sdk.mobileads.standin.StandInSignIn;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A host application's part: it starts the SDK against the local stand-in server, then loads and
 * shows one interstitial, printing what each callback brings. Run it with
 * mvn -B test -Dtest=ExampleApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {
    /**
     * Set only by sessionStartSuccessful, so the interstitial is not created until the session has
     * started.
     */
    private boolean mStarted;
    /**
     * Set by the AdsDelegate's load failure, the listener's display failure or the listener's
     * close. Listener.onFailedToLoadAd leaves it unset, so a failed load ends the run only through
     * the AdsDelegate.
     */
    private boolean mDone;

    @Test
    public void run() throws Exception {
        // Both paths are relative, so they resolve against the working directory, which must hold
        // the example folder.
        StandInServer server = StandInServer.start(read("example/experiments.json"), read("example/line-items.json"));
        // Publishes the server's URL under ApiCall.BASE_URL_PROPERTY before the SDK is started.
        System.setProperty(ApiCall.BASE_URL_PROPERTY, server.getUrl());
        // setup() drives the activity through create, start and resume, so the SDK gets a live
        // Activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        MeldelixAdsManager.setDefaultMediator(MediatorType.GAM);
        // The ZadeContext carries only a UserContext built with null. The app id is example-app
        // and the client id is 1.
        MeldelixAdsManager.start(activity, new ZadeContext(new UserContext(null), null, null, null, null),
            new StandInSignIn(), "example-app", 1, new AdsDelegate() {
                @Override public void sessionStartSuccessful(String source, String message) {
                    System.out.println("sessionStartSuccessful: " + source + ", " + message);
                    mStarted = true;
                }
                @Override public void onLoadedAd(String slotName) { System.out.println("AdsDelegate.onLoadedAd: " + slotName); }
                @Override public void onFailedToLoadAd(String slotName, String errorMessage) {
                    System.out.println("AdsDelegate.onFailedToLoadAd: " + slotName + ", " + errorMessage);
                    mDone = true;
                }
                @Override public void onImpression(MeldelixImpressionData data) {
                    System.out.println("AdsDelegate.onImpression: " + data.getSource() + " " + data.getImpressionData());
                }
                @Override public void onIncentivizedCredit(IncentivizedCredit credit) {
                    System.out.println("AdsDelegate.onIncentivizedCredit: " + credit);
                }
            }, new ClientConfigOptions());
        // Waits for sessionStartSuccessful. If it never comes, this throws an AssertionError after
        // about 10 seconds.
        runUntil(() -> mStarted);

        InterstitialAd ad = MeldelixAdsManager.createInterstitialAd(activity, "main_interstitial");
        // The listener is attached before load, so no load callback can be missed.
        ad.setListener(new InterstitialAd.Listener() {
            @Override public void onLoadedAd(InterstitialAd loaded) {
                System.out.println("Listener.onLoadedAd: showing it");
                // Showing from the load callback leads a successful load straight on to display,
                // then to onClosedAd or onFailedToDisplayAd.
                loaded.show();
            }
            @Override public void onFailedToLoadAd(InterstitialAd failed, String errorMessage) {
                System.out.println("Listener.onFailedToLoadAd: " + errorMessage);
            }
            @Override public void onDisplayedAd(InterstitialAd shown) { System.out.println("Listener.onDisplayedAd"); }
            @Override public void onFailedToDisplayAd(InterstitialAd failed) {
                System.out.println("Listener.onFailedToDisplayAd");
                mDone = true;
            }
            @Override public void onClosedAd(InterstitialAd closed) {
                System.out.println("Listener.onClosedAd");
                mDone = true;
            }
        });
        ad.load();
        runUntil(() -> mDone);
        server.stop();
    }

    /**
     * Reads the whole file and decodes it as UTF-8.
     */
    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    /**
     * Runs the application's main looper until the condition holds, for 10 seconds at most.
     */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds of idle plus a 10 ms sleep give the 10-second bound (1000 × 10 ms). Idle
        // runs what other threads have posted to the main looper, and the sleep gives those
        // threads time.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is checked again after the loop, so one that turned true in the last round
        // still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
