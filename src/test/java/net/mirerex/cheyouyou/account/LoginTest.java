/*
 * Robolectric tests of the SMS-code login against the shared backend. They cover a full login from
 * the main screen and back, the checks on input and phone status, the hourly and daily limits on
 * sending codes, and the hand-off to registration. Users are created straight in the backend under
 * its lock, and the server's clock is moved to reach the daily limit.
 */
package net.mirerex.cheyouyou.account;

import static net.mirerex.cheyouyou.account.Account.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import backend.Backend;
import backend.User;
import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.TestServer;
import net.mirerex.cheyouyou.activity.LoginActivity;
import net.mirerex.cheyouyou.activity.MainActivity;
import net.mirerex.cheyouyou.activity.RegisterActivity;
import net.mirerex.cheyouyou.start.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Backend b;

    @Before
    public void setUp() {
        b = TestServer.backend();
    }

    private LoginActivity login(String intentActivity) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        // The extra names the screen to go to after login; the tests compare it with the main
        // screen's class name.
        i.putExtra("intent_activity", intentActivity);
        return Robolectric.buildActivity(LoginActivity.class, i).setup().get();
    }

    private User registered(String mobile) {
        synchronized (b) {
            // The same phone gives the same user across tests, because the backend is shared.
            return b.users.containsKey(mobile) ? b.users.get(mobile) : b.createUser(mobile);
        }
    }

    /** From the main screen's 个人中心 to the log in, and back to that main screen with its pages. */
    @Test
    public void logsInWithSmsCodeAndGoesOn() throws Exception {
        User u = registered("13900000001");
        u.name = "张三";
        ActivityController<MainActivity> main = Screens.mainScreen();
        LoginActivity a = loginFrom(main);
        type(a, R.id.phone_number, "13900000001");
        click(a, R.id.get_verify_code);
        TestServer.waitFor(() -> TestServer.smsCode("13900000001") != null);
        Button get = (Button) a.findViewById(R.id.get_verify_code);
        // After a code is sent, the button is disabled and shows a 60 second countdown.
        assertFalse(get.isEnabled());
        assertEquals("60s", get.getText().toString());

        type(a, R.id.verify_code, TestServer.smsCode("13900000001"));
        click(a, R.id.login);
        // The login reply arrives on another thread, so the wait keeps idling until the screen
        // finishes.
        TestServer.waitFor(a::isFinishing);
        Intent toMain = next(a);
        assertEquals(MAIN, toMain.getComponent().getClassName());
        assertEquals(u.token, stored("token"));
        assertEquals("张三", stored("name"));
        assertEquals("13900000001", stored("mobile"));

        // 61 s covers the whole 60 s countdown, after which the button is usable again.
        idle(61);
        assertTrue(get.isEnabled());
        assertEquals("获取验证码", get.getText().toString());

        // Following the intent must reuse the stopped main screen rather than open a new one.
        assertSame(main.get(), Screens.follow(toMain, main));
        Screens.assertPagesShow(main.get());
    }

    @Test
    public void checksInputAndPhoneStatus() {
        registered("13900000002");
        LoginActivity a = login("");
        // The checks run in order: no phone, bad phone, no code; each click stops at the first
        // that fails.
        click(a, R.id.login);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(a, R.id.phone_number, "12345");
        click(a, R.id.login);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(a, R.id.phone_number, "13900000002");
        click(a, R.id.login);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        type(a, R.id.verify_code, "000000");
        click(a, R.id.login);
        waitForToast("验证码错误");
        assertFalse(a.isFinishing());
        // A code the server rejects stores no token.
        assertEquals("", stored("token"));

        type(a, R.id.phone_number, "13900000099");
        click(a, R.id.get_verify_code);
        waitForToast("该手机号还未注册");
        assertTrue(a.findViewById(R.id.get_verify_code).isEnabled());
        // An unregistered phone gets no code, and the button stays enabled because no countdown
        // starts.
        assertNull(TestServer.smsCode("13900000099"));
    }

    @Test
    public void smsLimitsOfAnHourAndADay() {
        registered("13900000003");
        LoginActivity a = login("");
        type(a, R.id.phone_number, "13900000003");
        for (int i = 0; i < 3; i++) {
            // Each new code differs from the last one read, and that is how a send is told apart
            // from no send.
            String before = TestServer.smsCode("13900000003");
            click(a, R.id.get_verify_code);
            TestServer.waitFor(() -> TestServer.smsCode("13900000003") != null
                    && !TestServer.smsCode("13900000003").equals(before));
            // The button is disabled for 60 s after each send, so 61 s pass before the next click.
            idle(61);
        }
        click(a, R.id.get_verify_code);
        // Three codes were sent in this hour, so the fourth is refused.
        waitForToast("一小时内不能发送超过3条短信");

        // One hour later the hourly count is clear, but the three earlier sends still count toward
        // the day.
        b.advanceClock(3600 * 1000L);
        try {
            for (int i = 0; i < 2; i++) {
                String before = TestServer.smsCode("13900000003");
                idle(61);
                click(a, R.id.get_verify_code);
                TestServer.waitFor(() -> !TestServer.smsCode("13900000003").equals(before));
            }
            idle(61);
            click(a, R.id.get_verify_code);
            // Three plus two codes reach the daily count of 5, so the sixth is refused.
            waitForToast("24小时内不能发送超过5条短信");
        } finally {
            // The clock is set back even on failure because the same backend serves the later
            // tests.
            b.advanceClock(-3600 * 1000L); // the server's clock back for the other tests
        }
    }

    @Test
    public void registerButtonCarriesTheTarget() {
        LoginActivity a = login(MAIN);
        click(a, R.id.register);
        Intent i = next(a);
        assertEquals(RegisterActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(MAIN, i.getStringExtra("intent_activity"));
        // Login finishes when it hands over to registration, passing on where to go afterwards.
        assertTrue(a.isFinishing());
    }
}
