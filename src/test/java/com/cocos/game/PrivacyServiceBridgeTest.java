/*
 * Drives AppActivity under Robolectric and checks PrivacyServiceBridge only from the outside. The
 * checks cover which SDKWrapper calls are logged and in what order, when grantConsent succeeds,
 * and how a consent record is written and matched. sdkCalls turns the SDKWrapper log into an
 * ordered list, so every assertion compares the exact sequence the bridge forwarded.
 * setInstallTime changes the lastUpdateTime that the stored consent is tied to.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PrivacyServiceBridgeTest {

    /**
     * Messages come back in logging order. Each test expects this list to start empty.
     */
    private static List<String> sdkCalls() {
        return ShadowLog.getLogsForTag("SDKWrapper").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private static void setInstallTime(Activity activity, long lastUpdateTime) {
        // Changes the shadow PackageInfo in place, so later package lookups by the bridge see the
        // new lastUpdateTime.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).lastUpdateTime = lastUpdateTime;
    }

    @Test
    public void startForwardsEveryCallbackOnlyAfterGrant() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        // Pausing and resuming before consent must log nothing.
        controller.pause().resume();
        assertEquals(List.of(), sdkCalls());

        // A grant on an already resumed activity replays init, then catches up with onStart and
        // onResume.
        assertTrue(PrivacyServiceBridge.grantConsent());
        assertEquals(List.of("init", "onStart", "onResume"), sdkCalls());

        // After consent, each callback is logged in delivery order; restart yields onRestart
        // followed by onStart.
        controller.saveInstanceState(new Bundle()).newIntent(new Intent()).pause().stop().restart()
                .restoreInstanceState(new Bundle());
        shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, new Intent());
        activity.onLowMemory();
        activity.onConfigurationChanged(new Configuration());
        activity.onBackPressed();
        controller.pause().stop().destroy();
        assertEquals(List.of("init", "onStart", "onResume", "onSaveInstanceState", "onNewIntent", "onPause",
                "onStop", "onRestart", "onStart", "onRestoreInstanceState", "onActivityResult", "onLowMemory",
                "onConfigurationChanged", "onBackPressed", "onPause", "onStop", "onDestroy"), sdkCalls());
        // onDestroy let the Activity go, so a later grant has nothing to start.
        assertFalse(PrivacyServiceBridge.grantConsent());
    }

    @Test
    public void grantRunsInitOncePerBoundActivity() {
        // The activity is created but not started, so the grant logs only init. A second grant on
        // the same activity adds nothing.
        Robolectric.buildActivity(AppActivity.class).create();
        assertTrue(PrivacyServiceBridge.grantConsent());
        assertTrue(PrivacyServiceBridge.grantConsent());
        assertEquals(List.of("init"), sdkCalls());

        // A new created and started activity runs init again, then only onStart, matching the
        // state it has reached.
        Robolectric.buildActivity(AppActivity.class).create().start();
        assertTrue(PrivacyServiceBridge.grantConsent());
        assertEquals(List.of("init", "init", "onStart"), sdkCalls());

        // A finished activity makes the grant fail.
        Robolectric.buildActivity(AppActivity.class).create().get().finish();
        assertFalse(PrivacyServiceBridge.grantConsent());
    }

    @Test
    public void consentHoldsForTheSameConsentOnTheSameInstall() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).create().get();
        setInstallTime(activity, 1234L);
        assertFalse(PrivacyServiceBridge.hasConsent("accepted"));

        assertTrue(PrivacyServiceBridge.saveConsent("accepted"));
        File saved = new File(activity.getNoBackupFilesDir(), "privacy-consent.v1");
        // The record is "lastUpdateTime:consent" in the no-backup directory, here "1234:accepted".
        assertEquals("1234:accepted", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        assertTrue(PrivacyServiceBridge.hasConsent("accepted"));
        assertFalse(PrivacyServiceBridge.hasConsent("declined"));

        // The stored 1234 prefix no longer matches the install time 5678, so the consent lapses.
        setInstallTime(activity, 5678L);
        assertFalse(PrivacyServiceBridge.hasConsent("accepted"));
    }

    @Test
    public void saveConsentRefusesBadConsentAndMissingInstallTime() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).create().get();
        // Without a lastUpdateTime set, nothing can be saved.
        assertFalse(PrivacyServiceBridge.saveConsent("accepted"));

        setInstallTime(activity, 1234L);
        assertFalse(PrivacyServiceBridge.saveConsent(null));
        assertFalse(PrivacyServiceBridge.saveConsent(""));
        // The length limit is 128 characters: 129 is refused and 128 is accepted.
        assertFalse(PrivacyServiceBridge.saveConsent("a".repeat(129)));
        assertTrue(PrivacyServiceBridge.saveConsent("a".repeat(128)));
    }
}
