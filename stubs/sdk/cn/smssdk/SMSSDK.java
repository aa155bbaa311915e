// Stand-in for the SMS code service (cn.smssdk): instead of sending an SMS it makes a random 4-digit code,
// writes it to the log (tag "SMSSDK", message "<country> <phone>: <code>") and keeps it for the check.
package cn.smssdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<>();
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    public static void getVerificationCode(String country, String phone) {
        if (phone == null || !phone.matches("\\d+")) {
            answer(2, new IllegalArgumentException("bad phone number: " + phone));
            return;
        }
        String code = String.format(Locale.US, "%04d", random.nextInt(10000));
        codes.put(country + " " + phone, code);
        Log.i("SMSSDK", country + " " + phone + ": " + code);
        answer(2, null);
    }

    /** A code passes once: it is forgotten when it matches. */
    public static void submitVerificationCode(String country, String phone, String code) {
        String key = country + " " + phone;
        if (code != null && codes.remove(key, code)) {
            answer(3, null);
        } else {
            answer(3, new IllegalArgumentException("wrong code for " + key));
        }
    }

    /** Handlers hear the result on the main thread, after the call returns. */
    private static void answer(int event, Throwable error) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (EventHandler handler : handlers) {
                handler.afterEvent(event, error == null ? -1 : 0, error);
            }
        });
    }
}
