// Stands in for cube-sdk (in.srain.cube.util.LocalDisplay): dp to pixels with the display's real
// density; needs no init.
package in.srain.cube.util;

import android.content.res.Resources;

public class LocalDisplay {

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
