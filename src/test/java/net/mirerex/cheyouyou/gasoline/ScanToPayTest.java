/*
 * Follows paying a shop by QR code through three screens in Robolectric. ScanActivity decodes
 * camera preview frames and, on a shop pay code, opens ScanToPayActivity with the parsed code.
 * That screen sends the U-coin payment to the test server and, on success, opens
 * ScanToPayResultActivity. Frames are built by hand from a QR encoding, so no real camera image is
 * needed. The second test starts the pay screen straight from a ShopPayInfo with a chosen amount,
 * to reach the local and server refusals.
 */
package net.mirerex.cheyouyou.gasoline;

import static net.mirerex.cheyouyou.gasoline.Gas.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;
import java.util.Collections;

import backend.User;
import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.TestServer;
import net.mirerex.cheyouyou.activity.ScanActivity;
import net.mirerex.cheyouyou.activity.ScanToPayActivity;
import net.mirerex.cheyouyou.activity.ScanToPayResultActivity;
import net.mirerex.cheyouyou.domain.ShopPayInfo;
import net.mirerex.cheyouyou.utils.GsonUtils;
import net.mirerex.cheyouyou.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanToPayTest {

    /**
     * A shop pay code as the scanner accepts it: shop name, amount in coins, service id and shop
     * id.
     */
    private static final String WASH = "{\"shopName\":\"优优洗车中心\",\"money\":\"30\",\"serviceId\":\"2\",\"shopid\":\"101\"}";

    @Before
    public void server() {
        TestServer.backend();
    }

    /** Job 6: the camera sees the shop's code, the user pays it in U-coins, the result screen. */
    @Test
    public void paysAShopInUCoinsByScanningItsCode() throws Exception {
        User u = Gas.user("13900005001", 100);
        // without the camera permission the screen asks for it, and leaves if it is refused
        ScanActivity refused = Robolectric.setupActivity(ScanActivity.class);
        // The screen asks for the camera permission on start when it is not granted.
        assertEquals(Manifest.permission.CAMERA, shadowOf(refused).getLastRequestedPermission().requestedPermissions[0]);
        refused.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(refused.isFinishing());
        // Takes any intent the refused screen started off the queue, so the later checks see only
        // what the scanning screen starts.
        shadowOf(refused).getNextStartedActivity();

        // With the permission granted, the next screen opens the camera instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanActivity scan = Robolectric.setupActivity(ScanActivity.class);
        // The camera supplies the preview size that frame builds its bytes for.
        Camera camera = Camera.open();
        // a frame without a code and a code that isn't a shop's pay code: it goes on scanning
        scan.onPreviewFrame(frame(camera, null), camera);
        scan.onPreviewFrame(frame(camera, "http://www.example.com/"), camera);
        // Neither frame starts anything or closes the screen.
        assertNull(shadowOf(scan).getNextStartedActivity());
        assertFalse(scan.isFinishing());

        scan.onPreviewFrame(frame(camera, WASH), camera);
        // A shop's code starts the pay screen and closes the scanner.
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(ScanToPayActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(scan.isFinishing());

        ScanToPayActivity pay = Robolectric.buildActivity(ScanToPayActivity.class, next).setup().get();
        assertEquals("优优洗车中心", text(pay, R.id.tv_shop_name));
        // The amount comes from the code's money field.
        assertEquals("30", text(pay, R.id.u_count));
        pay.findViewById(R.id.submit).performClick();
        // Payment goes through the server, so the test waits until the pay screen starts the
        // result screen.
        TestServer.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        assertTrue(pay.isFinishing());

        ScanToPayResultActivity result = Robolectric.buildActivity(ScanToPayResultActivity.class,
                shadowOf(pay).getNextStartedActivity()).setup().get();
        // The result screen shows the service name for serviceId 2, how it was paid, the amount,
        // the shop and an order number.
        assertEquals("精致洗车", text(result, R.id.service_name));
        assertEquals("U币支付", text(result, R.id.scan_pay));
        assertEquals("30", text(result, R.id.uu_count));
        assertEquals("优优洗车中心", text(result, R.id.shop_name));
        assertFalse(text(result, R.id.number).isEmpty());
        // 100 − 30 = 70 coins, both cached in the app and on the server.
        assertEquals("70", SPUtils.get(result, "uub", ""));
        assertEquals(70, u.uub);
        result.findViewById(R.id.i_see).performClick();
        assertTrue(result.isFinishing());
    }

    /** The amount must be above 0 (app) and within the balance (server); a replaced login gets 417. */
    @Test
    public void refusesBadAmountsAndReplacedLogins() {
        User u = Gas.user("13900005002", 20);
        ScanToPayActivity zero = open("0");
        zero.findViewById(R.id.submit).performClick();
        // 0 is refused by the app itself, before any request.
        assertEquals("U币数量不合法", ShadowToast.getTextOfLatestToast());

        ScanToPayActivity tooMuch = open("30");
        tooMuch.findViewById(R.id.submit).performClick();
        // 30 is over the 20 balance: the server refuses, the screen stays open and nothing is
        // deducted.
        TestServer.waitFor(() -> "U币余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(tooMuch.isFinishing());
        assertEquals(20, u.uub);

        TestServer.backend().newToken(u);
        ScanToPayActivity replaced = open("10");
        replaced.findViewById(R.id.submit).performClick();
        TestServer.waitFor(() -> Gas.RELOGIN.equals(Gas.alertView(R.id.remind_content)));
        assertEquals(20, u.uub);
    }

    private static ScanToPayActivity open(String money) {
        // Only the money field's quoted "30" matches, so just the amount changes. The JSON is
        // parsed into a ShopPayInfo and passed in the "code_info" extra.
        ShopPayInfo info = GsonUtils.fromJson(WASH.replace("\"30\"", "\"" + money + "\""), ShopPayInfo.class);
        return Robolectric.buildActivity(ScanToPayActivity.class,
                new Intent().putExtra("code_info", info)).setup().get();
    }

    /** A camera preview frame (NV21: luminance first) showing this QR code, or a blank one. */
    private static byte[] frame(Camera camera, String code) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds width × height luminance bytes followed by half as many chroma bytes. A 640 ×
        // 480 preview therefore takes 640 × 480 × 3 / 2 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 0xff makes every pixel white, which is the blank frame returned for a null code.
        Arrays.fill(frame, (byte) 0xff);
        if (code != null) {
            // The code is a centred square as large as the shorter side: for 640 × 480, side 480,
            // left 80, top 0.
            int side = Math.min(size.width, size.height);
            BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, side, side,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            int left = (size.width - side) / 2, top = (size.height - side) / 2;
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    if (m.get(x, y)) {
                        // Dark modules become black luminance bytes, indexed row by row across the
                        // full frame width; the chroma part is left as it is.
                        frame[(top + y) * size.width + left + x] = 0;
                    }
                }
            }
        }
        return frame;
    }
}
