/*
 * Lets a channel receive the game activity's lifecycle events. onBackPressed returns true when the
 * channel handled the press; otherwise HuoUnionHelper.exitGame sends -1 to the game.
 */
package com.zenrotor.huounion.sdk.plugin;

import android.content.Intent;

/**
 * 渠道接收游戏Activity生命周期
 */
public interface IActivityListener {
    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    boolean onBackPressed();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
