// Stands in for the UnionPay plugin (com.unionpay.UPPayAssistEx), a billing stand-in: starts the
// plugin's pay screen (the given Activity class, com.unionpay.uppay.PayActivity) for result with
// the transaction number and mode; the screen answers through the caller's onActivityResult.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

    private static final int REQUEST_CODE = 10;

    public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
                                    String tn, String mode) {
        Intent intent = new Intent(activity, payActivity);
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
        // Always returns 0 here, while the UnionPay plugin reports problems, such as a missing
        // plugin, through this value.
        return 0;
    }
}
