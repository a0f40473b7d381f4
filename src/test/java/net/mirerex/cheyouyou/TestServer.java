/*
 * Gives every test one shared, lazily started backend and points the app at it through a system
 * property. It also supplies a polling wait that runs the Robolectric main looper, and shortcuts
 * that read sent SMS codes or store a login directly. The backend lives in a static field, so its
 * users, tokens and clock carry over between tests.
 */
package net.mirerex.cheyouyou;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.AccountActions;
import backend.Backend;
import backend.Call;
import backend.Reply;
import backend.User;
import net.mirerex.cheyouyou.event.EventCenter;
import net.mirerex.cheyouyou.utils.DialogUtils;

/**
 * The server stand-in for tests: one Backend per test sandbox on a free loopback port, with
 * System property server.url pointing at it. HttpHelper reads that property once, when it is
 * loaded, so every test that reaches the server calls TestServer.backend() (or another method
 * here) in its @Before, before any screen is started. Screens of earlier tests are never destroyed,
 * so their event handlers are dropped here too: a test starts with none listening.
 */
public class TestServer {

    private static Backend backend;

    public static synchronized Backend backend() {
        try {
            Field subscribers = EventCenter.class.getDeclaredField("mSubscribers");
            subscribers.setAccessible(true);
            ((List<?>) subscribers.get(EventCenter.getInstance())).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Started only once: later tests reuse the same server and URL, which matters because the
        // URL is read only once.
        if (backend == null) {
            backend = Backend.start(0);
            System.setProperty("server.url", backend.url());
        }
        return backend;
    }

    /** Idles the main looper until the condition holds (replies arrive on a worker thread); fails after 5 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        // The looper is idled before each check, so even a condition that already holds runs
        // pending main-thread work first.
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no reply from the server stand-in within 5 s");
            }
            try {
                // A real sleep, because replies are produced on other threads and idling alone
                // would not wait for them.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The last SMS code the server sent to this phone (null if none). */
    public static String smsCode(String mobile) {
        return backend().lastSmsCode(mobile);
    }

    /**
     * A registered user (created if the phone isn't) logged in on this device: a new token, and
     * the token and user record stored the way LoginActivity stores them (myInfo's reply through
     * DialogUtils.saveUserInfoToLocal).
     */
    public static User loggedIn(String mobile) {
        Backend b = backend();
        // The backend's monitor is held while its user map is read and changed, the same lock the
        // tests take around b.users.
        synchronized (b) {
            // The same phone reuses its user; a new token is still issued on each call.
            User u = b.users.containsKey(mobile) ? b.users.get(mobile) : b.createUser(mobile);
            String token = b.newToken(u);
            String reply = Backend.envelope(new Reply(200, "成功", Call.json("userinfo", AccountActions.userinfo(b, u))));
            DialogUtils.saveUserInfoToLocal(reply, token);
            return u;
        }
    }
}
