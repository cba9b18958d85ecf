package com.dorderex.SunEra;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.dorderex.stub.server.DordeRexServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Runs the game as the host does: the stand-in server up, AppActivity started, and what the
 * game's native side received read from the engine stand-in.
 */
public final class GameHarness {

    /** Singletons that live on between tests in one JVM. */
    private static final String[] SINGLETONS = {
            "com.dorderex.sdk.android.code.DordeRexSDK", "com.dorderex.sdk.android.code.SdkManager",
            "com.dorderex.sdk.lifecycle.SdkLifecycle", "com.dorderex.sdk.android.code.PushManager"};

    public static DordeRexServer server;
    public static ActivityController<AppActivity> controller;
    public static AppActivity activity;

    private GameHarness() {
    }

    /** A fresh server and SDK, AppActivity created and resumed, the guest signed in. */
    public static AppActivity start() throws Exception {
        server = DordeRexServer.start();
        newProcess();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"),
                Robolectric.setupService(InAppBillingService.class).onBind(null));
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        await("CAEventLoginStateChanged(1)");
        return activity;
    }

    /** Forgets the SDK's singletons and what the game received, as a new process starts. */
    public static void newProcess() throws Exception {
        for (String name : SINGLETONS) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        Cocos2dxActivity.calls.clear();
    }

    /** Runs what waits on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest line the game received that starts with prefix, waiting up to ten seconds. */
    public static String await(String prefix) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle();
            synchronized (Cocos2dxActivity.calls) {
                for (int j = Cocos2dxActivity.calls.size() - 1; j >= 0; j--) {
                    if (Cocos2dxActivity.calls.get(j).startsWith(prefix)) {
                        return Cocos2dxActivity.calls.get(j);
                    }
                }
            }
            Thread.sleep(20);
        }
        fail("the game received no " + prefix + " in " + Cocos2dxActivity.calls);
        return null;
    }

    /** The JSON object in the game's latest line starting with prefix. */
    public static JsonObject answer(String prefix) throws InterruptedException {
        String line = await(prefix);
        return JsonParser.parseString(line.substring(line.indexOf('{'), line.lastIndexOf('}') + 1)).getAsJsonObject();
    }

    /** Runs the main looper until done holds, failing after ten seconds. */
    public static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /** Forgets what the game received so far. */
    public static void clear() {
        Cocos2dxActivity.calls.clear();
    }
}
