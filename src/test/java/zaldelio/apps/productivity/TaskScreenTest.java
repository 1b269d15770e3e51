/*
 * Robolectric tests that open TaskActivity the way the app does, through an intent carrying a
 * "selected_date" or "identifier" extra, and then drive it through clicks, picker dialogs, bottom
 * sheets and the options menu. Each test seeds rows directly through a TaskManager built on a
 * plain helper Activity, so the screen under test only reads them. Results are then checked in the
 * stored database rows, the alarms scheduled in the shadow AlarmManager, and the snackbars, toasts
 * and PreferenceHandler drafts. All times come from `at`, relative to today, so no result depends
 * on the day the tests run.
 */
package zaldelio.apps.productivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zaldelio.apps.productivity.TestSupport.await;

import zaldelio.apps.productivity.TestSupport.Inserted;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import custom.android.utils.DatabaseHandler;
import custom.android.utils.PreferenceHandler;
import custom.cross.CrossInterface;

import general.CalendarManager;
import general.Config;
import general.CustomDate;
import general.Dictionary;
import general.Entity;
import general.TaskManager;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The task screen (TaskActivity with TaskActivityDetailsFragment), opened as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class TaskScreenTest {

    /**
     * A plain resumed Activity, not the screen under test. It is the context for seeding, for
     * DatabaseHandler reads, for PreferenceHandler checks and for building intents.
     */
    private Activity base;
    /**
     * Writes tasks, activities and reminders straight to storage, bypassing the screen, so each
     * test starts from a known state.
     */
    private TaskManager manager;

    @Before
    public void setUp() {
        // setup() runs the activity through create, start and resume, so it is usable as a context
        // before any test body runs.
        base = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new TaskManager(new CrossInterface(base));
    }

    /** Today plus days, at hour:minute. */
    private static long at(int days, int hour, int minute) {
        // getInstance starts from the current moment in the default time zone. Adding to
        // DAY_OF_MONTH rolls into the next month or year when needed.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are zeroed so the value matches exactly what the screen stores.
        // For example, at(2, 9, 30) is 09:30:00.000 two days from today.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static String human(int days, String lang) {
        // Midnight of the given day, formatted by CustomDate in the given language. This is the
        // text the due-date label is expected to show.
        return new CustomDate(new Date(at(days, 0, 0))).getHumanDate(lang);
    }

    private static String due(int days) {
        // The due_date column is compared as a string, so the midnight timestamp is turned into
        // text by concatenating it with "".
        return "" + new CustomDate(new Date(at(days, 0, 0))).getDateAsTimeStamp();
    }

    private static String en(int position) {
        // Messages are compared by dictionary position rather than by literal text. In these tests
        // a new task saved with no title is looked up by name en(4).
        return Dictionary.getDictionaryValue("en", position);
    }

    /** A stored task "Checkup", due today plus days, from one hour to another. */
    private Entity task(String name, int days, int fromHour, int toHour) {
        // The task row is built field by field, with _from and _to stored as epoch milliseconds on
        // the due day.
        Entity task = new Entity();
        task.setString("name", name);
        task.setString("description", "Checkup");
        task.setString("due_date", due(days));
        task.setString("_from", "" + at(days, fromHour, 0));
        task.setString("_to", "" + at(days, toHour, 0));
        task.setString("priority", "1");
        Inserted inserted = new Inserted();
        manager.add(false, task, inserted);
        // The id reported through Inserted is copied back as "identifier", so openTask,
        // addActivity and addReminder can refer to the stored row.
        task.setString("identifier", "" + inserted.id);
        return task;
    }

    private void addActivity(Entity task, String text, String status) {
        Entity item = new Entity();
        // The activity is linked to its task by the task's identifier. A status of "1" shows as a
        // checked box and "0" as unchecked, as editShowsTheTaskAndSavesItsTextsAndMovedAlarms
        // checks.
        item.setString("task", task.getString("identifier"));
        item.setString("activity", text);
        item.setString("status", status);
        manager.addActivity(false, item, new Inserted());
    }

    private String addReminder(Entity task, int position) {
        Entity reminder = new Entity();
        reminder.setString("entity", task.getString("identifier"));
        // "time" holds an offset position, the same index used by the New Reminder sheet and by
        // Config.getReminderValue and getReminderTitle. An entity_type of "1" matches what the
        // screen itself stores for task reminders.
        reminder.setString("entity_type", "1");
        reminder.setString("time", "" + position);
        Inserted inserted = new Inserted();
        manager.addReminder(reminder, inserted);
        // Returned as a string because alarm() parses it to match a PendingIntent request code.
        return "" + inserted.id;
    }

    private Entity row(String table, String where, String... values) {
        // Any table other than "task" or "reminder" falls through to the task-activity field list.
        String[] fields = table.equals("task") ? Config.getTaskFields()
                : table.equals("reminder") ? Config.getReminderFields() : Config.getTaskActivitiesFields();
        // The AtomicReference gives the lambda a holder it can write into. It keeps whatever the
        // callback last received, so the result is null when no row matches.
        AtomicReference<Entity> found = new AtomicReference<>();
        new DatabaseHandler(base, table).fields(fields).where(where, values).get(found::set);
        return found.get();
    }

    private int count(String table) {
        return new DatabaseHandler(base, table).count();
    }

    private TaskActivity open(String extra, String value) throws Exception {
        Intent intent = new Intent(base, TaskActivity.class);
        intent.putExtra(extra, value);
        // setup() creates, starts and resumes the screen with the given extra.
        TaskActivity activity = Robolectric.buildActivity(TaskActivity.class, intent).setup().get();
        // The due-date label being filled is taken as the sign that loading has finished. Settling
        // afterwards lets pending work run before the test reads any views.
        await(() -> !text(activity, R.id.tvDueDate).isEmpty());
        TestSupport.settle();
        return activity;
    }

    /** As the main screen's + button opens it for a day (and the time of day it carries). */
    private TaskActivity openNew(long date) throws Exception {
        // CalendarManager formats the full date and time. That time of day becomes both From and
        // To on a new task, for example 9:30 AM in each.
        return open("selected_date", new CalendarManager().format(new Date(date)));
    }

    /** As Edit on a task row opens it. */
    private TaskActivity openTask(Entity task) throws Exception {
        return open("identifier", task.getString("identifier"));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(View view) {
        view.performClick();
        // Idling the main looper runs any work the click posted, so assertions see its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void save(Activity activity) throws Exception {
        // Every test that calls save also asserts that the screen finished with RESULT_OK, which
        // only happens when the save went through.
        click(activity.findViewById(R.id.btn_action));
        TestSupport.settle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    private static void pickDate(Activity activity, int days) {
        click(activity.findViewById(R.id.tvDueDate));
        // The picker is found by the fragment tag the date-picker library registers it under.
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("Datepickerdialog");
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(at(days, 0, 0));
        // Calendar.MONTH is zero-based, the same convention the picker's onDayOfMonthSelected
        // takes. The day is chosen, and then OK is pressed, as a user would do it.
        picker.onDayOfMonthSelected(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        click(picker.getView().findViewById(R.id.ok));
    }

    private static void pickTime(Activity activity, int field, int hour, int minute) {
        click(activity.findViewById(field));
        TimePickerDialog picker = (TimePickerDialog) activity.getFragmentManager().findFragmentByTag("Timepickerdialog");
        ((RadialPickerLayout) picker.getView().findViewById(R.id.time_picker)).setTime(new Timepoint(hour, minute));
        click(picker.getView().findViewById(R.id.ok));
    }

    /** Opens the New Reminder sheet and taps an offset. */
    private static void pickReminder(Activity activity, int position) throws Exception {
        click(activity.findViewById(R.id.btnNewReminder));
        Dialog sheet = ShadowDialog.getLatestDialog();
        ListView options = sheet.findViewById(R.id.lvRemindersOptions);
        // Idling before counting lets the list adapter populate. The sheet is expected to offer
        // exactly 14 offsets.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(14, options.getCount());
        shadowOf(options).performItemClick(position);
        TestSupport.settle();
        // A tap on an offset must close the sheet.
        assertFalse(sheet.isShowing());
    }

    /** Adds an activity through the New Activity sheet. */
    private static void addActivity(Activity activity, String title) {
        click(activity.findViewById(R.id.btnNewActivity));
        // The most recently shown dialog is taken to be the sheet just opened by the button.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.etActivityTitle)).setText(title);
        click(sheet.findViewById(R.id.btnAddNewActivity));
        assertFalse(sheet.isShowing());
    }

    private static void switchLanguage(Activity activity) {
        // The toolbar's language item is passed straight to onOptionsItemSelected rather than
        // tapped.
        activity.onOptionsItemSelected(languageItem(activity));
    }

    private static MenuItem languageItem(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_language);
    }

    /** The text of the Snackbar shown in the screen's CoordinatorLayout, or null. */
    private static String snackbar(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        // The snackbar text view is looked up under the view with id test. If no snackbar is
        // showing there, the lookup finds nothing and null is returned.
        TextView text = activity.findViewById(R.id.test).findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    private static View listRow(Activity activity, int list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt only returns rows that have been laid out. Idling first makes sure the list
        // has laid out its rows.
        return ((ListView) activity.findViewById(list)).getChildAt(position);
    }

    private static String reminderRow(Activity activity, int position) {
        return ((TextView) listRow(activity, R.id.lvReminders, position).findViewById(R.id.text)).getText().toString();
    }

    /** When the alarm for a reminder id goes off, or null if none is set. */
    private static Long alarm(String reminder) {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // The screen's alarm is matched by its PendingIntent request code, which must equal
            // the reminder's id. parseInt throws if the id is not numeric.
            if (shadowOf(alarm.operation).getRequestCode() == Integer.parseInt(reminder)) {
                return alarm.getTriggerAtMs();
            }
        }
        return null;
    }

    // The jobs

    @Test
    public void newTaskShowsTheDayAndSavesAnUntitledTask() throws Exception {
        TaskActivity activity = openNew(at(2, 9, 30));
        assertEquals(human(2, "en"), text(activity, R.id.tvDueDate));
        assertEquals("9:30 AM", text(activity, R.id.tvFrom));
        assertEquals("9:30 AM", text(activity, R.id.tvTo));
        // A new task shows the hint en(9) in its empty title field.
        assertEquals(en(9), ((EditText) activity.findViewById(R.id.title)).getHint().toString());

        ((EditText) activity.findViewById(R.id.etDescription)).setText("Buy milk");
        save(activity);

        assertEquals(1, count("task"));
        // With the title left empty, the task is stored under the name en(4). Its _from and _to
        // both hold the 9:30 time that was passed in.
        Entity saved = row("task", "name=?", en(4));
        assertEquals("Buy milk", saved.getString("description"));
        assertEquals(due(2), saved.getString("due_date"));
        assertEquals("" + at(2, 9, 30), saved.getString("_from"));
        assertEquals("" + at(2, 9, 30), saved.getString("_to"));
    }

    @Test
    public void editShowsTheTaskAndSavesItsTextsAndMovedAlarms() throws Exception {
        Entity task = task("Dentist", 2, 9, 10);
        addActivity(task, "Call", "1");
        addActivity(task, "Pay", "0");
        // The row for offset position 2 reads "10 minutes before".
        String reminder = addReminder(task, 2);

        TaskActivity activity = openTask(task);
        assertEquals("Dentist", text(activity, R.id.title));
        assertEquals("Checkup", text(activity, R.id.etDescription));
        assertEquals(human(2, "en"), text(activity, R.id.tvDueDate));
        assertEquals("9:00 AM", text(activity, R.id.tvFrom));
        assertEquals("10:00 AM", text(activity, R.id.tvTo));
        View call = listRow(activity, R.id.lvActivities, 0);
        View pay = listRow(activity, R.id.lvActivities, 1);
        assertTrue(((CheckBox) call.findViewById(R.id.cbActivity)).isChecked());
        assertEquals("Call", ((EditText) call.findViewById(R.id.etActivity)).getText().toString());
        assertFalse(((CheckBox) pay.findViewById(R.id.cbActivity)).isChecked());
        assertEquals("10 minutes before", reminderRow(activity, 0));

        ((EditText) activity.findViewById(R.id.title)).setText("Dentist visit");
        ((EditText) pay.findViewById(R.id.etActivity)).setText("Pay the bill");
        // Moving the start from 9:00 to 11:00 passes the 10:00 end, so the end is pushed on by the
        // same two hours to 12:00. The reminder alarm then moves to 11:00 minus 10 minutes, which
        // is 10:50.
        pickTime(activity, R.id.tvFrom, 11, 0);
        save(activity);

        Entity saved = row("task", "identifier=?", task.getString("identifier"));
        assertEquals("Dentist visit", saved.getString("name"));
        assertEquals("" + at(2, 11, 0), saved.getString("_from"));
        assertEquals("" + at(2, 12, 0), saved.getString("_to"));
        // An edited activity text is stored in a task_activity row that is still linked to the
        // same task.
        assertEquals(task.getString("identifier"), row("task_activity", "activity=?", "Pay the bill").getString("task"));
        assertEquals((Long) at(2, 10, 50), alarm(reminder));
    }

    @Test
    public void dueDatePickerRefusesAPastDayAndMovesTheTaskToThePickedDay() throws Exception {
        TaskActivity activity = openNew(at(2, 9, 30));
        // Picking yesterday is refused with snackbar en(0), and the label keeps day 2.
        pickDate(activity, -1);
        assertEquals(en(0), snackbar(activity));
        assertEquals(human(2, "en"), text(activity, R.id.tvDueDate));

        pickDate(activity, 5);
        assertEquals(human(5, "en"), text(activity, R.id.tvDueDate));
        save(activity);

        Entity saved = row("task", "name=?", en(4));
        assertEquals(due(5), saved.getString("due_date"));
        // Moving the due date keeps the time of day, so the start becomes 9:30 on day 5.
        assertEquals("" + at(5, 9, 30), saved.getString("_from"));
    }

    @Test
    public void startPickerRefusesAPastStartAndPushesTheEndOnByTheSameAmount() throws Exception {
        TaskActivity activity = openTask(task("Dentist", 2, 9, 10));
        // The 9 to 10 task starts two hours later, at 11:00, so the end moves two hours to 12:00.
        pickTime(activity, R.id.tvFrom, 11, 0);
        assertEquals("11:00 AM", text(activity, R.id.tvFrom));
        assertEquals("12:00 PM", text(activity, R.id.tvTo));
        // A start that stays before the end leaves the end alone.
        pickTime(activity, R.id.tvFrom, 10, 30);
        assertEquals("10:30 AM", text(activity, R.id.tvFrom));
        assertEquals("12:00 PM", text(activity, R.id.tvTo));

        // After moving the due date to today, a 00:00 start is already past. It is refused with
        // snackbar en(1), and From stays at 10:30.
        pickDate(activity, 0);
        pickTime(activity, R.id.tvFrom, 0, 0);
        assertEquals(en(1), snackbar(activity));
        assertEquals("10:30 AM", text(activity, R.id.tvFrom));
    }

    @Test
    public void endPickerRefusesAnEndBeforeTheStart() throws Exception {
        Entity task = task("Dentist", 2, 9, 10);
        TaskActivity activity = openTask(task);
        // An 8:00 end on a task that starts at 9:00 is refused with snackbar en(3), and the label
        // keeps 10:00.
        pickTime(activity, R.id.tvTo, 8, 0);
        assertEquals(en(3), snackbar(activity));
        assertEquals("10:00 AM", text(activity, R.id.tvTo));

        // An end equal to the start is taken.
        pickTime(activity, R.id.tvTo, 9, 0);
        assertEquals("9:00 AM", text(activity, R.id.tvTo));
        save(activity);
        // The accepted end, equal to the start, is stored as 9:00 on day 2.
        assertEquals("" + at(2, 9, 0), row("task", "identifier=?", task.getString("identifier")).getString("_to"));
    }

    @Test
    public void afterTheDueDateMovesAnEndBeforeTheStartIsRefused() throws Exception {
        TaskActivity activity = openNew(at(1, 9, 0));
        pickTime(activity, R.id.tvTo, 10, 0);
        // Moving the due date from day 1 to day 2 carries the 10:00 end along with it. The stored
        // _to of at(2, 10, 0) confirms this.
        pickDate(activity, 2);
        // The start is now 9:00 on day 2, so an 8:00 end on that day is refused.
        pickTime(activity, R.id.tvTo, 8, 0);
        assertEquals(en(3), snackbar(activity));
        save(activity);
        assertEquals("" + at(2, 10, 0), row("task", "name=?", en(4)).getString("_to"));
    }

    @Test
    public void aStartMovedBeforeARebuiltScreenMovesTheAlarms() throws Exception {
        Entity task = task("Dentist", 2, 9, 10);
        String reminder = addReminder(task, 2);
        // The controller is kept so the same screen can be recreated after the picks.
        ActivityController<TaskActivity> controller = Robolectric.buildActivity(TaskActivity.class,
                new Intent(base, TaskActivity.class).putExtra("identifier", task.getString("identifier"))).setup();
        TestSupport.settle();
        pickDate(controller.get(), 3);
        pickTime(controller.get(), R.id.tvFrom, 11, 0);
        // recreate tears the screen down and builds it again. The picked day and start must still
        // be in force when it saves.
        controller.recreate();
        TestSupport.settle();
        save(controller.get());
        // A start of 11:00 on day 3, minus the 10-minute offset, puts the alarm at 10:50 on day 3.
        assertEquals((Long) at(3, 10, 50), alarm(reminder));
    }

    @Test
    public void activitiesAreAddedCheckedEditedAndDeletedOnANewTask() throws Exception {
        TaskActivity activity = openNew(at(2, 9, 30));
        click(activity.findViewById(R.id.btnNewActivity));
        Dialog sheet = ShadowDialog.getLatestDialog();
        click(sheet.findViewById(R.id.btnAddNewActivity));
        // An empty activity title is refused with toast en(27), and no task row is created.
        assertEquals(en(27), ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("task"));

        ((EditText) sheet.findViewById(R.id.etActivityTitle)).setText("Pack");
        click(sheet.findViewById(R.id.btnAddNewActivity));
        assertFalse(sheet.isShowing());
        // The new task is saved first.
        String id = row("task", "name=?", en(4)).getString("identifier");
        assertEquals(id, row("task_activity", "activity=?", "Pack").getString("task"));
        assertEquals("0", row("task_activity", "activity=?", "Pack").getString("status"));
        addActivity(activity, "Drive");
        // The second activity reuses the task already saved, so there is still only one task row.
        assertEquals(1, count("task"));

        View pack = listRow(activity, R.id.lvActivities, 0);
        assertEquals("Pack", ((EditText) pack.findViewById(R.id.etActivity)).getText().toString());
        assertFalse(((CheckBox) pack.findViewById(R.id.cbActivity)).isChecked());
        // Ticking the checkbox stores status "1" straight away, without pressing save.
        click(pack.findViewById(R.id.cbActivity));
        assertEquals("1", row("task_activity", "activity=?", "Pack").getString("status"));

        EditText drive = listRow(activity, R.id.lvActivities, 1).findViewById(R.id.etActivity);
        assertTrue(drive.requestFocus());
        drive.setText("Drive home");
        // The edited text is stored when the field loses focus.
        drive.clearFocus();
        assertEquals(id, row("task_activity", "activity=?", "Drive home").getString("task"));

        // On a new task, the first activity's delete button works.
        click(pack.findViewById(R.id.btnDelete));
        // The row is removed from storage, and the list drops to one entry.
        assertNull(row("task_activity", "activity=?", "Pack"));
        assertEquals(1, ((ListView) activity.findViewById(R.id.lvActivities)).getCount());
    }

    @Test
    public void remindersAreStoredOncePerOffsetWithAlarmsAndDeleted() throws Exception {
        TaskActivity activity = openNew(at(2, 9, 30));
        pickReminder(activity, 2);
        // The new task is saved first.
        String id = row("task", "name=?", en(4)).getString("identifier");
        Entity before = row("reminder", "time=?", "2");
        assertEquals(id, before.getString("entity"));
        assertEquals("1", before.getString("entity_type"));
        // The alarm fires at the task's start minus the stored offset for position 2.
        assertEquals((Long) (at(2, 9, 30) - Config.getReminderValue(2)), alarm(before.getString("identifier")));

        pickReminder(activity, 2);
        // Picking the same offset again adds no second reminder.
        assertEquals(1, count("reminder"));
        pickReminder(activity, 0);
        // Position 0 puts the alarm at 9:35, five minutes after the 9:30 start.
        assertEquals((Long) at(2, 9, 35), alarm(row("reminder", "time=?", "0").getString("identifier")));
        // The row for offset 2 is listed before the one for offset 0.
        assertEquals(Config.getReminderTitle(2, "en"), reminderRow(activity, 0));
        assertEquals(Config.getReminderTitle(0, "en"), reminderRow(activity, 1));

        click(listRow(activity, R.id.lvReminders, 0).findViewById(R.id.btnDelete));
        assertNull(row("reminder", "time=?", "2"));
        // Deleting a reminder also cancels its alarm, and the task itself stays stored.
        assertNull(alarm(before.getString("identifier")));
        assertEquals(1, ((ListView) activity.findViewById(R.id.lvReminders)).getCount());
        assertEquals(1, count("task"));
    }

    @Test
    public void draftsSurviveARebuiltScreenUntilSaved() throws Exception {
        Entity task = task("Dentist", 2, 9, 10);
        TaskActivity activity = openTask(task);
        EditText description = activity.findViewById(R.id.etDescription);
        assertTrue(description.requestFocus());
        description.setText("Bring the card");
        description.clearFocus();
        pickDate(activity, 3);
        pickTime(activity, R.id.tvFrom, 11, 0);
        pickTime(activity, R.id.tvTo, 13, 0);

        // A second screen opened fresh for the same task shows the unsaved description, date and
        // times. They are held as drafts in PreferenceHandler.
        TaskActivity rebuilt = openTask(task);
        assertEquals("Bring the card", text(rebuilt, R.id.etDescription));
        assertEquals(human(3, "en"), text(rebuilt, R.id.tvDueDate));
        assertEquals("11:00 AM", text(rebuilt, R.id.tvFrom));
        assertEquals("1:00 PM", text(rebuilt, R.id.tvTo));
        save(rebuilt);

        Entity saved = row("task", "identifier=?", task.getString("identifier"));
        assertEquals("Bring the card", saved.getString("description"));
        assertEquals(due(3), saved.getString("due_date"));
        assertEquals("" + at(3, 11, 0), saved.getString("_from"));
        assertEquals("" + at(3, 13, 0), saved.getString("_to"));
        PreferenceHandler drafts = new PreferenceHandler(base);
        // A successful save clears every draft field, so each getter returns null.
        assertNull(drafts.getEditingTaskDescription());
        assertNull(drafts.getEditingTaskDueDate());
        assertNull(drafts.getEditingTaskFrom());
        assertNull(drafts.getEditingTaskTo());
    }

    @Test
    public void languageMenuTogglesSpanishOnTheTaskScreenAndSavesIt() throws Exception {
        TaskActivity activity = openNew(at(2, 9, 30));
        // The menu item names the language the screen would switch to.
        assertEquals("Español", languageItem(activity).getTitle().toString());

        switchLanguage(activity);
        assertEquals("Descripción", text(activity, R.id.lbl_description));
        assertEquals("+ Nueva Actividad", text(activity, R.id.btnNewActivity));
        assertEquals(human(2, "es"), text(activity, R.id.tvDueDate));
        assertEquals("English", languageItem(activity).getTitle().toString());
        // The switch is stored as the app's language. Switching again restores English labels and
        // "en".
        assertEquals("es", new PreferenceHandler(base).getLang());

        switchLanguage(activity);
        assertEquals("Description", text(activity, R.id.lbl_description));
        assertEquals("en", new PreferenceHandler(base).getLang());
    }

    // Rules the jobs rest on

    @Test
    public void midnightShowsAsTwelveAM() throws Exception {
        TaskActivity activity = openNew(at(2, 0, 0));
        // Hour 0 is shown on the 12-hour clock as 12:00 AM.
        assertEquals("12:00 AM", text(activity, R.id.tvFrom));
    }

    @Test
    public void aLanguageSwitchKeepsThePickedDueDate() throws Exception {
        TaskActivity activity = openTask(task("Dentist", 2, 9, 10));
        pickDate(activity, 5);
        switchLanguage(activity);
        // After the switch, the label shows the picked day 5, in Spanish, rather than the stored
        // day 2.
        assertEquals(human(5, "es"), text(activity, R.id.tvDueDate));
    }
}
