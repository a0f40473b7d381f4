// Stands in for the JPush SDK (cn.jpush.android.api.JPushInterface): a push service on the device
// that keeps this app's alias and tags (in its own preferences) and names the broadcast sent
// when the user opens a notification; no push server is reached.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {

    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static final String TAG = "JPush";
    private static boolean debug;

    public static void setDebugMode(boolean enable) {
        debug = enable;
    }

    /**
     * Only stores a flag here, whereas JPush's init also starts its push service and registers the
     * device.
     */
    public static void init(Context context) {
        prefs(context).edit().putBoolean("inited", true).apply();
        if (debug) {
            Log.d(TAG, "push service started for " + context.getPackageName());
        }
    }

    /** Stores the alias and (when not null) the tags; answers 0 on the main looper. */
    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        SharedPreferences.Editor e = prefs(context).edit();
        if (alias != null) {
            e.putString("alias", alias);
        }
        if (tags != null) {
            e.putStringSet("tags", new HashSet<String>(tags));
        }
        e.apply();
        if (debug) {
            Log.d(TAG, "alias=" + alias + " tags=" + tags);
        }
        // The callback always gets 0 here, even for an alias or tags that JPush would reject with
        // an error code.
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, alias, tags);
                }
            });
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
    }
}
