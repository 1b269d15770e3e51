package custom.android.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The only step here is to send an intent, with the received extras, to AlarmReciever.
 */
public class AlarmSetter extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, AlarmReciever.class);
        service.putExtras(intent);
        context.sendBroadcast(service);
    }
}
