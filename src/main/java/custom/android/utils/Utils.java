/*
 * Static UI helpers: sizing a ListView to show all its items, showing bottom and centered dialogs,
 * posting a notification, and building a reminder picker on top of the bottom sheet. The dialog
 * helpers show the dialog before returning it, so callers keep it only to dismiss it later.
 * reminderDialog reports the picked option's list position through a ReminderInterface.
 */
package custom.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import general.Config;
import general.Dictionary;
import general.interfaces.ReminderInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import zaldelio.apps.productivity.R;

public class Utils {
    /**
     * Returns false and changes nothing when the list has no adapter; otherwise sets the list's
     * height to its measured items plus dividers and returns true.
     */
    public static boolean setListViewHeightBasedOnItems(ListView listView) {

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {

            int numberOfItems = listAdapter.getCount();

            // Get total height of all items.
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                // Each item is built fresh and measured with unspecified size, so its natural
                // height is used.
                View item = listAdapter.getView(itemPos, null, listView);
                item.measure(0, 0);
                if (itemPos == (numberOfItems - 1)) {
                    // Every item but the last adds its height plus 9, and the last adds its height
                    // plus 5 minus (9n - 2). With 3 items of height 100, that is 109 + 109 + 100 +
                    // 5 - 25 = 298 before dividers.
                    totalItemsHeight += item.getMeasuredHeight() + 5 - ((numberOfItems * 9) - 2);
                } else {
                    totalItemsHeight += item.getMeasuredHeight() + 9;
                }
            }

            // Get total height of all item dividers.
            int totalDividersHeight = listView.getDividerHeight() *
                    (numberOfItems - 1);

            // Set list height.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Dividers add dividerHeight for each of the n - 1 gaps, so the 3-item example ends at
            // 298 + 2 × dividerHeight.
            params.height = totalItemsHeight + totalDividersHeight;
            listView.setLayoutParams(params);
            listView.requestLayout();

            return true;

        } else {
            return false;
        }

    }

    public static Dialog bottomSheet(View view, Activity activity) {
        final Dialog mBottomSheetDialog = new Dialog(activity, R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        // Full width and content height, anchored to the bottom edge of the screen.
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialog.show();
        return mBottomSheetDialog;
    }

    public static Dialog previewDialog(View view, Activity activity, String source) {
        final Dialog mPreviewDialog = new Dialog(activity, R.style.MaterialDialogSheet);
        mPreviewDialog.setContentView(view);
        mPreviewDialog.setCancelable(true);
        mPreviewDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPreviewDialog.getWindow().setGravity(Gravity.CENTER);
        mPreviewDialog.show();
        // The view must contain an ImageView with id image; tapping it closes the preview.
        ImageView image = (ImageView) view.findViewById(R.id.image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPreviewDialog.dismiss();
            }
        });
        // Image.
        File f = new File(source);
        // source is a file path; Picasso loads it off the main thread and fills the image when
        // ready.
        Picasso.with(activity.getApplicationContext())
                .load(f)
                .into(image);
        return mPreviewDialog;
    }

    /**
     * @param context      The context
     * @param targetIntent The intent that will be seted to open on notification click
     * @param id           The id for the notification
     * @param text         The notification content text
     */
    public static void notification(Context context, Intent targetIntent, int id, String title, String text) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.productivity_icon)
                .setContentTitle(title)
                .setContentText(text);
        // The id is offset by 12345, so id 1 posts as 12346; posting again with the same id
        // replaces the shown notification.
        int NOTIFICATION_ID = id + 12345;
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Request code 0 is shared by every call, so FLAG_UPDATE_CURRENT gives the latest intent's
        // extras to that one pending intent, and FLAG_ONE_SHOT lets it fire only once.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, targetIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        // Add as notification
        builder.setVibrate(new long[]{500, 500, 500, 500, 500});
        // Tapping the notification removes it.
        builder.setAutoCancel(true);
        builder.setSound(soundUri);
        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nManager.notify(NOTIFICATION_ID, builder.build());
    }

    public static Dialog reminderDialog(Activity activity, String current_lang, final ReminderInterface callback){
        View view = activity.getLayoutInflater().inflate(R.layout.new_reminder_bottom_sheet_layout, null);
        final Dialog dialog = Utils.bottomSheet(view, activity);

        TextView lbl_dialog_title = (TextView) view.findViewById(R.id.lbl_dialog_title);
        lbl_dialog_title.setText(Dictionary.getDictionaryValue(current_lang, 21));
        final ListView mainListView;
        ImageView btnClose;
        mainListView = (ListView) view.findViewById(R.id.lvRemindersOptions);

        btnClose = (ImageView) view.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing with the button dismisses without calling the callback.
                dialog.dismiss();
            }
        });
        ArrayList<String> titles = new ArrayList<String>();
        // Each title's position in this list is the index later passed to onReminderPicked.
        titles.addAll(Arrays.asList(Config.getRemindersTitles(current_lang)));
        ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, titles);
        mainListView.setAdapter(listAdapter);

        mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The callback runs before the dialog is dismissed.
                callback.onReminderPicked(position);
                dialog.dismiss();
            }
        });
        return dialog;
    }
}
