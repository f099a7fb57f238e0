// Stand-in for the Xiaomi game SDK (sign-in and billing are not rebuilt here). It answers on the main
// thread: init done; login 0 with an account it makes and a fresh session id; exit 10001; pay unpaid.
// Only a test's own call to setNextLoginCode, setNextExitCode or setNextPayCode sets another code;
// holdNextPay keeps the next payment open, as while the user is in the cashier, until finishOpenPay.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.ArrayList;
import java.util.UUID;

public class MiCommplatform {
    public static final int PAY_FAILED = -18003;
    public static final int EXIT_CONFIRMED = 10001;
    public static final int PAY_ALREADY_STARTED = -18006;

    private static MiCommplatform instance;
    private static Integer nextLoginCode;
    private static Integer nextExitCode;
    private static Integer nextPayCode;
    private static boolean holdNextPay;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String uid = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 100000000L));
    private MiBuyInfo lastBuyInfo;
    private OnPayProcessListener openPay;

    public static void Init(Context context, MiAppInfo appInfo, final OnInitProcessListener listener) {
        instance = new MiCommplatform();
        instance.main.post(() -> listener.finishInitProcess(new ArrayList<>(), 0));
    }

    public static MiCommplatform getInstance() {
        return instance;
    }

    public static void setNextLoginCode(int code) {
        nextLoginCode = code;
    }

    public static void setNextExitCode(int code) {
        nextExitCode = code;
    }

    public static void setNextPayCode(int code) {
        nextPayCode = code;
    }

    public static void holdNextPay() {
        holdNextPay = true;
    }

    public void finishOpenPay(int code) {
        OnPayProcessListener listener = openPay;
        openPay = null;
        main.post(() -> listener.finishPayProcess(code));
    }

    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        final int code = nextLoginCode == null ? 0 : nextLoginCode;
        nextLoginCode = null;
        final MiAccountInfo account = code == 0 ? new MiAccountInfo(uid, UUID.randomUUID().toString()) : null;
        main.post(() -> listener.finishLoginProcess(code, account));
    }

    public void miAppExit(Activity activity, final OnExitListner listener) {
        final int code = nextExitCode == null ? EXIT_CONFIRMED : nextExitCode;
        nextExitCode = null;
        main.post(() -> listener.onExit(code));
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, final OnPayProcessListener listener) {
        if (openPay != null) {
            main.post(() -> listener.finishPayProcess(PAY_ALREADY_STARTED));
            return;
        }
        lastBuyInfo = buyInfo;
        if (holdNextPay) {
            holdNextPay = false;
            openPay = listener;
            return;
        }
        final int code = nextPayCode == null ? PAY_FAILED : nextPayCode;
        nextPayCode = null;
        main.post(() -> listener.finishPayProcess(code));
    }

    public MiBuyInfo getLastBuyInfo() {
        return lastBuyInfo;
    }
}
