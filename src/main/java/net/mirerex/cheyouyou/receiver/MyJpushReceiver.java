/*
 * Opens the message screen when the user taps a push notification. The notification's extras JSON
 * is read for its msgtype field. Only the value "1" acts: any open MyMessageActivity is closed and
 * a fresh one is started. Every other broadcast and msgtype is ignored.
 */
package net.mirerex.cheyouyou.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import net.mirerex.cheyouyou.activity.selfcenter.MyMessageActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MyJpushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            String msgType = parseJson(extras);
            if ("1".equals(msgType)) {
                if(MyMessageActivity.instance != null){
                    MyMessageActivity.instance.finish();
                }
                Intent messageIntent = new Intent(context, MyMessageActivity.class);
                // A receiver's context is not an activity, so Android needs this flag to start an
                // activity from it.
                messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(messageIntent);
            }
        }
    }

    /**
     * Returns null when the text is not valid JSON or has no msgtype key. getString throws in both
     * cases and the catch leaves msgType unset, so the caller does nothing.
     */
    private String parseJson(String result) {
        String msgType = null;
        try {
            msgType = new JSONObject(result).getString("msgtype");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msgType;
    }
}
