/*
 * Checks the engine-oil recommendation screen against the test backend: the car shown, the
 * recommended and other oils, the detail dialog, buying, picking another car, paging, and row
 * reuse in its adapter. Screens load asynchronously, so each assertion follows a
 * TestServer.waitFor on the value it reads. The server address is read once before any screen
 * starts. Each screen is taken through pause, stop and destroy at the end, so its handlers do not
 * stay registered into later tests.
 */
package net.mirerex.cheyouyou.shop;

import static net.mirerex.cheyouyou.shop.Shop.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;
import backend.User;
import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.TestServer;
import net.mirerex.cheyouyou.activity.OrderDetailsActivity;
import net.mirerex.cheyouyou.activity.RecommendMachineOilActivity;
import net.mirerex.cheyouyou.activity.SelectCarTypeBrandActivity;
import net.mirerex.cheyouyou.adapter.SelectedMachineOilDetailAdapter;
import net.mirerex.cheyouyou.domain.BrandGoodsModel;
import net.mirerex.cheyouyou.domain.PaiLiangInfo;
import net.mirerex.cheyouyou.utils.SPUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BuyOilTest {

    /** The server's address, taken before a screen starts (TestServer.backend() drops the screens' event handlers). */
    private String base;

    @Before
    public void server() {
        base = TestServer.backend().base();
    }

    /** Job 1: the oils for the user's car (奥迪 A4L 2.0T: 5 L, turbo oils recommended), detail, buy. */
    @Test
    public void buysEngineOilForTheUsersCar() {
        // This user's list loads without any pick, unlike the "0" user in the next test.
        Shop.user("13800007001", "1011");
        ActivityController<RecommendMachineOilActivity> screen = Robolectric.buildActivity(RecommendMachineOilActivity.class).setup();
        RecommendMachineOilActivity a = screen.get();
        ListView list = a.findViewById(R.id.recomment_list);
        // Waits for the load to show 5L before reading anything else.
        TestServer.waitFor(() -> "5L".equals(text(a, R.id.oil_volume_text)));

        assertEquals("奥迪-A4L-2015款", text(a, R.id.car_type));
        assertEquals("5L", text(a, R.id.oil_volume_text));
        // The volume is also cached as the bare number, without the L.
        assertEquals("5", SPUtils.get(a, "oil_volume", ""));
        // spacer, 为您推荐, 2 turbo oils, 更多选择, 2 other oils
        assertEquals(7, list.getAdapter().getCount());
        // Index 0 is the spacer, so the headers sit at 1 and 4 and the two turbo oils at 2 and 3.
        assertEquals("为您推荐", text(Shop.row(list, 1), R.id.tv));
        assertEquals("更多选择", text(Shop.row(list, 4), R.id.tv));
        View gold = Shop.row(list, 2);
        assertEquals("金装全合成机油 SN 5W-30", text(gold, R.id.oil_type));
        assertEquals("4L", text(gold, R.id.capacity));
        assertEquals("399.00", text(gold, R.id.price));
        // The gold row offers a 4L barrel and a second 1L size.
        assertEquals("1L", text(gold, R.id.second_capacity));
        // the mineral oil comes in 4 L barrels only
        assertEquals(View.INVISIBLE, Shop.row(list, 6).findViewById(R.id.rr_second_price).getVisibility());

        // A tap on the row body opens the detail dialog, which is closed again before buying.
        list.performItemClick(gold, 2, 2);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();

        // The row's buy button, not a row tap, starts the order screen. It passes the cached
        // volume as a string extra and the goods as a Serializable.
        gold.findViewById(R.id.buy).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("5", next.getStringExtra("oil_volume"));
        assertEquals("金装全合成机油 SN 5W-30", ((BrandGoodsModel.BrandGoodsInfo) next.getSerializableExtra("goods_info")).G_NAME);
        screen.pause().stop().destroy(); // its handlers leave the event centre
    }

    /** With no car cached the list waits for a pick; the pick goes to the server (checkcartype) and is cached. */
    @Test
    public void aCarPickedWithThePickerIsSentAndCached() {
        // With car "0" the volume panel stays GONE until a car is picked.
        User u = Shop.user("13800007002", "0");
        ActivityController<RecommendMachineOilActivity> screen = Robolectric.buildActivity(RecommendMachineOilActivity.class).setup();
        RecommendMachineOilActivity a = screen.get();
        assertEquals(View.GONE, a.findViewById(R.id.oil_volume).getVisibility());

        pickAccord(a);
        ListView list = a.findViewById(R.id.recomment_list);
        // Three results arrive on separate paths: carModelId on the server, car_year in the cache
        // and the volume on screen. The test waits for all three.
        TestServer.waitFor(() -> "3011".equals(u.carModelId) && "2015".equals(SPUtils.get(a, "car_year", ""))
                && "5L".equals(text(a, R.id.oil_volume_text)));
        assertEquals("本田 - 雅阁 - 2015款", text(a, R.id.car_type));
        assertEquals("3011", SPUtils.get(a, "car_model_id", ""));
        // a natural-aspiration engine: the semi-synthetic oil is recommended first
        assertEquals("蓝装半合成机油 SM 10W-40", text(Shop.row(list, 2), R.id.oil_type));
        // The logo URL handed back by the picker is cached too. Only non-null is checked, since
        // its value depends on base.
        assertNotNull(SPUtils.get(a, "car_brand_logo_url", null));
        screen.pause().stop().destroy();
    }

    /** Picks 本田 雅阁 2.4L 2015 with the car picker that the screen starts. */
    private void pickAccord(RecommendMachineOilActivity a) {
        ((View) a.findViewById(R.id.icon_car).getParent()).performClick();
        // The click goes to the car icon's parent container, and the started screen must be the
        // brand picker.
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(SelectCarTypeBrandActivity.class.getName(), pick.getComponent().getClassName());
        // The picker result carries the model as a PaiLiangInfo (id, name, displacement, year),
        // plus the brand, model name, model id as an int and a logo URL on this test's server.
        PaiLiangInfo p = new PaiLiangInfo();
        p.setId("3011");
        p.setName("雅阁");
        p.setPailiang("2.4L");
        p.setYear("2015");
        p.setChanDi("1");
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("car_brand", "本田")
                .putExtra("car_model", "雅阁").putExtra("car_model_id", 3011).putExtra("pailiang_info", p)
                .putExtra("car_brand_logo_url", base + "/logo/3.png"));
    }

    /**
     * Counts only the wrapped adapter's rows, leaving out the ListView's own header views such as
     * the spacer. The 7 list rows in the first test are 6 here.
     */
    private static int rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** Another car picked over the cached one: the same list (one spacer) shows the new car's oils. */
    @Test
    public void anotherCarRefreshesTheSameList() {
        Shop.user("13800007003", "1011");
        ActivityController<RecommendMachineOilActivity> screen = Robolectric.buildActivity(RecommendMachineOilActivity.class).setup();
        RecommendMachineOilActivity a = screen.get();
        ListView list = a.findViewById(R.id.recomment_list);
        // 6 rows means the first car's list has loaded. The picked car must replace those rows
        // rather than add a second spacer.
        TestServer.waitFor(() -> rows(list) == 6);
        pickAccord(a);
        TestServer.waitFor(() -> "蓝装半合成机油 SM 10W-40".equals(text(Shop.row(list, 2), R.id.oil_type)));
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(6, rows(list));
        screen.pause().stop().destroy();
    }

    /** More than ten other oils: the second page loads when the list's end is reached. */
    @Test
    public void otherOilsArePagedByTen() throws Exception {
        Backend b = TestServer.backend();
        List<JSONObject> added = new ArrayList<>();
        // The nine copies are added under the backend's lock. Each is rebuilt from row 3's
        // toString as a separate JSONObject, so putting G_NAME leaves row 3 itself unchanged.
        synchronized (b) {
            for (int i = 0; i < 9; i++) { // with the two natural-engine oils: 11 for a turbo car
                added.add(new JSONObject(b.table("goods").get(3).toString()).put("G_NAME", "矿物机油 " + i));
            }
            b.table("goods").addAll(added);
        }
        try {
            Shop.user("13800007004", "1011");
            ActivityController<RecommendMachineOilActivity> screen = Robolectric.buildActivity(RecommendMachineOilActivity.class).setup();
            ListView list = screen.get().findViewById(R.id.recomment_list);
            TestServer.waitFor(() -> rows(list) == 14); // 2 headers, 2 recommended, 10 others
            // Selecting the last row reaches the list's end, which loads the next page. With 11
            // other oils and 10 per page, one more row arrives, taking 14 to 15.
            list.setSelection(list.getCount() - 1);
            TestServer.waitFor(() -> rows(list) == 15);
            screen.pause().stop().destroy();
        } finally {
            // The copies are removed even if an assertion fails, so the goods table is back to its
            // earlier rows for later tests.
            synchronized (b) {
                b.table("goods").removeAll(added);
            }
        }
    }

    /** Rows handed back for reuse: a header shows which header it is, a goods row only its own icons. */
    @Test
    public void recycledRowsShowTheirOwnHeaderAndIcons() {
        BrandGoodsModel.BrandGoodsInfo gold = Shop.goldOil();
        // Only the gold oil gets an icon URL, so its row should hold one small icon and the
        // mineral row none.
        gold.D_GOODS_TYPE = base + "/goods/icon_genuine.png";
        BrandGoodsModel.BrandGoodsInfo mineral = Shop.goods("绿装矿物机油 SL 15W-40", "41/4/129.00/12");
        SelectedMachineOilDetailAdapter adapter = new SelectedMachineOilDetailAdapter(Robolectric.setupActivity(Activity.class),
                new ArrayList<>(Arrays.asList(gold)), new ArrayList<>(Arrays.asList(mineral)));
        // 0 为您推荐, 1 gold, 2 更多选择, 3 mineral
        View more = adapter.getView(2, adapter.getView(0, null, null), null);
        assertEquals("更多选择", text(more, R.id.tv));
        assertEquals(View.GONE, more.findViewById(R.id.rl_common_problem).getVisibility());
        View row = adapter.getView(1, null, null);
        assertEquals(1, ((ViewGroup) row.findViewById(R.id.little_icon_container)).getChildCount());
        // The gold row's view is reused for the mineral row, so its icon container must drop from
        // 1 child to 0.
        row = adapter.getView(3, row, null);
        assertEquals(0, ((ViewGroup) row.findViewById(R.id.little_icon_container)).getChildCount());
    }
}
