/*
 * Robolectric tests of the three-step registration: the phone, code and invitation step, then the
 * profile step, then the finish step with its countdown. The first test runs from the main screen
 * through login and the car picker back to the same main screen, and checks what reaches the
 * backend and what is stored locally. The others cover the first step's checks, a car result that
 * carries only the model, and skipping the profile step, where the countdown runs only while the
 * screen is in front.
 */
package net.mirerex.cheyouyou.account;

import static net.mirerex.cheyouyou.account.Account.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.text.SimpleDateFormat;
import java.util.Date;

import backend.Backend;
import backend.User;
import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.TestServer;
import net.mirerex.cheyouyou.activity.LoginActivity;
import net.mirerex.cheyouyou.activity.MainActivity;
import net.mirerex.cheyouyou.activity.RegisterActivity;
import net.mirerex.cheyouyou.activity.SelectCarTypeBrandActivity;
import net.mirerex.cheyouyou.start.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private Backend b;

    @Before
    public void setUp() {
        b = TestServer.backend();
    }

    private ActivityController<RegisterActivity> register() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class);
        i.putExtra("intent_activity", MAIN);
        // The controller is returned, not just the screen, so a test can pause and resume the
        // screen.
        return Robolectric.buildActivity(RegisterActivity.class, i).setup();
    }

    /** Step 1 to the end: a code for the phone, the code typed, the protocol ticked, "next". */
    private void stepOne(RegisterActivity a, String mobile, String invite) {
        type(a, R.id.register_phone_number, mobile);
        click(a, R.id.get_verify_code);
        TestServer.waitFor(() -> TestServer.smsCode(mobile) != null);
        assertFalse(a.findViewById(R.id.get_verify_code).isEnabled());
        type(a, R.id.register_verify_code, TestServer.smsCode(mobile));
        type(a, R.id.register_invite_code, invite);
        ((CheckBox) a.findViewById(R.id.cb_user_protocol)).setChecked(true);
        click(a, R.id.register_next);
        // Step 2's name field appears once the server accepts step 1; until then it is not found.
        TestServer.waitFor(() -> a.findViewById(R.id.user_name) != null);
    }

    /** From the main screen's log in to 注册, and at 完成 back to that main screen with its pages. */
    @Test
    public void registersCompletesProfileAndGoesOn() throws Exception {
        User inviter;
        synchronized (b) {
            inviter = b.createUser("13700000010");
        }
        ActivityController<MainActivity> main = Screens.mainScreen();
        LoginActivity login = loginFrom(main);
        click(login, R.id.register);
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class, next(login)).setup().get();
        // The code is sent in lowercase and must still be accepted as the inviter's code.
        stepOne(a, "13700000001", inviter.inviteCode.toLowerCase());
        User u = b.users.get("13700000001");
        assertEquals(u.token, stored("token"));
        assertEquals(u.inviteCode, stored("invit_code"));
        // The new user records the inviter's code in its original case.
        assertEquals(inviter.inviteCode, u.invitedBy);

        // step 2: name, gender from the drop-down, purchase date, car type, plate
        assertEquals("完善个人信息", text(a, R.id.title_text));
        type(a, R.id.user_name, "李四");
        click(a, R.id.rl_gender);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) pop.getContentView().findViewById(R.id.pop_list);
        assertEquals("男", ((android.widget.TextView) items.getAdapter().getView(0, null, items)
                .findViewById(R.id.pop_text)).getText().toString());
        // Row 1 of the gender list is picked; the click closes the popup and fills in the gender
        // text.
        items.getAdapter().getView(1, null, items).performClick();
        assertFalse(pop.isShowing());
        assertEquals("女", text(a, R.id.gender));
        click(a, R.id.purchase_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work posted by the date dialog's button before the date text is
        // read.
        idle(0);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today, text(a, R.id.purchase_date));
        click(a, R.id.rl_car_type);
        Intent toPicker = next(a);
        assertEquals(SelectCarTypeBrandActivity.class.getName(), toPicker.getComponent().getClassName());
        // Brand row 1, model row 1, displacement row 0; the result is passed back as the picker
        // would.
        shadowOf(a).receiveResult(toPicker, Activity.RESULT_OK, pickCar(toPicker, 1, 1, 0));
        assertEquals("X5", text(a, R.id.car_type));
        type(a, R.id.car_number, "京A12345");
        click(a, R.id.register);
        // Step 3's countdown view shows only once the server has accepted step 2.
        TestServer.waitFor(() -> a.findViewById(R.id.tv_count_time) != null);
        assertEquals("李四", u.name);
        // The server stores the choice as a code, while local storage keeps the text shown.
        assertEquals("F", u.gender);
        assertEquals("2021", u.carModelId);
        assertEquals(today, u.buyCarDate);
        assertEquals("京A12345", u.carNum);
        assertEquals("女", stored("gender"));
        assertEquals("宝马", stored("car_brand"));
        assertEquals("X5", stored("car_model"));
        assertEquals("3.0T", stored("car_pailiang"));
        assertEquals("2015", stored("car_year"));
        assertEquals("2", stored("car_chan_di"));
        assertEquals("2021", stored("car_model_id"));

        // step 3: tapping finish goes on to the page that asked for the log in
        click(a, R.id.register_finish);
        // Finish goes to the screen named when login started and closes registration.
        Intent toMain = next(a);
        assertEquals(MAIN, toMain.getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertSame(main.get(), Screens.follow(toMain, main));
        Screens.assertPagesShow(main.get());
    }

    @Test
    public void stepOneChecksAndPhoneStatus() {
        synchronized (b) {
            b.createUser("13700000011");
        }
        RegisterActivity a = register().get();
        click(a, R.id.register_next);
        // An empty form fails the first check before anything is sent.
        assertEquals("请输入用户名或验证码", ShadowToast.getTextOfLatestToast());
        type(a, R.id.register_phone_number, "13700000002");
        type(a, R.id.register_verify_code, "123456");
        type(a, R.id.register_invite_code, "Y123");
        click(a, R.id.register_next);
        // A code too short for the invitation check is rejected; an empty one skips that check.
        assertEquals("请输入有效邀请码", ShadowToast.getTextOfLatestToast());
        type(a, R.id.register_invite_code, "");
        click(a, R.id.register_next);
        assertEquals("请勾选用户协议", ShadowToast.getTextOfLatestToast());
        type(a, R.id.register_invite_code, "Y1234567");
        click(a, R.id.register_next);
        // A code that passes the invitation check still stops at the unticked protocol.
        assertEquals("请勾选用户协议", ShadowToast.getTextOfLatestToast());

        ((CheckBox) a.findViewById(R.id.cb_user_protocol)).setChecked(true);
        click(a, R.id.register_next);
        waitForToast("验证码错误");
        // A wrong code creates no user.
        assertNull(b.users.get("13700000002"));

        type(a, R.id.register_phone_number, "1370000");
        click(a, R.id.get_verify_code);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(a, R.id.register_phone_number, "13700000011");
        click(a, R.id.get_verify_code);
        waitForToast("该手机号已经注册");
        assertTrue(a.findViewById(R.id.get_verify_code).isEnabled());
        // An already registered phone gets no code, and the button stays enabled.
        assertNull(TestServer.smsCode("13700000011"));
    }

    /** A car whose pick carries no displacement details is still sent, and the page moves on. */
    @Test
    public void stepTwoTakesACarWithoutDisplacementDetails() {
        RegisterActivity a = register().get();
        stepOne(a, "13700000004", "");
        type(a, R.id.user_name, "赵六");
        ((android.widget.TextView) a.findViewById(R.id.gender)).setText("男");
        ((android.widget.TextView) a.findViewById(R.id.purchase_date)).setText("2016-01-02");
        click(a, R.id.rl_car_type);
        shadowOf(a).receiveResult(next(a), Activity.RESULT_OK,
                new Intent().putExtra("car_model", "X5").putExtra("car_model_id", 2021));
        type(a, R.id.car_number, "京B12345");
        click(a, R.id.register);
        TestServer.waitFor(() -> a.findViewById(R.id.tv_count_time) != null);
        assertEquals("2021", b.users.get("13700000004").carModelId);
        assertEquals("京B12345", stored("car_num"));
    }

    @Test
    public void stepTwoNeedsEveryFieldOrASkipAndStepThreeCountsDown() {
        ActivityController<RegisterActivity> c = register();
        RegisterActivity a = c.get();
        stepOne(a, "13700000003", "");
        type(a, R.id.user_name, "王五");
        click(a, R.id.register);
        // With a name only, step 2 refuses and stays on the page.
        assertEquals("请填写完整的信息", ShadowToast.getTextOfLatestToast());
        assertNotNull(a.findViewById(R.id.user_name));

        // The title's right-hand text skips step 2 without sending the profile.
        click(a, R.id.title_right_text);
        idle(0);
        assertEquals("(3)", text(a, R.id.tv_count_time));
        // away from the page the countdown waits; back on it, it counts down again and moves on once
        c.pause().stop();
        idle(4);
        // Four seconds in the background start nothing.
        assertNull(next(a));
        c.start().resume();
        idle(4);
        assertEquals(MAIN, next(a).getComponent().getClassName());
        // The move on happens once; a second intent would mean the countdown ran twice.
        assertNull(next(a));
        assertTrue(a.isFinishing());
        // The name typed before the skip was never sent.
        assertEquals("", b.users.get("13700000003").name);
    }
}
