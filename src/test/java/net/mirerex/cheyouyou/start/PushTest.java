/*
 * Tests how the app handles an opened JPush notification. A notification-opened broadcast is sent
 * with the app's package as its category and the message JSON as its extra. Once the main looper
 * has run the receivers, the first screen started on the application context is returned. A
 * message of type "1" should open the message list, while type "2" opens nothing.
 */
package net.mirerex.cheyouyou.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import net.mirerex.cheyouyou.activity.selfcenter.MyMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 7: an opened push notification of a message opens the messages. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Screens are started from the application rather than from an activity, so the
     * started-activity queue is read from the application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent open(String extras) {
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        // The package category marks the broadcast as addressed to this app.
        opened.addCategory(app.getPackageName());
        opened.putExtra(JPushInterface.EXTRA_EXTRA, extras);
        app.sendBroadcast(opened);
        // Broadcasts are delivered on the main looper, so it must run before any screen has been
        // started.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aMessageNotificationOpensTheMessages() {
        Intent messages = open("{\"msgtype\":\"1\"}");
        assertEquals(MyMessageActivity.class.getName(), messages.getComponent().getClassName());
        // A screen started from a receiver's non-activity context needs FLAG_ACTIVITY_NEW_TASK, so
        // the test checks that the flag is set.
        assertTrue((messages.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // After the first open() took its screen off the queue, null here means type "2" started
        // nothing.
        assertNull(open("{\"msgtype\":\"2\"}"));
    }
}
