/*
 * Fixtures shared by the shop tests. User and address helpers change the test backend's data while
 * holding the backend's lock, then return what the screens will read back. Goods are built from
 * compact "G_ID/litres/price/U-coins" strings in the order given, and that order decides the order
 * of the screens' count blocks. Small view helpers read a TextView's text and lay out a ListView
 * so that a row exists to inspect.
 */
package net.mirerex.cheyouyou.shop;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import backend.Backend;
import backend.User;
import net.mirerex.cheyouyou.TestServer;
import net.mirerex.cheyouyou.domain.BrandGoodsDetailInfo;
import net.mirerex.cheyouyou.domain.BrandGoodsModel;

import org.json.JSONObject;

/** What the shop tests share: users with a car and addresses, goods of the catalogue, list rows. */
class Shop {

    /** A user with this car (car_model_id, "0" none) logged in on this device. */
    static User user(String mobile, String carModelId) {
        // The backend object is the lock here, so a user is never created or changed while other
        // code holds that lock. An existing mobile is reused, which lets a test call this twice
        // with a new car.
        Backend b = TestServer.backend();
        synchronized (b) {
            User u = b.users.containsKey(mobile) ? b.users.get(mobile) : b.createUser(mobile);
            u.carModelId = carModelId;
        }
        // The login happens after the lock is released, and the result is what the server holds
        // for that mobile.
        return TestServer.loggedIn(mobile);
    }

    /** An address of the user kept by the server (as myAddress add keeps it). */
    static JSONObject address(User u, String name, String phone, String detail, boolean isDefault) throws Exception {
        Backend b = TestServer.backend();
        synchronized (b) {
            // Every field is a string, as the server stores it, and IDs come from the backend's
            // own counter, so two addresses never share one; IS_DEFAULT is "1" or "0".
            JSONObject a = new JSONObject().put("ID", String.valueOf(b.nextId())).put("USER_ID", String.valueOf(u.id))
                    .put("CONSIGNEE", name).put("PHONE", phone).put("ADDRESS", detail).put("IS_DEFAULT", isDefault ? "1" : "0");
            u.list("addresses").add(a);
            return a;
        }
    }

    /** Goods as buyoil sends them; each spec "G_ID/litres/price/U-coins". */
    static BrandGoodsModel.BrandGoodsInfo goods(String name, String... specs) {
        // BrandGoodsInfo is an inner class, so it needs an enclosing BrandGoodsModel instance to
        // be created.
        BrandGoodsModel.BrandGoodsInfo g = new BrandGoodsModel().new BrandGoodsInfo();
        g.G_NAME = name;
        g.list = new ArrayList<>();
        for (String s : specs) {
            // Each spec must have four parts split on "/"; fewer throws
            // ArrayIndexOutOfBoundsException. "11/4/399.00/40" becomes G_ID 11, 4 L, price 399.00
            // and 40 U-coins.
            String[] f = s.split("/");
            BrandGoodsDetailInfo d = new BrandGoodsDetailInfo();
            d.setG_ID(f[0]);
            d.setG_SPEC(f[1]);
            d.setG_PRICE(f[2]);
            d.setG_UUB(f[3]);
            g.list.add(d);
        }
        return g;
    }

    /** 金装全合成机油 of the server's catalogue: 4 L and 1 L barrels. */
    static BrandGoodsModel.BrandGoodsInfo goldOil() {
        return goods("金装全合成机油 SN 5W-30", "11/4/399.00/40", "12/1/109.00/10");
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is not in the activity.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Same as the Activity form, but searches only beneath v, so two blocks that reuse the same
     * child ids can be read apart.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The row at a list position (header views count), after laying the list out. */
    static View row(ListView list, int position) {
        // A ListView creates child rows only during layout, so it is measured and laid out at a
        // fixed 480×4000 to give it room for many rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // Children are numbered from the first visible position, so the list position is shifted
        // by it; a position outside the laid-out range yields null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }
}
