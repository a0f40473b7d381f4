/*
 * Exercises the coupon list screen: listing coupons, redeeming an engine-oil coupon to an address
 * chosen on the address list, the empty view with retry, and the relogin dialog when the server
 * refuses the cached token. Coupons and addresses are written straight into the backend under its
 * lock before the screen asks for them. The address pick runs as a real address-list activity,
 * whose result is fed back into the coupon screen with receiveResult.
 */
package net.mirerex.cheyouyou.shop;

import static net.mirerex.cheyouyou.shop.Shop.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.ShopActions;
import backend.User;
import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.TestServer;
import net.mirerex.cheyouyou.activity.ManagementAdressActivity;
import net.mirerex.cheyouyou.activity.selfcenter.MyCouponsActivity;
import net.mirerex.cheyouyou.utils.SPUtils;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CouponsTest {

    @Before
    public void server() {
        TestServer.backend();
    }

    /** Job 4: the coupons list; an engine-oil coupon redeemed to an address picked on the address list. */
    @Test
    public void redeemsAnEngineOilCouponToAnAddress() throws Exception {
        User u = Shop.user("13800007031", "0");
        Backend b = TestServer.backend();
        JSONObject oil;
        synchronized (b) {
            Shop.address(u, "张三", "13912345678", "北京市朝阳区1号", true);
            // The oil coupon carries 20 U-coins and a goods name. The gas coupon has neither, and
            // its "30" shows on screen as the amount.
            oil = ShopActions.coupon(b, u, "1", "机油兑换券", "11", "金装全合成机油 SN 5W-30", "凭券领取一桶4L机油", 20, "0", "0", 30);
            ShopActions.coupon(b, u, "2", "加油券", "", "", "满300元可用", 0, "30", "300", 30);
        }
        ActivityController<MyCouponsActivity> screen = Robolectric.buildActivity(MyCouponsActivity.class).setup();
        MyCouponsActivity a = screen.get();
        ListView list = a.findViewById(R.id.coupons_List);
        // Rows are read from index 1, so three rows mean both coupons have loaded.
        TestServer.waitFor(() -> list.getAdapter().getCount() == 3);
        View gas = Shop.row(list, 1), row = Shop.row(list, 2);
        assertEquals("30元", text(gas, R.id.coupons_id));
        // Only the oil coupon has a status button; the gas coupon's is GONE.
        assertEquals(View.GONE, gas.findViewById(R.id.btn_coupons_status).getVisibility());
        assertEquals(oil.getString("C_NUMBER"), text(row, R.id.coupons_id));
        // The content joins the goods name, the description and the U-coin count on separate
        // lines.
        assertEquals("金装全合成机油 SN 5W-30\n凭券领取一桶4L机油\nU币20个", text(row, R.id.coupons_content));
        assertEquals("使用", text(row, R.id.btn_coupons_status));

        row.findViewById(R.id.btn_coupons_status).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(ManagementAdressActivity.class.getName(), pick.getComponent().getClassName());
        // The started intent is run as a real address list, so the pick result is the one that
        // screen builds.
        ManagementAdressActivity m = Robolectric.buildActivity(ManagementAdressActivity.class, pick).setup().get();
        ListView addresses = m.findViewById(R.id.address_list);
        // A null adapter means the addresses have not loaded yet.
        TestServer.waitFor(() -> addresses.getAdapter() != null);
        Shop.row(addresses, 0).findViewById(R.id.statue).performClick();
        // The address list's own result code and intent are passed on unchanged.
        shadowOf(a).receiveResult(pick, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());

        // The confirm dialog shows the coupon hint and the picked address before anything is sent.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.coupon_hint), ((TextView) confirm.findViewById(R.id.hint)).getText().toString());
        assertEquals("北京市朝阳区1号", ((TextView) confirm.findViewById(R.id.address)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
        // After success the coupon's 20 U-coins are in the cached uub.
        assertEquals("20", SPUtils.get(a, "uub", ""));
        assertEquals("1", SPUtils.get(a, "coupans", "")); // the gasoline coupon is left
        // The server row itself is marked used, and the list row is relabelled 已使用 in place.
        assertEquals("1", oil.getString("U_STATUS"));
        assertEquals("已使用", text(Shop.row(list, 2), R.id.btn_coupons_status));
        screen.pause().stop().destroy(); // its onEvent(List) handler leaves the event centre
    }

    /** No coupons: the no-record view; a coupon since: the retry shows it; a replaced token: the relogin dialog. */
    @Test
    public void noCouponsAndRelogin() {
        User u = Shop.user("13800007032", "0");
        Backend b = TestServer.backend();
        ActivityController<MyCouponsActivity> screen = Robolectric.buildActivity(MyCouponsActivity.class).setup();
        MyCouponsActivity a = screen.get();
        // With no coupons the no-record view shows and the pull-to-refresh frame is GONE.
        TestServer.waitFor(() -> a.findViewById(R.id.no_record).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.load_more_list_view_ptr_frame).getVisibility());

        // a coupon since: the retry shows the list again
        synchronized (b) {
            ShopActions.coupon(b, u, "2", "加油券", "", "", "满300元可用", 0, "30", "300", 30);
        }
        a.findViewById(R.id.retry).performClick();
        ListView list = a.findViewById(R.id.coupons_List);
        // The list has a header view, so the wrapped adapter's count of 1 is the one coupon.
        TestServer.waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.load_more_list_view_ptr_frame).getVisibility());

        // Overwriting the cached token makes the server refuse the next request. The retry then
        // opens the relogin dialog, which is recognised by its remind_content view.
        SPUtils.put(a, "token", "gone");
        a.findViewById(R.id.retry).performClick();
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.remind_content) != null);
        screen.pause().stop().destroy();
    }

    /** The first refresh that the server refuses (logged in elsewhere) closes its header. */
    @Test
    public void refusedRefreshClosesItsHeader() {
        Shop.user("13800007033", "0");
        // The token is broken before the screen starts, so its very first refresh is refused.
        SPUtils.put(RuntimeEnvironment.getApplication(), "token", "gone");
        ActivityController<MyCouponsActivity> screen = Robolectric.buildActivity(MyCouponsActivity.class).setup();
        MyCouponsActivity a = screen.get();
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Two seconds of main-looper time let the header close. A translationY back at 0 means the
        // container is no longer pulled down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0f, a.findViewById(R.id.load_more_list_view_container).getTranslationY(), 0f);
        screen.pause().stop().destroy();
    }
}
