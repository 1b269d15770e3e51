/*
 * Turns a fired reminder alarm into a notification. It makes sure a language is stored, defaulting
 * to "en", then picks the screen to open from the type extra: type 1 opens the task with its
 * identifier, and a missing type opens the main screen. The notification title is built from the
 * language and time extras, and its text is the title extra.
 */
package custom.android.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import custom.android.utils.PreferenceHandler;
import custom.android.utils.Utils;

import general.Dictionary;

import zaldelio.apps.productivity.MainActivity;
import zaldelio.apps.productivity.TaskActivity;

public class AlarmReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PreferenceHandler preferenceHandler = new PreferenceHandler(context);
        String current_lang = preferenceHandler.getLang();
        if(current_lang == null){
            current_lang = "en";
            preferenceHandler.setLang(current_lang);
        }
        String identifier = intent.getStringExtra("identifier");
        String string_type = intent.getStringExtra("type");
        String title = intent.getStringExtra("title");
        String time = intent.getStringExtra("time");
        Intent targetIntent = null;
        if(string_type != null) {
            // A non-numeric type throws NumberFormatException; numbers other than 1 leave
            // targetIntent null.
            int type = Integer.parseInt(string_type);
            switch (type) {
                case 1: {
                    targetIntent = new Intent(context, TaskActivity.class);
                    targetIntent.putExtra("identifier", identifier);
                    break;
                }
            }
        }else{
            targetIntent = new Intent(context, MainActivity.class);
        }

        // The fixed id 1 becomes 12346 in Utils.notification, so each new reminder replaces the
        // one still shown.
        Utils.notification(context, targetIntent, 1, Dictionary.getTaskReminderSoonTitle(current_lang, time), title);
    }
}
