/*
 * Checks the plate lottery query screen: a city picked from a dialog list, a typed application
 * code, and the result dialog that the server's answer opens. The first test ticks the remember
 * box and reopens the screen, expecting the last city and code to be restored through SPUtils. The
 * second test walks through the local input checks in order and ends with a code that only the
 * server rejects.
 */
package net.mirerex.cheyouyou.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.TestServer;
import net.mirerex.cheyouyou.activity.CarNumberQueryActivity;
import net.mirerex.cheyouyou.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Plate lottery: city and 13-character code, the drawn / not drawn answers, remembering. */
@RunWith(RobolectricTestRunner.class)
public class CarNumberQueryTest {

    @Before
    public void setUp() {
        // Makes sure the test backend is set up before any query is submitted.
        TestServer.backend();
    }

    private static CarNumberQueryActivity open() {
        // The screen shows this title extra in its title bar.
        Intent intent = new Intent().putExtra("title", "摇号查询");
        return Robolectric.buildActivity(CarNumberQueryActivity.class, intent).setup().get();
    }

    private static void pickCity(CarNumberQueryActivity a, int index) {
        a.findViewById(R.id.enter_city_name).performClick();
        // The city picker is an AlertDialog list, where index 0 gives 北京 and index 1 gives 天津, as
        // the tests read back.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
    }

    /** Submits and waits for the result dialog; returns its text. */
    private static String query(CarNumberQueryActivity a, String code) {
        // The dialog shown before submitting is kept so the wait can tell a new result dialog from
        // the city picker or an earlier result. Either of those stays the latest dialog until the
        // answer comes.
        Dialog before = ShadowDialog.getLatestDialog();
        ((EditText) a.findViewById(R.id.enter_car_number)).setText(code);
        a.findViewById(R.id.btn_submit).performClick();
        // Both conditions are needed, because a new dialog alone could be of another kind and only
        // the result dialog has result_content.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.result_content) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.result_content)).getText().toString();
    }

    @Test
    public void aDrawnCodeIsCongratulatedAndTheCodeRemembered() {
        CarNumberQueryActivity a = open();
        assertEquals("摇号查询", ((TextView) a.findViewById(R.id.title_text)).getText().toString());
        pickCity(a, 0);
        assertEquals("北京", ((TextView) a.findViewById(R.id.enter_city_name)).getText().toString());
        ((CheckBox) a.findViewById(R.id.remember_my_info)).setChecked(true);
        // In 北京 the code ending in 0 is drawn and the one ending in 1 is not.
        assertEquals("恭喜您,本次摇号中签！", query(a, "1001234567890"));
        assertEquals("很遗憾,本次摇号未中！", query(a, "1001234567891"));
        pickCity(a, 1); // the same code is not drawn in 天津
        assertEquals("很遗憾,本次摇号未中！", query(a, "1001234567890"));
        // With the box ticked, the flag is stored as true.
        assertEquals(Boolean.TRUE, SPUtils.get(a, "is_remember_apply_code", false));

        // A fresh screen reads back what the last query stored: the city 天津 and the code submitted
        // there.
        CarNumberQueryActivity again = open();
        assertEquals("天津", ((TextView) again.findViewById(R.id.enter_city_name)).getText().toString());
        assertEquals("1001234567890", ((TextView) again.findViewById(R.id.enter_car_number)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.remember_my_info)).isChecked());
    }

    @Test
    public void cityAndThirteenCharacterCodeAreChecked() {
        CarNumberQueryActivity a = open();
        // Both fields empty give a single message naming both.
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择城市以及申请编码", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.enter_car_number)).setText("1001234567890");
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.enter_car_number)).setText("");
        pickCity(a, 2);
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入申请编码", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.enter_car_number)).setText("100123456789");
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("申请编码长度错误", ShadowToast.getTextOfLatestToast());
        // 13 characters that are no application code: the server says so
        ((EditText) a.findViewById(R.id.enter_car_number)).setText("10012345678AB");
        // This toast comes from the request's answer, so the test waits for it instead of reading
        // it at once.
        a.findViewById(R.id.btn_submit).performClick();
        TestServer.waitFor(() -> "申请编码错误".equals(ShadowToast.getTextOfLatestToast()));
        // unchecked: nothing is kept
        assertEquals(false, SPUtils.get(a, "is_remember_apply_code", false));
    }
}
