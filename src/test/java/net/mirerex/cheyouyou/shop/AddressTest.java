/*
 * Drives the address list and the address editor under Robolectric against the test backend,
 * checking both what the screens show and what the server stores. Each test uses its own user
 * number, so its address rows start empty. addresses() opens the list and returns after its first
 * load, and edit() plays one editor round trip that the list has started. Server data is read
 * under the backend's lock, the same monitor held wherever the tests touch backend state directly.
 */
package net.mirerex.cheyouyou.shop;

import static net.mirerex.cheyouyou.shop.Shop.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import backend.User;
import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.TestServer;
import net.mirerex.cheyouyou.activity.AddAdressActivity;
import net.mirerex.cheyouyou.activity.ManagementAdressActivity;
import net.mirerex.cheyouyou.domain.AddressInfo;
import net.mirerex.cheyouyou.utils.SPUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    /**
     * Calls TestServer.backend() before each test, ahead of any screen's first request.
     */
    @Before
    public void server() {
        TestServer.backend();
    }

    /**
     * The optional address_id extra names the row to show as checked, which is the pick mode used
     * by picksAndDeletesAddresses. A null leaves the extra out entirely. The method returns only
     * once the progress bar is GONE, so the first load has finished and rows can be read.
     */
    private static ManagementAdressActivity addresses(String checkedId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ManagementAdressActivity.class);
        if (checkedId != null) {
            i.putExtra("address_id", checkedId);
        }
        ManagementAdressActivity m = Robolectric.buildActivity(ManagementAdressActivity.class, i).setup().get();
        TestServer.waitFor(() -> m.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return m;
    }

    /** Runs the editor the list started, types into it, submits, and hands its result back to the list. */
    private static void edit(ManagementAdressActivity m, String name, String phone, String detail, boolean isDefault) {
        // Takes the queued start off the queue, so the next call sees the following one. A start
        // that was only peeked is still queued and is used here.
        Intent started = shadowOf(m).getNextStartedActivity();
        AddAdressActivity e = Robolectric.buildActivity(AddAdressActivity.class, started).setup().get();
        ((EditText) e.findViewById(R.id.user_name)).setText(name);
        ((EditText) e.findViewById(R.id.phone_number)).setText(phone);
        ((EditText) e.findViewById(R.id.address_detail)).setText(detail);
        ((CheckBox) e.findViewById(R.id.remember_info)).setChecked(isDefault);
        e.findViewById(R.id.btn_submit).performClick();
        // The editor finishes only after the server answers, so this waits for isFinishing before
        // reading its result.
        TestServer.waitFor(e::isFinishing);
        assertEquals(3, shadowOf(e).getResultCode());
        // The editor's result reaches the list only through receiveResult, which passes on the
        // same code and intent. After that the list shows the change.
        shadowOf(m).receiveResult(started, 3, shadowOf(e).getResultIntent());
    }

    /** Job 3: add (with the input checks) and edit through the editor; the server keeps both. */
    @Test
    public void addsAndEditsAddresses() throws Exception {
        User u = Shop.user("13800007021", "0");
        ManagementAdressActivity m = addresses(null);
        // A fresh user has no addresses, so the empty view shows.
        assertEquals(View.VISIBLE, m.findViewById(R.id.no_record).getVisibility());

        m.findViewById(R.id.title_right_text).performClick();
        // peek leaves this add intent queued, so the edit() call below builds a new editor from
        // the same intent.
        Intent add = shadowOf(m).peekNextStartedActivity();
        assertEquals(0, add.getIntExtra("flag", -1));
        AddAdressActivity e = Robolectric.buildActivity(AddAdressActivity.class, add).setup().get();
        assertEquals("添加收货地址", text(e, R.id.title_text));
        // Both checks stop the submit before any request: empty fields first, then the phone
        // format, as the toast after each click shows.
        e.findViewById(R.id.btn_submit).performClick();
        assertEquals("信息不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) e.findViewById(R.id.user_name)).setText("张三");
        ((EditText) e.findViewById(R.id.phone_number)).setText("123");
        ((EditText) e.findViewById(R.id.address_detail)).setText("北京市朝阳区1号");
        e.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入合法手机号", ShadowToast.getTextOfLatestToast());

        // The first address is saved as the default; the second, started by another title click,
        // is not.
        edit(m, "张三", "13912345678", "北京市朝阳区1号", true);
        m.findViewById(R.id.title_right_text).performClick();
        edit(m, "李四", "13912345679", "北京市海淀区2号", false);
        ListView list = m.findViewById(R.id.address_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("张三", text(Shop.row(list, 0), R.id.user_name));
        assertEquals(View.VISIBLE, Shop.row(list, 0).findViewById(R.id.address_defualt).getVisibility());
        // Only the default row shows its marker; the others are INVISIBLE, so they keep the
        // marker's layout space.
        assertEquals(View.INVISIBLE, Shop.row(list, 1).findViewById(R.id.address_defualt).getVisibility());

        // edit the second one into the default: it moves to the top
        list.performItemClick(Shop.row(list, 1), 1, 1);
        // A row tap starts the same editor with flag 1, where the title click used flag 0.
        assertEquals(1, shadowOf(m).peekNextStartedActivity().getIntExtra("flag", -1));
        edit(m, "李四", "13912345679", "北京市海淀区3号", true);
        // The edited row now sits at index 0 of the list.
        assertEquals("北京市海淀区3号", text(Shop.row(list, 0), R.id.address_detail));
        assertEquals(View.INVISIBLE, Shop.row(list, 1).findViewById(R.id.address_defualt).getVisibility());
        // On the server the row order is unchanged: the first-added row lost IS_DEFAULT, and the
        // second holds the new text and the default flag.
        synchronized (TestServer.backend()) {
            JSONObject first = u.list("addresses").get(0), second = u.list("addresses").get(1);
            assertEquals("0", first.getString("IS_DEFAULT"));
            assertEquals("北京市海淀区3号", second.getString("ADDRESS"));
            assertEquals("1", second.getString("IS_DEFAULT"));
        }
    }

    /** Job 3: pick one for the order (result 2, cached), delete through the slid-out button. */
    @Test
    public void picksAndDeletesAddresses() throws Exception {
        User u = Shop.user("13800007022", "0");
        // home is the default and the first row. Its ID opens the list in pick mode with that row
        // checked.
        JSONObject home = Shop.address(u, "张三", "13912345678", "北京市朝阳区1号", true);
        Shop.address(u, "李四", "13912345679", "北京市海淀区2号", false);

        ManagementAdressActivity pick = addresses(home.getString("ID"));
        ListView list = pick.findViewById(R.id.address_list);
        assertTrue(((CheckBox) Shop.row(list, 0).findViewById(R.id.statue)).isChecked());
        // Checking another row picks it at once. The list sets result 2 with that row as an
        // AddressInfo, caches its detail under addressDetail and finishes.
        Shop.row(list, 1).findViewById(R.id.statue).performClick();
        assertEquals(2, shadowOf(pick).getResultCode());
        assertEquals("李四", ((AddressInfo) shadowOf(pick).getResultIntent().getSerializableExtra("address_info")).getUsername());
        assertEquals("北京市海淀区2号", SPUtils.get(pick, "addressDetail", ""));
        assertTrue(pick.isFinishing());

        ManagementAdressActivity m = addresses(home.getString("ID"));
        ListView rows = m.findViewById(R.id.address_list);
        // Deleting row 1 leaves the cached addressName on the remaining row's name.
        Shop.row(rows, 1).findViewById(R.id.delete).performClick();
        TestServer.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("张三", SPUtils.get(m, "addressName", ""));
        Shop.row(rows, 0).findViewById(R.id.delete).performClick();
        TestServer.waitFor(() -> m.findViewById(R.id.no_record).getVisibility() == View.VISIBLE);
        // The default "x" tells a stored empty value apart from a missing key. After the last
        // delete, addressName is stored empty.
        assertEquals("", SPUtils.get(m, "addressName", "x"));
        assertTrue(u.list("addresses").isEmpty());

        // opened with no address checked (an order that has none yet): the list follows a delete too
        Shop.address(u, "张三", "13912345678", "北京市朝阳区1号", true);
        Shop.address(u, "李四", "13912345679", "北京市海淀区2号", false);
        // Without address_id the list still drops the deleted row. The wait is on the row count
        // because no toast is checked here.
        ManagementAdressActivity none = addresses(null);
        ListView left = none.findViewById(R.id.address_list);
        Shop.row(left, 1).findViewById(R.id.delete).performClick();
        TestServer.waitFor(() -> left.getAdapter().getCount() == 1);
        assertEquals("张三", text(Shop.row(left, 0), R.id.user_name));
    }
}
