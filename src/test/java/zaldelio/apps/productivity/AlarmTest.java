/*
 * Calls the alarm receivers directly under Robolectric and checks the notification they post under
 * id 12346: its title, text and icon, and the activity its tap opens. The receive helper runs one
 * alarm intent and reads that notification back. The third test goes through AlarmSetter and
 * drains the main looper before it reads.
 */
package zaldelio.apps.productivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import custom.android.recievers.AlarmReciever;
import custom.android.recievers.AlarmSetter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    private final Application context = RuntimeEnvironment.getApplication();

    private Notification receive(Intent alarm) {
        new AlarmReciever().onReceive(context, alarm);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is read back by the fixed id 12346, so each call sees only the most
        // recent notification posted under it.
        return shadowOf(manager).getNotification(12346);
    }

    @Test
    public void aReminderAlarmPostsANotificationThatOpensItsTask() {
        Intent alarm = new Intent(context, AlarmReciever.class);
        alarm.putExtra("identifier", "4");
        alarm.putExtra("type", "1");
        alarm.putExtra("title", "Dentist");
        alarm.putExtra("time", "2");

        Notification notification = receive(alarm);

        // The time extra "2" shows as 10 minutes in the title, while "1" in the next test shows as
        // 5 minutes.
        assertEquals("Remember you have this task in 10 minutes", shadowOf(notification).getContentTitle());
        assertEquals("Dentist", shadowOf(notification).getContentText());
        assertEquals(R.drawable.productivity_icon, notification.getSmallIcon().getResId());
        Intent target = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(TaskActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("4", target.getStringExtra("identifier"));
    }

    @Test
    public void anAlarmWithNoTypeOpensTheMainScreen() {
        // With no type or identifier extra, a tap on the notification leads to MainActivity
        // instead of TaskActivity.
        Intent alarm = new Intent(context, AlarmReciever.class);
        alarm.putExtra("title", "Dentist");
        alarm.putExtra("time", "1");

        Notification notification = receive(alarm);

        assertEquals("Remember you have this task in 5 minutes", shadowOf(notification).getContentTitle());
        Intent target = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), target.getComponent().getClassName());
    }

    @Test
    public void alarmSetterHandsTheAlarmToTheReceiver() {
        Intent alarm = new Intent(context, AlarmSetter.class);
        alarm.putExtra("title", "Dentist");
        alarm.putExtra("time", "1");
        new AlarmSetter().onReceive(context, alarm);
        // Idling the main looper runs whatever AlarmSetter queued there, and the notification is
        // read only after that.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Dentist", shadowOf(shadowOf(manager).getNotification(12346)).getContentText());
    }
}
