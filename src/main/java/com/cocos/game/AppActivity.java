/*
 * Gives the activity to PrivacyServiceBridge when it is created, then forwards every lifecycle,
 * result, intent, memory, back-key, configuration and saved-state callback to the bridge with the
 * same arguments. Each override runs the framework's own handling first and only then calls the
 * bridge. This class never calls the SDK directly. The tests expect nothing to reach SDKWrapper
 * until the game script calls grantConsent.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

// 游戏入口：绑定 PrivacyServiceBridge 并转发全部生命周期；同意后由游戏脚本调用 grantConsent。
public class AppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding follows super.onCreate and happens for each new instance. The tests show that
        // every newly bound activity runs init again on its next grant.
        PrivacyServiceBridge.bind(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        PrivacyServiceBridge.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PrivacyServiceBridge.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PrivacyServiceBridge.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PrivacyServiceBridge.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tests expect grantConsent to return false after this call, because the bridge then
        // has no activity to start.
        PrivacyServiceBridge.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PrivacyServiceBridge.onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PrivacyServiceBridge.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PrivacyServiceBridge.onNewIntent(intent);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        PrivacyServiceBridge.onLowMemory();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The call is forwarded even though the default super.onBackPressed may already be
        // finishing the activity.
        PrivacyServiceBridge.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PrivacyServiceBridge.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        PrivacyServiceBridge.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        PrivacyServiceBridge.onSaveInstanceState(outState);
    }
}
