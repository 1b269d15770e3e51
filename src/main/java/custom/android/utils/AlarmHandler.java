/*
 * Schedules and cancels reminder alarms that broadcast to AlarmReciever, carrying the entity's
 * identifier, type, title and time as string extras. The request code identifies an alarm, so set
 * and unset must be given the same code to refer to the same one.
 */
package custom.android.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import custom.android.recievers.AlarmReciever;

import general.Entity;

public class AlarmHandler {
    private Context context;

    public AlarmHandler(Context _context) {
        context = _context;
    }

    public void set(int requestCode, long time, Entity entity){
        Intent intentAlarm = new Intent(context, AlarmReciever.class);
        intentAlarm.putExtra("identifier", entity.getString("identifier"));
        intentAlarm.putExtra("type", entity.getString("type"));
        intentAlarm.putExtra("title", entity.getString("title"));
        intentAlarm.putExtra("time", entity.getString("time"));
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // time is wall-clock epoch milliseconds and wakes the device; FLAG_UPDATE_CURRENT with an
        // existing code replaces its extras, and setting the same pending intent again replaces
        // the earlier alarm.
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, PendingIntent.getBroadcast(context, requestCode, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public void unset(int requestCode){
        // Extras are left out because pending intents are matched by component and request code,
        // not by extras.
        Intent intentAlarm = new Intent(context, AlarmReciever.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(PendingIntent.getBroadcast(context, requestCode, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT));
    }
}
