/*
 * Delays SDKWrapper initialization until the user consents, then forwards Activity lifecycle
 * events to it. All state is static: a weak reference to the bound Activity and three flags. bind,
 * the lifecycle callbacks and the UI-thread init task all read and write these. The expected order
 * is bind first, then lifecycle calls that record started/resumed. grantConsent then runs init on
 * the UI thread and replays whichever of onStart/onResume it missed. Consent is stored as a
 * receipt joining the package's lastUpdateTime with the consent string. hasConsent compares
 * against that receipt and saveConsent writes it atomically.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AtomicFile;

import com.cocos.service.SDKWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;

// 用户同意隐私政策后才初始化 SDKWrapper，并在初始化后转发 Activity 生命周期。
public final class PrivacyServiceBridge {

    /**
     * Held weakly so the bridge does not keep a finished Activity alive. It is volatile so the
     * init task, running on the UI thread, sees the latest reference when it checks for an
     * Activity switch.
     */
    private static volatile WeakReference<Activity> activity = new WeakReference<>(null);

    /**
     * Set only by the init task and cleared by bind and onDestroy. Every forwarding method checks
     * it, so events before consent are dropped rather than queued.
     */
    private static boolean initialized = false;
    /**
     * These two flags mirror whether the Activity is resumed and started. They are updated even
     * before init so grantConsent can replay the missed callbacks.
     */
    private static boolean resumed = false;
    private static boolean started = false;

    private PrivacyServiceBridge() {
    }

    /**
     * Until this is called, grantConsent, hasConsent and saveConsent all return false because
     * there is no Activity.
     */
    public static void bind(Activity newActivity) {
        activity = new WeakReference<>(newActivity);
        // 清理生命周期状态
        initialized = false;
        resumed = false;
        started = false;
    }


    /**
     * Returning true only means the task was handed to the UI thread. Init may still be skipped if
     * the Activity changes or finishes first, or if it already ran.
     */
    public static boolean grantConsent() {
        final Activity currentActivity = activity.get();
        if (currentActivity == null || currentActivity.isFinishing()) return false;


        // 切到主线程执行初始化
        Runnable initTask = () -> {
            // 确保 Activity 未切换或未销毁
            if (activity.get() != currentActivity || currentActivity.isFinishing()) return;

            // 只有当 SDKWrapper 还没初始化过时才初始化
            if (!initialized) {
                SDKWrapper.shared().init(currentActivity);
                initialized = true;
                // 若 Activity 已经 onStart / onResume，补发对应的生命周期
                if (started) SDKWrapper.shared().onStart();
                if (resumed) SDKWrapper.shared().onResume();
            }
        };

        // If the caller is already on the UI thread, runOnUiThread runs the task immediately;
        // otherwise it is posted.
        currentActivity.runOnUiThread(initTask);
        return true;
    }

    private static final String CONSENT_FILE_NAME = "privacy-consent.v1";
    /**
     * An empty consent, or one longer than this, yields no receipt, so it is neither saved nor
     * matched.
     */
    private static final int MAX_CONSENT_LENGTH = 128;

    private static AtomicFile consentFile() {
        final Activity currentActivity = activity.get();
        if (currentActivity == null) return null;
        // A new AtomicFile is built on each call. Files in the no-backup directory are excluded
        // from automatic backup.
        return new AtomicFile(new File(currentActivity.getNoBackupFilesDir(), CONSENT_FILE_NAME));
    }

    /**
     * For example, lastUpdateTime 5000 and consent "policy-2" give "5000:policy-2". A zero
     * timestamp or a missing package gives null.
     */
    private static String consentReceipt(String consent) {
        final Activity currentActivity = activity.get();
        if (currentActivity == null || consent == null || consent.length() == 0 || consent.length() > MAX_CONSENT_LENGTH) return null;
        try {
            final PackageInfo information = currentActivity.getPackageManager().getPackageInfo(currentActivity.getPackageName(), 0);
            // lastUpdateTime changes on app install and update, which invalidates the stored receipt.
            return information.lastUpdateTime > 0L ? information.lastUpdateTime + ":" + consent : null;
        } catch (final PackageManager.NameNotFoundException exception) {
            return null;
        }
    }

    /**
     * The receipt must match the file text exactly. A missing file raises IOException and yields
     * false.
     */
    public static synchronized boolean hasConsent(String consent) {
        final String expected = consentReceipt(consent);
        // consentFile is skipped when the receipt is invalid.
        final AtomicFile file = expected == null ? null : consentFile();
        if (file == null) return false;
        try {
            return expected.equals(new String(file.readFully(), StandardCharsets.UTF_8));
        } catch (IOException exception) {
            return false;
        }
    }

    /**
     * Synchronized with hasConsent so a read cannot interleave with a write.
     */
    public static synchronized boolean saveConsent(String consent) {
        final String receipt = consentReceipt(consent);
        final AtomicFile file = receipt == null ? null : consentFile();
        if (file == null) return false;
        FileOutputStream output = null;
        try {
            // AtomicFile writes go to a side file that finishWrite commits and failWrite discards,
            // so a failed write leaves the previous receipt in place.
            output = file.startWrite();
            output.write(receipt.getBytes(StandardCharsets.UTF_8));
            file.finishWrite(output);
            return true;
        } catch (IOException exception) {
            // output is null when startWrite itself threw, leaving nothing to roll back.
            if (output != null) file.failWrite(output);
            return false;
        }
    }


    public static void onStart() {
        started = true;
        if (initialized) {
            SDKWrapper.shared().onStart();
        }
    }

    public static void onResume() {
        resumed = true;
        if (initialized) {
            SDKWrapper.shared().onResume();
        }
    }

    public static void onPause() {
        // Clearing this stops a later init from replaying onResume on a paused Activity.
        resumed = false;
        if (initialized) {
            SDKWrapper.shared().onPause();
        }
    }

    public static void onStop() {
        started = false;
        if (initialized) {
            SDKWrapper.shared().onStop();
        }
    }

    public static void onDestroy() {
        // 先走 SDK 生命周期再清理状态
        if (initialized) {
            SDKWrapper.shared().onDestroy();
        }

        // 重置状态，防止 Activity 被重建后仍认为已初始化/已 onResume
        resumed = false;
        started = false;
        // After this, the next grantConsent calls SDKWrapper init again.
        initialized = false;

        // 避免持有 Activity 引用
        activity.clear();
    }

    /**
     * Restart is not recorded, so a late init does not replay it.
     */
    public static void onRestart() {
        if (initialized) {
            SDKWrapper.shared().onRestart();
        }
    }
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (initialized) {
            SDKWrapper.shared().onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onNewIntent(Intent intent) {
        if (initialized) {
            SDKWrapper.shared().onNewIntent(intent);
        }
    }

    public static void onLowMemory() {
        if (initialized) {
            SDKWrapper.shared().onLowMemory();
        }
    }

    public static void onBackPressed() {
        if (initialized) {
            SDKWrapper.shared().onBackPressed();
        }
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        if (initialized) {
            SDKWrapper.shared().onConfigurationChanged(newConfig);
        }
    }
    public static void onRestoreInstanceState(Bundle savedInstanceState) {
        if (initialized) {
            SDKWrapper.shared().onRestoreInstanceState(savedInstanceState);
        }
    }

    public static void onSaveInstanceState(Bundle outState) {
        if (initialized) {
            SDKWrapper.shared().onSaveInstanceState(outState);
        }
    }
}
