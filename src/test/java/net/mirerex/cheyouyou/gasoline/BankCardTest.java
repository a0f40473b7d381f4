/*
 * Drives the bank card screens against the test server. The list screen opens a two-step add flow:
 * first the holder and number, then a confirmation screen built from the server's look-up. Cards
 * in the list can then be set as default and deleted. Each step polls a toast, a view or the
 * server's lists for the asynchronous answer, then checks the stored preferences and the server's
 * User. Order matters: the first card becomes the stored one, and later cards leave it alone until
 * one is set as default.
 */
package net.mirerex.cheyouyou.gasoline;

import static net.mirerex.cheyouyou.gasoline.Gas.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import backend.User;
import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.TestServer;
import net.mirerex.cheyouyou.activity.AddBankCardActivity;
import net.mirerex.cheyouyou.activity.BankCardManagmentActivity;
import net.mirerex.cheyouyou.activity.ConfirmBankCardInfoActivity;
import net.mirerex.cheyouyou.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BankCardTest {

    /**
     * Two card numbers that the server's look-up maps to 中国工商银行 and 中国建设银行, as the confirmation
     * screen and the list rows show.
     */
    private static final String ICBC = "6222021234567890123";
    private static final String CCB = "6217001234567890";

    @Before
    public void server() {
        TestServer.backend();
    }

    /** Job 4: the first card through look-up and confirmation, a second one, set default, delete. */
    @Test
    public void addsListsSetsDefaultAndDeletesBankCards() {
        User u = Gas.user("13900005201", 0);
        ActivityController<BankCardManagmentActivity> manage = Robolectric.buildActivity(BankCardManagmentActivity.class).setup();
        BankCardManagmentActivity m = manage.get();
        // The test waits for the empty-list marker so that the add button is clicked only after
        // the first load has answered; with no cards, the add intent carries first_card "1".
        TestServer.waitFor(() -> m.findViewById(R.id.no_record).getVisibility() == View.VISIBLE);
        m.findViewById(R.id.add_bank_card).performClick();
        Intent toAdd = shadowOf(m).getNextStartedActivity();
        assertEquals("1", toAdd.getStringExtra("first_card"));

        ConfirmBankCardInfoActivity confirm = addCard(toAdd, "张三", ICBC);
        assertEquals("中国工商银行", text(confirm, R.id.company_name));
        // The 19-digit number is shown in groups of four, which leaves a last group of three.
        assertEquals("6222 0212 3456 7890 123", text(confirm, R.id.car_num));
        assertEquals("张三", text(confirm, R.id.name));
        confirm.findViewById(R.id.add).performClick();
        TestServer.waitFor(() -> "添加成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(confirm.isFinishing());
        // the first card is the one BuyGasolineActivity shows
        assertEquals(ICBC, SPUtils.get(confirm, "banknum", ""));
        assertEquals("中国工商银行", SPUtils.get(confirm, "bankname", ""));
        // bankid holds the ID that the server gave the new card and recorded on the User.
        assertEquals(u.bankId, SPUtils.get(confirm, "bankid", ""));
        // the same look-up can't be added twice: any refusal reads 提交失败！
        confirm.findViewById(R.id.add).performClick();
        TestServer.waitFor(() -> "提交失败！".equals(ShadowToast.getTextOfLatestToast()));

        // back on the list (it reloads): a later card is only added, the stored card stays
        manage.pause().resume();
        ListView list = m.findViewById(R.id.list);
        // The count is polled because the reload answers asynchronously; right after resume the
        // adapter may still be null.
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        m.findViewById(R.id.add_bank_card).performClick();
        Intent second = shadowOf(m).getNextStartedActivity();
        assertFalse(second.hasExtra("first_card"));
        addCard(second, "张三", CCB).findViewById(R.id.add).performClick();
        // The test waits on the server's list because the confirmation screen is not kept; the
        // stored banknum must still be the first card.
        TestServer.waitFor(() -> u.list("bankCards").size() == 2);
        assertEquals(ICBC, SPUtils.get(m, "banknum", ""));

        manage.pause().resume();
        TestServer.waitFor(() -> list.getAdapter().getCount() == 2);
        View ccb = Gas.row(list, 1);
        assertEquals("中国建设银行", text(ccb, R.id.oil_company_name));
        assertEquals("张三", text(ccb, R.id.user_name));
        ccb.findViewById(R.id.tv_default).performClick();
        TestServer.waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(CCB, SPUtils.get(m, "banknum", ""));
        assertEquals(CCB, u.bankNum);
        // a tapped card goes back to the screen that opened this one
        list.performItemClick(Gas.row(list, 0), 0, 0);
        assertEquals(1, shadowOf(m).getResultCode());
        assertEquals(CCB, shadowOf(m).getResultIntent().getStringExtra("oil_card"));

        // Deleting the default CCB card leaves one row and moves the stored banknum back to ICBC;
        // deleting that last card empties banknum and sets bankIsEmpty.
        Gas.row(list, 0).findViewById(R.id.delete).performClick();
        TestServer.waitFor(() -> list.getAdapter().getCount() == 1 && ICBC.equals(SPUtils.get(m, "banknum", "")));
        Gas.row(list, 0).findViewById(R.id.delete).performClick();
        TestServer.waitFor(() -> m.findViewById(R.id.no_record).getVisibility() == View.VISIBLE);
        assertEquals("", SPUtils.get(m, "banknum", ""));
        assertTrue((Boolean) SPUtils.get(m, "bankIsEmpty", false));
        assertTrue(u.list("bankCards").isEmpty());
    }

    /** Step 1 wants a name, then a number; the server knows only some banks; a replaced login gets 417. */
    @Test
    public void addCardChecks() {
        User u = Gas.user("13900005202", 0);
        AddBankCardActivity add = Robolectric.setupActivity(AddBankCardActivity.class);
        // Fields are checked in order: with both empty, only the name is asked for, and the number
        // is asked for next.
        add.findViewById(R.id.next_step).performClick();
        assertEquals("请输入持卡人姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_user_name)).setText("李四");
        add.findViewById(R.id.next_step).performClick();
        assertEquals("请输入银行卡号", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_car_number)).setText("6011000000000004");
        add.findViewById(R.id.next_step).performClick();
        TestServer.waitFor(() -> "暂不支持该银行的银行卡".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());

        // Once the token is replaced, the next look-up is refused as a login from elsewhere and
        // the remind dialog appears instead.
        TestServer.backend().newToken(u);
        ((EditText) add.findViewById(R.id.et_car_number)).setText(ICBC);
        add.findViewById(R.id.next_step).performClick();
        TestServer.waitFor(() -> Gas.RELOGIN.equals(Gas.alertView(R.id.remind_content)));
        assertFalse(add.isFinishing());
    }

    /** Step 1 with this holder and number: the confirmation screen it starts. */
    private static ConfirmBankCardInfoActivity addCard(Intent start, String name, String number) {
        AddBankCardActivity add = Robolectric.buildActivity(AddBankCardActivity.class, start).setup().get();
        ((EditText) add.findViewById(R.id.et_user_name)).setText(name);
        ((EditText) add.findViewById(R.id.et_car_number)).setText(number);
        add.findViewById(R.id.next_step).performClick();
        // The confirmation screen starts only after the look-up answers. The helper waits with
        // peek, which leaves the intent in place for the getNextStartedActivity call below.
        TestServer.waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
        assertTrue(add.isFinishing());
        return Robolectric.buildActivity(ConfirmBankCardInfoActivity.class, shadowOf(add).getNextStartedActivity())
                .setup().get();
    }
}
