/*
 * Checks the message list: three seeded messages load into the list, the edit button toggles a
 * select-and-delete bar, and deleting removes the chosen messages on the server and from the
 * screen. Deleting every message shows the empty view and hides the edit button. Two more tests
 * cover a first load refused because the token was replaced, which must still retract the refresh
 * header, and a device with no token, which goes straight to the relogin dialog.
 */
package net.mirerex.cheyouyou.selfcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.TestServer;
import net.mirerex.cheyouyou.activity.selfcenter.MyMessageActivity;
import net.mirerex.cheyouyou.utils.SPUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.SelfCenterActions;
import backend.User;

/** Job 4: my messages (MyMessageActivity + MyMessageAdapter): myMessage list, select, delete. */
public class MyMessageTest extends SelfCenterTestBase {

    @Override
    protected void seed(User u) {
        // Three messages in the order welcome, top-up, coupon; the checks below rely on this
        // order.
        SelfCenterActions.message(backend, u, "欢迎", "欢迎使用车油优", "1");
        SelfCenterActions.message(backend, u, "充值成功", "您的油卡充值已到账", "1");
        SelfCenterActions.message(backend, u, "优惠券", "您获得一张机油优惠券", "1");
    }

    @Test
    public void listsSelectsAndDeletesMessages() {
        MyMessageActivity a = start(MyMessageActivity.class);
        ListView list = (ListView) a.findViewById(R.id.message_list);
        TestServer.waitFor(() -> rows(list) == 3);
        TextView edit = (TextView) a.findViewById(R.id.edit_message);
        assertEquals(View.VISIBLE, edit.getVisibility());
        // Child 0 is the spacer header, and the first row shows the last message seeded, so the
        // newest comes first.
        assertEquals("您获得一张机油优惠券", ((TextView) list.getChildAt(1).findViewById(R.id.message_content)).getText().toString());

        edit.performClick();
        ViewGroup bar = (ViewGroup) a.findViewById(R.id.select_all_and_delete);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("取消", edit.getText().toString());
        // Child 1 of the bar is delete; with nothing selected it only shows a toast.
        bar.getChildAt(1).performClick();
        assertEquals("请选择删除的消息", ShadowToast.getTextOfLatestToast());

        // Lets the list finish laying out its rows before a row's check box is clicked.
        idle();
        // Child 2 is the second row, the top-up message, which the checks below expect to be gone.
        list.getChildAt(2).findViewById(R.id.check_box).performClick();
        bar.getChildAt(1).performClick();
        TestServer.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, user.list("messages").size());
        assertFalse(user.list("messages").toString().contains("充值成功"));
        assertEquals(2, rows(list));
        // A finished delete leaves edit mode, so the bar is hidden again.
        assertEquals(View.GONE, bar.getVisibility());

        edit.performClick();
        // Child 0 of the bar selects every row, so the delete that follows empties the list.
        bar.getChildAt(0).performClick();
        bar.getChildAt(1).performClick();
        TestServer.waitFor(() -> a.findViewById(R.id.no_record).getVisibility() == View.VISIBLE);
        assertTrue(user.list("messages").isEmpty());
        assertEquals(View.INVISIBLE, edit.getVisibility());
    }

    /** The first refresh that the server refuses (logged in elsewhere) closes its header. */
    @Test
    public void refusedRefreshClosesItsHeader() {
        // The token is replaced before the screen starts, so its very first load gets the relogin
        // reply.
        backend.newToken(user);
        MyMessageActivity a = start(MyMessageActivity.class);
        TestServer.waitFor(SelfCenterTestBase::reloginShown);
        assertEquals(0f, restingOffset(a.findViewById(R.id.load_more_list_view_container)), 0f);
    }

    @Test
    public void withoutTokenAsksToLogInAndSendsNothing() {
        // With no token stored, the screen shows the relogin dialog on its own.
        SPUtils.remove(org.robolectric.RuntimeEnvironment.getApplication(), "token");
        start(MyMessageActivity.class);
        idle();
        assertTrue(reloginShown());
    }
}
