/*
 * Tests the order details screen, which splits the requested litres into barrels of the goods'
 * specs, then prices the barrels and totals their U-coins. Each case builds the activity from an
 * Intent that carries goods made by Shop.goods and a litre string, then reads the screen back as
 * text. The count blocks follow the order of the goods' spec list. Submitting checks the agreement
 * box and a positive count in that order, then sends the user to login or straight to order
 * confirmation, depending on the stored token.
 */
package net.mirerex.cheyouyou.shop;

import static net.mirerex.cheyouyou.shop.Shop.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.activity.LoginActivity;
import net.mirerex.cheyouyou.activity.OrderConfirmActivity;
import net.mirerex.cheyouyou.activity.OrderDetailsActivity;
import net.mirerex.cheyouyou.domain.BrandGoodsModel;
import net.mirerex.cheyouyou.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailsTest {

    /**
     * Starts the screen the way callers reach it, with the goods as a Serializable extra and the
     * litres as a string; setup() runs create, start and resume, so the screen is filled in before
     * any assertion.
     */
    private static OrderDetailsActivity details(BrandGoodsModel.BrandGoodsInfo goods, String litres) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class)
                .putExtra("goods_info", goods).putExtra("oil_volume", litres);
        return Robolectric.buildActivity(OrderDetailsActivity.class, i).setup().get();
    }

    /**
     * Joins the two blocks' counts as "first+second", so one assertion covers both. A hidden
     * second block still reports its count, for example "2+0".
     */
    private static String counts(OrderDetailsActivity a) {
        return text(a.findViewById(R.id.order_info_one), R.id.purchase_count) + "+"
                + text(a.findViewById(R.id.order_info_two), R.id.purchase_count);
    }

    /** The litres split into 4 L and 1 L barrels; price and U-coins follow the counts. */
    @Test
    public void barrelsPriceAndUCoins() {
        // With gold oil (4 L at 399.00 and 40 U-coins, 1 L at 109.00 and 10 U-coins), 5 L is one 4
        // L barrel and one 1 L barrel: 399 + 109 = 508.00, and 40 + 10 = 50 U-coins.
        OrderDetailsActivity a = details(Shop.goldOil(), "5");
        assertEquals("5L", text(a, R.id.oil_volume_text));
        assertEquals("1+1", counts(a));
        assertEquals("508.00", text(a, R.id.price_count));
        assertEquals("获赠U币：50个", text(a, R.id.receive_ub));
        assertEquals("(合计节省¥50)", text(a, R.id.save_money));

        // Adding a 4 L barrel gives 2+1, so 798 + 109 = 907.00.
        a.findViewById(R.id.order_info_one).findViewById(R.id.add).performClick();
        assertEquals("907.00", text(a, R.id.price_count));
        View secondMinus = a.findViewById(R.id.order_info_two).findViewById(R.id.minus);
        // The second minus finds the count already at 0 and leaves it there, so two presses from 1
        // end at "2+0": 2 × 399 = 798.00 and 2 × 40 = 80 U-coins.
        secondMinus.performClick();
        secondMinus.performClick();
        assertEquals("2+0", counts(a));
        assertEquals("798.00", text(a, R.id.price_count));
        assertEquals("获赠U币：80个", text(a, R.id.receive_ub));

        // the 1 L spec listed first: 9 L is 2 barrels of 4 L and 1 of 1 L
        assertEquals("1+2", counts(details(Shop.goods("x", "12/1/109.00/10", "11/4/399.00/40"), "9")));
        // one spec: 4 L barrels round up, 1 L barrels take the litres; the second block is hidden
        OrderDetailsActivity only4 = details(Shop.goods("x", "41/4/129.00/12"), "5");
        // Five litres over 4 L barrels rounds up to 2, so 2 × 129 = 258.00 even though that is 8
        // L.
        assertEquals("2+0", counts(only4));
        assertEquals(View.GONE, only4.findViewById(R.id.order_info_two).getVisibility());
        assertEquals("258.00", text(only4, R.id.price_count));
        assertEquals("5+0", counts(details(Shop.goods("x", "12/1/109.00/10"), "5")));
    }

    /** Submit: a positive total and the agreement; without a token the order goes through login. */
    @Test
    public void submitNeedsGoodsAndTheAgreementAndLogsInFirst() {
        // One litre of a 1 L spec starts at one barrel, so removing a single barrel is enough to
        // reach a zero count.
        OrderDetailsActivity a = details(Shop.goods("x", "12/1/109.00/10"), "1");
        View submit = a.findViewById(R.id.submit_btn);
        // The agreement box is checked before the count: the first press fails on the agreement
        // even though the count is 1.
        submit.performClick();
        assertEquals("请勾选用户协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) a.findViewById(R.id.cb_user_protocol)).setChecked(true);
        // With the agreement ticked, the count drops to 0 and the press fails on the count check
        // instead.
        a.findViewById(R.id.order_info_one).findViewById(R.id.minus).performClick();
        submit.performClick();
        assertEquals("请选择正确的商品数目", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.order_info_one).findViewById(R.id.add).performClick();

        // No token is stored yet, so submit opens login and passes the confirmation screen, both
        // counts and the total as string extras (the first under "firs_good_count"), so login can
        // go on to confirmation.
        submit.performClick();
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(OrderConfirmActivity.class.getName(), login.getStringExtra("intent_activity"));
        assertEquals("1", login.getStringExtra("firs_good_count"));
        assertEquals("0", login.getStringExtra("second_good_count"));
        assertEquals("109.00", login.getStringExtra("total_price_count"));

        // Once a token is stored, the same press skips login and hands the goods object itself to
        // the confirmation screen.
        SPUtils.put(a, "token", "t");
        submit.performClick();
        Intent confirm = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals("x", ((BrandGoodsModel.BrandGoodsInfo) confirm.getSerializableExtra("goods_info")).G_NAME);
    }
}
