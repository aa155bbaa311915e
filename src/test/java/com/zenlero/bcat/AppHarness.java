package com.zenlero.bcat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlero.bcat.services.BluetoothStateService;
import com.zenlero.bcat.utils.PreferenceUtil;
import com.zenlero.bcat.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import bcatserver.BcatServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part around the app under Robolectric: starts what the app asks to start
 * (activities, its service), idles the main looper while background threads answer, and starts the
 * server stand-in that bcat.server points at.
 */
public class AppHarness {
    public static BcatServer server;
    private static final List<ActivityController<?>> controllers = new ArrayList<>();

    /** Starts the server stand-in once and points the app at it. */
    public static BcatServer server() throws Exception {
        if (server == null) {
            server = new BcatServer();
            System.setProperty("bcat.server", server.start(0));
        }
        return server;
    }

    /** Clears what the app keeps in statics, so each test starts like a fresh install. */
    public static void reset() throws Exception {
        for (ActivityController<?> c : controllers) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished and destroyed by the app
            }
        }
        controllers.clear();
        setStatic(PreferenceUtil.class, "instance", null);
        setStatic(EventBus.class, "defaultInstance", null);
        ToastUtils.mToast = null;
        if (server != null) {
            server.setFailing(false);
        }
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Creates the service the application started, as Android would. */
    public static BluetoothStateService startService() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (started == null || !started.getComponent().getClassName().equals(BluetoothStateService.class.getName())) {
            throw new AssertionError("the app did not start BluetoothStateService");
        }
        return Robolectric.buildService(BluetoothStateService.class, started).create().get();
    }

    public static <T extends Activity> T launch(Class<T> c, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    /** Opens the screen the app last asked for, or returns null when it asked for none. */
    @SuppressWarnings("unchecked")
    public static Activity follow() throws Exception {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        return launch((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done holds, for answers that come from other threads. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Clicks and lets ButterKnife's debouncing flag reset. */
    public static void click(View view) {
        view.performClick();
        idle();
    }

    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    public static void later(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The visible texts under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
