/*
 * Robolectric tests of the back-key exit and of lifecycle callbacks reaching both the page and the
 * SDK's activity listener. Each test launches MainActivity through Game, which waits until the
 * page URL carries a user token. The back helper sends a key-down and then drains the main looper,
 * so posted dialogs and callbacks run before anything is asserted.
 */
package com.calvatra.dx;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.zenrotor.huounion.sdk.HuoUnionSDK;
import com.zenrotor.huounion.sdk.plugin.IActivityListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExitAndLifecycleTest {
    static void back(MainActivity game) {
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backKeyConfirmedByXiaomiKillsTheGame() throws Exception {
        MainActivity game = Game.launch().get();
        // Cleared so that wasKilled reflects only the exit in this test.
        ShadowProcess.clearKilledProcesses();

        // With no exit code set first, the back key both finishes the activity and kills its own
        // process.
        back(game);
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void exitCancelledOrWithoutActivityListener() throws Exception {
        MainActivity game = Game.launch().get();
        ShadowProcess.clearKilledProcesses();

        // With exit code 0, the back key leaves the game running.
        MiCommplatform.setNextExitCode(0);
        back(game);
        assertFalse(game.isFinishing());
        // With no activity listener, the back key shows an AlertDialog instead; only its positive
        // button finishes and kills the game.
        HuoUnionSDK.getInstance().setActivityListener(null);
        back(game);
        assertFalse(game.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void lifecycleReachesThePageAndTheChannel() throws Exception {
        ActivityController<MainActivity> controller = Game.launch();
        MainActivity game = controller.get();
        IActivityListener xiaomi = HuoUnionSDK.getInstance().getActivityListener();
        List<String> calls = new ArrayList<>();
        // Wraps the current listener in a dynamic proxy that records each method name and forwards
        // the call, so the channel still sees every callback.
        HuoUnionSDK.getInstance().setActivityListener((IActivityListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IActivityListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return method.invoke(xiaomi, args);
                }));

        // Of this pause-to-resume sequence, only onRestart is expected in the recorded calls, and
        // the page is sent the resumeAudio script.
        controller.pause().stop().restart().resume();
        assertEquals("javascript:window.resumeAudio()", Game.pageUrl(game));
        shadowOf(game).callOnActivityResult(7, Activity.RESULT_OK, null);
        controller.newIntent(new Intent());
        // Denying the pending permission request must reach the listener and end in an init event
        // with status 1 whose context holds the permission message.
        Game.answerPermissions(game, PERMISSION_DENIED);
        assertEquals(Arrays.asList("onRestart", "onActivityResult", "onNewIntent", "onRequestPermissionsResult"), calls);
        Game.waitFor(() -> Game.reported("init", "1", "游戏需要读取手机状态以及SDCard存储权限"));
    }
}
