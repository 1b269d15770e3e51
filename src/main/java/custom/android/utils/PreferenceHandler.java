/*
 * Reads and writes string settings in the app's private shared preferences file "productivity":
 * the language plus five keys prefixed editing_task. Each getter returns null when its key is
 * absent, each setter writes and commits at once, and each remove call deletes the key so its
 * getter returns null again. One editor, made in the constructor, is reused by every write.
 */
package custom.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHandler {

    // Shared Preferences
    SharedPreferences pref;
    // Editor for Shared preferences
    SharedPreferences.Editor editor;
    // Context
    Context _context;
    // Shared pref mode
    int PRIVATE_MODE = 0;
    private static final String PREF_NAME = "productivity";
    private static final String KEY_LANG = "lang";
    private static final String KEY_EDITING_TASK_DESCRIPTION = "editing_task_description";
    private static final String KEY_EDITING_TASK_DUE_DATE = "editing_task_due_date";
    private static final String KEY_EDITING_TASK_FROM = "editing_task_from";
    private static final String KEY_EDITING_TASK_TO = "editing_task_to";
    private static final String KEY_EDITING_TASK_ACTIVITY_DIALOG_TEXT = "editing_task_activity_dialog_text";

    public PreferenceHandler(Context context) {
        this._context = context;
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public String getLang() {
        // Null means no language was ever stored; AlarmReciever stores "en" in that case.
        return pref.getString(KEY_LANG, null);
    }

    public void setLang(String lang) {
        editor.putString(KEY_LANG, lang);
        // commit writes synchronously and blocks the calling thread until the file is saved; any
        // other pending edits on the shared editor are written too.
        editor.commit();
    }


    public String getEditingTaskDescription() {
        return pref.getString(KEY_EDITING_TASK_DESCRIPTION, null);
    }

    public void setEditingTaskDescription(String lang) {
        editor.putString(KEY_EDITING_TASK_DESCRIPTION, lang);
        editor.commit();
    }

    public void removeEditingTaskDescription() {
        // Removing, unlike storing an empty string, lets the getter return null again.
        editor.remove(KEY_EDITING_TASK_DESCRIPTION).commit();
    }



    public String getEditingTaskDueDate() {
        return pref.getString(KEY_EDITING_TASK_DUE_DATE, null);
    }

    public void setEditingTaskDueDate(String lang) {
        editor.putString(KEY_EDITING_TASK_DUE_DATE, lang);
        editor.commit();
    }

    public void removeEditingTaskDueDate() {
        editor.remove(KEY_EDITING_TASK_DUE_DATE).commit();
    }



    public String getEditingTaskFrom() {
        return pref.getString(KEY_EDITING_TASK_FROM, null);
    }

    public void setEditingTaskFrom(String lang) {
        editor.putString(KEY_EDITING_TASK_FROM, lang);
        editor.commit();
    }

    public void removeEditingTaskFrom() {
        editor.remove(KEY_EDITING_TASK_FROM).commit();
    }



    public String getEditingTaskTo() {
        return pref.getString(KEY_EDITING_TASK_TO, null);
    }

    public void setEditingTaskTo(String lang) {
        editor.putString(KEY_EDITING_TASK_TO, lang);
        editor.commit();
    }

    public void removeEditingTaskTo() {
        editor.remove(KEY_EDITING_TASK_TO).commit();
    }



    public String getEditingTaskActivityDialogText() {
        return pref.getString(KEY_EDITING_TASK_ACTIVITY_DIALOG_TEXT, null);
    }

    public void setEditingTaskActivityDialogText(String lang) {
        editor.putString(KEY_EDITING_TASK_ACTIVITY_DIALOG_TEXT, lang);
        editor.commit();
    }

    public void removeEditingTaskActivityDialogText() {
        editor.remove(KEY_EDITING_TASK_ACTIVITY_DIALOG_TEXT).commit();
    }
}
