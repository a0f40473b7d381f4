// Stands in for the UnionPay plugin's pay screen (com.unionpay.uppay.PayActivity), a billing
// stand-in: no money moves. It finishes at once with extra "pay_result" = "fail" (not paid);
// only after the test switch payNext() does the next one answer "success". Without a
// transaction number it answers "fail" too.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

    private static volatile boolean sPayNext;

    /** Test switch: the next pay screen answers "success". */
    public static void payNext() {
        sPayNext = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String tn = getIntent().getStringExtra("tn");
        String result = "fail";
        if (sPayNext && tn != null && tn.length() > 0) {
            sPayNext = false;
            result = "success";
        }
        // The UnionPay plugin can also answer "cancel" when the user backs out; this stub never
        // does.
        setResult(RESULT_OK, new Intent().putExtra("pay_result", result));
        finish();
    }
}
