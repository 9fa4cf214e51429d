/*
 * Each test first clears SDK singletons, then starts a local PlatformServer, sets bnsdk.base.url
 * to its address, installs app id, secret and channel meta-data and builds an Activity; afterwards
 * the properties are cleared and the server stopped. Tests drive the SDK through sdk() and wait on
 * Result objects, whose await idles the main looper through idleUntil until enough callbacks have
 * arrived. initSdk chains the permission request and init the way a game starts, and onWorker runs
 * a call off the main thread.
 */
package com.jaltano.bnsmallsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.jaltano.bnsmallsdk.sdk.BnQdSDK;
import com.jaltano.bnsmallsdk.small.ICallBack;
import com.jaltano.standin.PlatformServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up of the SDK tests: the stand-in server, the host's meta-data, a game Activity, fresh SDK singletons,
 * and waiting for callbacks that arrive on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestSupport {

    /**
     * Used both to start the server and as the host's meta-data, so the two agree.
     */
    public static final String APP_ID = "bn_test_app";
    public static final String SECRET = "bn_test_secret";
    public static final List<String> PERMISSIONS = Arrays.asList(
            "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");

    protected PlatformServer server;
    protected Activity activity;
    protected final BnQdSDK sdk() {
        return BnQdSDK.getInstance();
    }

    @Before
    public void startServerAndGame() throws Exception {
        // Cleared first, before the server and Activity exist, so nothing from the previous test
        // is picked up.
        resetSingletons();
        server = PlatformServer.start(APP_ID, SECRET);
        System.setProperty("bnsdk.base.url", server.baseUrl());
        Bundle meta = new Bundle();
        meta.putString("BN_SMALL_APP_ID", APP_ID);
        meta.putString("BN_SMALL_SECRET", SECRET);
        meta.putString("JUNHAI Channel", "test_channel");
        setMetaData(meta);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        System.clearProperty("bnsdk.base.url");
        // Also cleared here, since a test may set it and it would otherwise leak into the next
        // test.
        System.clearProperty("bnsdk.time.offset");
        if (server != null) {
            server.stop();
        }
    }

    /** Replaces the host's manifest meta-data. */
    protected static void setMetaData(Bundle meta) {
        Application app = RuntimeEnvironment.getApplication();
        // Writes straight into Robolectric's package info, so later meta-data lookups by package
        // name see the new Bundle.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
    }

    protected void grantPermissions() {
        // Grants through the shadow application, so permission checks pass without any dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS.toArray(new String[0]));
    }

    /** Permission request (granted) then init, as a game starts; returns init's result. */
    protected Result initSdk() {
        grantPermissions();
        Result permission = new Result();
        sdk().onRequestRunPermission(activity, PERMISSIONS, permission);
        // init is only called once the permission result has arrived.
        permission.await(1);
        Result init = new Result();
        // An empty parameter map; init's result is awaited and returned, its last code readable
        // through code().
        sdk().init(activity, new HashMap<String, Object>(), init);
        init.await(1);
        return init;
    }

    /** Runs a call on a worker thread without a Looper, as a game calls loadingAd/showAd. */
    protected static void onWorker(Runnable call) {
        Thread t = new Thread(call, "game-worker");
        // Daemon, so a call that never returns doesn't keep the test JVM alive.
        t.setDaemon(true);
        t.start();
    }

    /** Idles the main looper until the condition holds; fails after 20 s. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // Runs the messages now queued on the main looper, such as toasts and callbacks posted
            // by worker threads.
            shadowOf(Looper.getMainLooper()).idle();
            // Rechecked right after idling, so a met condition ends the loop without the deadline
            // check or the sleep.
            if (condition.getAsBoolean()) {
                break;
            }
            assertTrue("timed out waiting on the main looper", System.currentTimeMillis() < end);
            try {
                // A short pause gives worker threads and the server time to post more work.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A last idle runs anything posted just as the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records every ICallBack result. */
    public static class Result implements ICallBack {
        /**
         * Copy-on-write lists, since callbacks may be added from other threads while the test
         * reads them.
         */
        public final List<Integer> codes = new CopyOnWriteArrayList<>();
        public final List<JSONObject> jsons = new CopyOnWriteArrayList<>();

        @Override
        public void result(int code, JSONObject json) {
            codes.add(code);
            jsons.add(json);
        }

        public Result await(int count) {
            // count is the total since creation, so a second await on the same Result needs count
            // 2.
            idleUntil(() -> codes.size() >= count);
            return this;
        }

        public int code() {
            // Latest code; throws IndexOutOfBoundsException when nothing has arrived yet.
            return codes.get(codes.size() - 1);
        }

        public JSONObject json() {
            return jsons.get(jsons.size() - 1);
        }

        public String get(String key) {
            JSONObject json = json();
            // Null when the latest JSON is null or lacks the key.
            return json == null ? null : json.optString(key, null);
        }
    }

    /**
     * Robolectric keeps one class loader for all tests of a configuration, so the SDK's singletons (static fields of
     * their own type) would carry one test's state into the next: clear them.
     */
    protected static void resetSingletons() throws Exception {
        // Relative to the working directory; if it is missing, listFiles yields null and nothing
        // is reset.
        File root = new File("target/classes");
        List<String> names = new ArrayList<>();
        collect(root, root, names);
        ClassLoader loader = SdkTestSupport.class.getClassLoader();
        for (String name : names) {
            Class<?> c;
            try {
                // initialize=false loads the class without running its static initialiser.
                c = Class.forName(name, false, loader);
            } catch (Throwable e) {
                continue;
            }
            Field[] fields;
            try {
                fields = c.getDeclaredFields();
            } catch (Throwable e) {
                continue;
            }
            for (Field f : fields) {
                int m = f.getModifiers();
                // Only a static, non-final field of the class's own type is cleared:
                // BnVerifyName.bnVerifyName and BnLoadingDialog.bnLoadingDialog qualify, but
                // ToastUtils.appContext, typed Context, keeps its value.
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && f.getType() == c) {
                    try {
                        f.setAccessible(true);
                        f.set(null, null);
                    } catch (Throwable ignored) {
                        // a class that can't be initialised here holds no state yet
                    }
                }
            }
        }
    }

    private static void collect(File root, File dir, List<String> names) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                collect(root, f, names);
            } else if (f.getName().endsWith(".class") && !f.getName().contains("$")) {
                String rel = root.toURI().relativize(f.toURI()).getPath();
                // Only top-level classes under com/jaltano/ are listed; names with '$' were
                // skipped above, so singletons held in nested classes are not reset.
                if (rel.startsWith("com/jaltano/")) {
                    // Strips ".class" (6 characters) and turns the path into a class name, e.g.
                    // com/jaltano/bnsmallsdk/utils/ToastUtils.class becomes
                    // com.jaltano.bnsmallsdk.utils.ToastUtils.
                    names.add(rel.substring(0, rel.length() - 6).replace('/', '.'));
                }
            }
        }
    }
}
