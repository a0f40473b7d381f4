// Stands in for the Alipay SDK (com.alipay.sdk.app.PayTask), a billing stand-in: no money moves.
// pay() answers in Alipay's result format that the order was not paid
// (resultStatus={4000}); only after the test switch payNext() does the next pay() answer paid
// (resultStatus={9000}, result = the order string with &success="true").
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static volatile boolean sPayNext;

    /**
     * The activity is ignored here, whereas Alipay's PayTask uses it to open its payment screen.
     */
    public PayTask(Activity activity) {
    }

    /** Test switch: the next pay() answers paid. */
    public static void payNext() {
        sPayNext = true;
    }

    /** Called on a worker thread with the signed order string; answers the result string. */
    public String pay(String payInfo) {
        if (sPayNext && payInfo != null && payInfo.length() > 0) {
            sPayNext = false;
            return "resultStatus={9000};memo={};result={" + payInfo + "&success=\"true\"}";
        }
        return "resultStatus={4000};memo={订单支付失败};result={}";
    }
}
