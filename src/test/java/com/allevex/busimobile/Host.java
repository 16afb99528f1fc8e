package com.allevex.busimobile;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.TextView;

import com.allevex.helper.HeartbeatChecker;
import com.allevex.helper.HeartbeatChecker2;
import com.allevex.helper.KeyInitializer;
import com.allevex.helper.PasswordExpiryChecker;
import com.allevex.stub.AppServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run under Robolectric: it launches the activities the app starts, runs the
 * main looper on, and reads what a screen shows. It holds no screen logic of the app's.
 */
public class Host {
    public Activity current;
    public AppServer server;
    public final List<Intent> systemIntents = new ArrayList<>();
    private final List<Activity> stack = new ArrayList<>();
    private final List<Intent> launchedBy = new ArrayList<>();
    private final java.util.Map<Activity, ActivityController<? extends Activity>> controllers = new java.util.LinkedHashMap<>();
    /** Each screen the app showed, with the main looper's time when it started. */
    public final List<String> shown = new ArrayList<>();

    /** The device (an IMEI, the granted permissions) and the settings that point the app at the stand-in server. */
    public static Host withServer() throws java.io.IOException {
        Host host = new Host();
        // replies to the previous test's requests still land on the shared main looper: let them come, then drop them
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper().getQueue()).reset();
        // a new process: no session key yet
        KeyInitializer.aesKeyReady = false;
        KeyInitializer.checkingKey = false;
        KeyInitializer.businessKeyReady = false;
        appEnv.getInstance().phoneHeartbeat.setRunning(false);
        HeartbeatChecker2.dialogShowing = false;
        HeartbeatChecker.dialogShowing = false;
        PasswordExpiryChecker.dialogShown = false;
        appEnv.getInstance().passwordExpiry.stop();
        host.server = AppServer.start(0);
        System.setProperty("busimobile.baseUrl", host.server.baseUrl());
        System.setProperty("busimobile.rechargeUrl", host.server.rechargeUrl());
        System.setProperty("busimobile.keyboardUrl", host.server.keyboardUrl());
        System.setProperty("busimobile.serverPublicKey", host.server.publicKey());
        System.setProperty("hke.orgPublicKey", host.server.certPublicKey());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("866123045678901");
        shadowOf(app.getSystemService(TelephonyManager.class)).setImei("866123045678901");
        return host;
    }

    /** Launches the app from its launcher intent, as the home screen does. */
    public Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** Creates, starts and resumes the activity that the intent names; the system's own screens (permission requests, dialer, settings) are only noted. */
    public Activity start(Intent intent) {
        if (intent.getComponent() == null) {
            systemIntents.add(intent);
            return current;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            long startTime = SystemClock.uptimeMillis();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            current = controller.get();
            controllers.put(current, controller);
            stack.add(current);
            launchedBy.add(intent);
            shown.add(type.getSimpleName() + "@" + startTime);
            return current;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper for the given time, then launches each activity the app started meanwhile. */
    public Activity runFor(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            start(next);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // a screen that finished hands its result back to the screen below it, which shows again
        while (stack.size() > 1 && stack.get(stack.size() - 1).isFinishing()) {
            Activity done = stack.remove(stack.size() - 1);
            Intent request = launchedBy.remove(launchedBy.size() - 1);
            Activity below = stack.get(stack.size() - 1);
            if (below.isFinishing()) continue;
            try {
                shadowOf(below).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            } catch (RuntimeException notForResult) {
                // started without a request code: no result to hand back
            }
            current = below;
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the system destroys a finished screen once the next one shows
        for (Activity done : new ArrayList<>(controllers.keySet())) {
            if (done.isFinishing()) controllers.remove(done).pause().stop().destroy();
        }
        return current;
    }

    /** Runs the main looper on, in steps, while the app's threads (key generation, network) work, until the condition holds. */
    public Activity until(java.util.function.BooleanSupplier condition, String what) {
        // at least 300 steps, and at least 20 s of real time on a slow or busy machine
        long deadline = System.nanoTime() + 20_000_000_000L;
        for (int i = 0; i < 300 || System.nanoTime() < deadline; i++) {
            if (condition.getAsBoolean()) return current;
            runFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what + "; screen " + describe() + (server == null ? "" : "; server answered " + server.answered));
    }

    /** The SMS code sent to the phone, once the screen has taken the server's reply: the reply moves the focus to the code field, which would hide a keyboard opened before. */
    public String smsCode(String phone) {
        until(() -> server.store().smsCode(phone) != null && current.findViewById(R.id.editTextSMAuthCode).isFocused(), "SMS code");
        return server.store().smsCode(phone);
    }

    /** Types digits on the app's secure keyboard inside the given view, as a user taps its keys; waits for the key layout first. */
    public void typeKeys(View keyboard, String digits) {
        RecyclerView keys = (RecyclerView) keyboard.findViewById(R.id.recyclerView_Key);
        for (char digit : digits.toCharArray()) {
            until(() -> keyFor(keys, String.valueOf(digit)) != null, "key " + digit);
            keyFor(keys, String.valueOf(digit)).findViewById(R.id.linearLayout_ItemKey).performClick();
            runFor(Duration.ofMillis(10));
        }
    }

    /** Types digits on PaymentPasswordActivity's keyboard grid once it shows and its key layout has come. */
    public void typeOnGrid(String digits) {
        until(() -> current instanceof com.allevex.keyboard.userpay.PaymentPasswordActivity, "password keyboard");
        GridView grid = (GridView) current.findViewById(R.id.gridViewKeyboard);
        for (char digit : digits.toCharArray()) {
            until(() -> {
                for (int i = 0; i < grid.getCount(); i++) {
                    TextView key = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.textView_Key);
                    if (String.valueOf(digit).contentEquals(key.getText())) return grid.performItemClick(null, i, i);
                }
                return false;
            }, "key " + digit);
        }
    }

    private static View keyFor(RecyclerView keys, String digit) {
        if (keys.getVisibility() != View.VISIBLE || keys.hasPendingAdapterUpdates()) return null;
        for (int i = 0; i < keys.getChildCount(); i++) {
            TextView text = (TextView) keys.getChildAt(i).findViewById(R.id.textView_Key);
            if (text.getVisibility() == View.VISIBLE && digit.contentEquals(text.getText())
                    && keys.getChildAdapterPosition(keys.getChildAt(i)) != RecyclerView.NO_POSITION) return keys.getChildAt(i);
        }
        return null;
    }

    /** The texts of the visible text views of the current screen, in layout order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(current.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0) text = ((TextView) view).getHint();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** The texts of the dialog showing last. */
    public List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        return texts;
    }

    /** Which screen shows and what it says. */
    public String describe() {
        return current.getClass().getSimpleName() + ": " + String.join(" | ", texts());
    }
}
