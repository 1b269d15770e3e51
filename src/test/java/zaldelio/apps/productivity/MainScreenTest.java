/*
 * Starts MainActivity under Robolectric and checks the week pager, its seven day tabs, the app
 * bar's day and month, the menu items and the rows of each day's task list. Tasks are written
 * beforehand through a TaskManager on a plain activity, and start waits through settle for the
 * screen's asynchronous loading. list finds the fragment of the current page by its ARG_PAGE
 * argument and waits until both the adapter and the laid-out children reach the expected row
 * count. Row lookups by child position are only valid after that wait. Language and editing drafts
 * are kept through PreferenceHandler and shared across the activities.
 */
package zaldelio.apps.productivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zaldelio.apps.productivity.TestSupport.await;
import static zaldelio.apps.productivity.TestSupport.settle;

import zaldelio.apps.productivity.TestSupport.Inserted;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import custom.android.fragments.TaskListFragment;
import custom.android.utils.AlarmHandler;
import custom.android.utils.DatabaseHandler;
import custom.android.utils.PreferenceHandler;
import custom.cross.CrossInterface;

import general.CalendarManager;
import general.CustomDate;
import general.Entity;
import general.TaskManager;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main screen: the week's tabs, the app bar, the day lists and their rows. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private Activity plain;
    private TaskManager manager;
    /**
     * now is read once, when the test object is built, and the expected tabs, pages and titles are
     * all derived from it.
     */
    private final Calendar now = Calendar.getInstance();
    private final long today = new CustomDate(new Date()).getDateAsTimeStamp();

    @Before
    public void setUp() {
        plain = Robolectric.buildActivity(Activity.class).setup().get();
        // The rows this manager writes are the ones MainActivity lists later in each test.
        manager = new TaskManager(new CrossInterface(plain));
    }

    private Entity addTask(String name, String description, long from) {
        Entity task = new Entity();
        task.setString("name", name);
        task.setString("description", description);
        task.setString("due_date", "" + today);
        task.setString("_from", "" + from);
        // _to equals _from, so these tasks have no duration.
        task.setString("_to", "" + from);
        task.setString("priority", "1");
        Inserted inserted = new Inserted();
        // Added locally only, with network false, so no server is involved.
        manager.add(false, task, inserted);
        task.setString("identifier", "" + inserted.id);
        return task;
    }

    private Entity addActivity(Entity task, String text) {
        Entity item = new Entity();
        item.setString("task", task.getString("identifier"));
        item.setString("activity", text);
        item.setString("status", "0");
        manager.addActivity(false, item, new Inserted());
        return item;
    }

    private MainActivity start() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // settle lets the screen's background loading finish before any assertion runs.
        settle();
        return main;
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String menuTitle(Activity activity, int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id).getTitle().toString();
    }

    private ViewPager pager(MainActivity main) {
        return (ViewPager) main.findViewById(R.id.container);
    }

    private String[] tabs(MainActivity main) {
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        String[] titles = new String[tabs.getTabCount()];
        for (int c = 0; c < titles.length; c++) {
            titles[c] = tabs.getTabAt(c).getText().toString();
        }
        return titles;
    }

    /** Day numbers of the week, Sunday to Saturday, that holds the given day. */
    private String[] week(Calendar day) {
        Calendar c = (Calendar) day.clone();
        // DAY_OF_WEEK is 1 for Sunday, so adding 1 minus the day steps back to Sunday. For
        // example, a Wednesday (4) moves back 3 days.
        c.add(Calendar.DAY_OF_MONTH, 1 - c.get(Calendar.DAY_OF_WEEK));
        String[] days = new String[7];
        for (int i = 0; i < 7; i++) {
            days[i] = "" + c.get(Calendar.DAY_OF_MONTH);
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    /** The task list of the page shown, once it has loaded that many rows. */
    private RecyclerView list(MainActivity main, final int rows) throws Exception {
        final int page = pager(main).getCurrentItem();
        RecyclerView list = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Fragments of other pages, and any whose view is not yet created, are skipped.
            if (fragment.getArguments().getInt(TaskListFragment.ARG_PAGE) == page && fragment.getView() != null) {
                list = (RecyclerView) fragment.getView().findViewById(R.id.listview);
            }
        }
        final RecyclerView found = list;
        // The child count check makes sure the rows are laid out, not just counted by the adapter,
        // before row reads them by position.
        await(() -> found.getAdapter() != null && found.getAdapter().getItemCount() == rows && found.getChildCount() == rows);
        return found;
    }

    private View row(RecyclerView list, int position) {
        // The child index matches the adapter position only while every row is on screen. These
        // tests use at most three rows.
        return list.getChildAt(position);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private String status(Entity task) {
        // Combines the progress percent with the number of rows that have this id and status 1.
        // For example, a done task gives "100/1" and an open one gives "0/0".
        return manager.progress(task) + "/" + new DatabaseHandler(plain, "task").where("identifier=? and status=1", new String[]{task.getString("identifier")}).count();
    }

    @Test
    public void opensOnThisWeekAndTodaysPage() throws Exception {
        MainActivity main = start();

        assertEquals(7, tabs(main).length);
        assertEquals(String.join(",", week(now)), String.join(",", tabs(main)));
        // The page index is DAY_OF_WEEK minus 1, so Sunday is page 0 and Saturday is page 6.
        assertEquals(now.get(Calendar.DAY_OF_WEEK) - 1, pager(main).getCurrentItem());
        assertEquals("" + now.get(Calendar.DAY_OF_MONTH), text(main, R.id.title));
        // The subtitle shows the month name in English when no other language has been chosen.
        assertEquals(new CalendarManager().getMonthString(now.get(Calendar.MONTH), "en"), text(main, R.id.subtitle));
    }

    @Test
    public void theAppBarKeepsAGapBetweenTheDayAndTheMonth() throws Exception {
        MainActivity main = start();
        TextView day = (TextView) main.findViewById(R.id.title);
        TextView month = (TextView) main.findViewById(R.id.subtitle);
        // The month's text begins to the right of where the day's view ends.
        assertTrue(month.getLeft() + month.getPaddingLeft() > day.getRight());
    }

    @Test
    public void selectingAPageShowsItsDayInTheAppBar() throws Exception {
        MainActivity main = start();
        // Picks a page other than the current one, so setCurrentItem really changes the page.
        int page = pager(main).getCurrentItem() == 0 ? 6 : 0;

        pager(main).setCurrentItem(page);

        assertEquals(tabs(main)[page], text(main, R.id.title));
    }

    @Test
    public void draggingPastTheFirstOrLastPageStepsAWeek() throws Exception {
        MainActivity main = start();
        ViewPager pager = pager(main);
        // Switching without smooth scroll makes page 0 current at once.
        pager.setCurrentItem(0, false);
        Calendar previous = (Calendar) now.clone();
        previous.add(Calendar.DAY_OF_MONTH, -7);

        // An empty fake drag while on page 0 counts as going past the start. The pager loads the
        // previous week and shows its Saturday on page 6.
        pager.beginFakeDrag();
        pager.endFakeDrag();
        settle();

        assertEquals(String.join(",", week(previous)), String.join(",", tabs(main)));
        assertEquals(6, pager.getCurrentItem());
        assertEquals(week(previous)[6], text(main, R.id.title));

        // The same empty drag, now on page 6, steps forward to the current week and lands on
        // Sunday, page 0.
        pager.beginFakeDrag();
        pager.endFakeDrag();
        settle();

        assertEquals(String.join(",", week(now)), String.join(",", tabs(main)));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void theCalendarMenuJumpsToTheWeekOfThePickedDate() throws Exception {
        MainActivity main = start();

        shadowOf(main).clickMenuItem(R.id.action_calendar);
        settle();
        DatePickerDialog picker = (DatePickerDialog) main.getFragmentManager().findFragmentByTag("Datepickerdialog");
        picker.onDayOfMonthSelected(2027, Calendar.MARCH, 10);
        // Selecting a day only sets the picker's date. notifyOnDateListener is what hands that
        // date to the activity.
        picker.notifyOnDateListener();
        settle();

        // 10 March 2027 is a Wednesday, so its week runs from Sunday the 7th to Saturday the 13th
        // and the page is 3.
        assertEquals("7,8,9,10,11,12,13", String.join(",", tabs(main)));
        assertEquals(3, pager(main).getCurrentItem());
        assertEquals("10", text(main, R.id.title));
        assertEquals("March", text(main, R.id.subtitle));
    }

    @Test
    public void theLanguageItemTogglesAndTheOtherScreenFollows() throws Exception {
        MainActivity main = start();
        String month = new CalendarManager().getMonthString(now.get(Calendar.MONTH), "es");

        // A single click switches the language to Spanish. The month and the menu titles change at
        // once, and the language item now offers English.
        shadowOf(main).clickMenuItem(R.id.action_language);

        assertEquals("es", new PreferenceHandler(main).getLang());
        assertEquals(month, text(main, R.id.subtitle));
        assertEquals("Calendario", menuTitle(main, R.id.action_calendar));
        assertEquals("English", menuTitle(main, R.id.action_language));

        // The task screen opens in Spanish and switches back to English, which the main screen
        // picks up when it returns.
        main.findViewById(R.id.fab1).performClick();
        // fab1 starts TaskActivity for a result. The recorded intent is then used to build a real
        // TaskActivity.
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        TaskActivity task_screen = Robolectric.buildActivity(TaskActivity.class, opened).setup().get();
        settle();
        assertEquals("Descripción", text(task_screen, R.id.lbl_description));
        shadowOf(task_screen).clickMenuItem(R.id.action_language);
        assertEquals("Description", text(task_screen, R.id.lbl_description));
        // Handing the result back makes the main screen read the language again, which was set
        // back to English in the task screen.
        shadowOf(main).receiveResult(opened, Activity.RESULT_CANCELED, null);

        assertEquals(new CalendarManager().getMonthString(now.get(Calendar.MONTH), "en"), text(main, R.id.subtitle));
        assertEquals("Calendar", menuTitle(main, R.id.action_calendar));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aDayListsItsTasksByStartTimeWithADividerAndReloadsOnPull() throws Exception {
        Calendar nine = (Calendar) now.clone();
        nine.set(Calendar.HOUR_OF_DAY, 9);
        nine.set(Calendar.MINUTE, 5);
        Calendar afternoon = (Calendar) nine.clone();
        afternoon.set(Calendar.HOUR_OF_DAY, 14);
        // Call Ana at 14:05 is added before Gym at 9:05, so the row order below must come from the
        // start time.
        addTask("Call Ana", "", afternoon.getTimeInMillis());
        Entity done = addTask("Gym", "Legs", nine.getTimeInMillis());
        done.setString("status", "1");
        // Marking Gym done makes its row show 100%.
        manager.editStatus(false, done, null);
        MainActivity main = start();

        RecyclerView list = list(main, 2);
        // Times use a 12-hour clock with a separate AM/PM field and padded minutes. 9:05 stays
        // 9:05 AM, and 14:05 becomes 2:05 PM.
        assertEquals("9:05", text(row(list, 0), R.id.time));
        assertEquals("AM", text(row(list, 0), R.id.time_type));
        assertEquals("Gym", text(row(list, 0), R.id.title));
        assertEquals("Legs", text(row(list, 0), R.id.description));
        assertEquals("100%", text(row(list, 0), R.id.progress_text));
        assertEquals("2:05", text(row(list, 1), R.id.time));
        assertEquals("PM", text(row(list, 1), R.id.time_type));
        // An empty description hides its view.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.description).getVisibility());
        assertEquals("0%", text(row(list, 1), R.id.progress_text));

        // A thin line between the rows, left of which the row's own background shows.
        Bitmap picture = Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888);
        list.draw(new Canvas(picture));
        int line = row(list, 0).getBottom();
        assertEquals(0xFFDDDDDD, picture.getPixel(list.getWidth() / 2, line));
        // x = 10 falls inside the divider's left inset, so the row's own background shows there.
        assertNotEquals(0xFFDDDDDD, picture.getPixel(10, line));

        addTask("Dinner", "", afternoon.getTimeInMillis() + 3600000);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) ((View) list.getParent());
        // The refresh listener has no getter, so it is read by reflection and called directly, as
        // a pull gesture would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Dinner starts at 15:05 and comes last. The refresh also turns the spinner off.
        assertEquals("Dinner", text(row(list(main, 3), 2), R.id.title));
        assertTrue(!swipe.isRefreshing());
    }

    @Test
    public void tappingARowTogglesItsEditAndDeleteButtons() throws Exception {
        addTask("Gym", "", today + 3600000);
        // Spanish is stored before the screen starts, so the row buttons get Spanish labels.
        new PreferenceHandler(plain).setLang("es");
        MainActivity main = start();
        View row = row(list(main, 1), 0);

        // The first tap on the panel shows the edit and delete buttons, and the second tap hides
        // them again.
        row.findViewById(R.id.task_layout_panel).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.menu_container).getVisibility());
        assertEquals("Editar tarea", text(row, R.id.btn_edit_task));
        assertEquals("Eliminar tarea", text(row, R.id.btn_delete_task));

        row.findViewById(R.id.task_layout_panel).performClick();
        assertEquals(View.GONE, row.findViewById(R.id.menu_container).getVisibility());
    }

    @Test
    public void theCheckboxMarksTheTaskAndItsActivitiesDoneOrOpen() throws Exception {
        Entity task = addTask("Move", "", today + 3600000);
        addActivity(task, "Pack");
        addActivity(task, "Drive");
        MainActivity main = start();
        View row = row(list(main, 1), 0);

        // Checking the box marks the task done and sets its progress to 100. Unchecking it gives
        // "0/0", so its activities are reopened as well.
        row.findViewById(R.id.cbStatus).performClick();
        assertEquals("100/1", status(task));
        assertEquals("100%", text(row, R.id.progress_text));

        row.findViewById(R.id.cbStatus).performClick();
        assertEquals("0/0", status(task));
        assertEquals("0%", text(row, R.id.progress_text));
    }

    @Test
    public void deletingATaskCancelsItsRemindersAndRemovesItsRows() throws Exception {
        addTask("Keep", "", today + 7200000);
        Entity task = addTask("Drop", "", today + 3600000);
        String id = task.getString("identifier");
        addActivity(task, "Pack");
        // Binds document id 9 to the task. No document row is needed for the binding to exist.
        manager.bindDocument(Long.parseLong(id), 9);
        Entity reminder = new Entity();
        reminder.setString("entity", id);
        reminder.setString("time", "2");
        Inserted reminder_id = new Inserted();
        manager.addReminder(reminder, reminder_id);
        Entity alarm = new Entity();
        alarm.setString("type", "1");
        alarm.setString("time", "2");
        // Schedules one alarm with the reminder's id, 3000000 ms (50 minutes) after today, which
        // the delete must cancel.
        new AlarmHandler(plain.getApplicationContext()).set((int) reminder_id.id, today + 3000000, alarm);
        AlarmManager alarms = (AlarmManager) plain.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        MainActivity main = start();

        // Drop starts at +1 hour and Keep at +2 hours, so row 0 of the two is Drop.
        row(list(main, 2), 0).findViewById(R.id.btn_delete_task).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to delete this task?", shadowOf(dialog).getMessage().toString());
        // Only confirming the dialog performs the delete.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        RecyclerView list = list(main, 1);
        assertEquals("Keep", text(row(list, 0), R.id.title));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        for (String table : new String[]{"task_activity", "task_document", "reminder"}) {
            // Reminder rows are linked by the entity column, and the other tables by the task
            // column.
            String column = table.equals("reminder") ? "entity" : "task";
            assertEquals(table, 0, new DatabaseHandler(plain, table).where(column + "=?", new String[]{id}).count());
        }
        assertEquals(1, new DatabaseHandler(plain, "task").count());
    }

    @Test
    public void thePlusButtonOpensTheTaskScreenForTheShownDayAndItsTaskShowsThere() throws Exception {
        MainActivity main = start();
        pager(main).setCurrentItem(6);
        Calendar saturday = (Calendar) now.clone();
        // Moves to this week's Saturday by adding 7 minus DAY_OF_WEEK. For example, a Wednesday
        // (4) plus 3 days.
        saturday.add(Calendar.DAY_OF_MONTH, 7 - now.get(Calendar.DAY_OF_WEEK));

        main.findViewById(R.id.fab1).performClick();
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(TaskActivity.class.getName(), opened.getComponent().getClassName());
        // Only the prefix is checked, so selected_date must begin with that Saturday's date
        // string.
        assertTrue(opened.getStringExtra("selected_date").startsWith(new CustomDate(saturday.getTime()).getAsString()));

        TaskActivity task_screen = Robolectric.buildActivity(TaskActivity.class, opened).setup().get();
        settle();
        // Saving with nothing entered stores a task titled "Untitled task".
        task_screen.findViewById(R.id.btn_action).performClick();
        // RESULT_OK makes the main screen reload, so the new row shows on Saturday's page.
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, null);
        settle();

        assertEquals("Untitled task", text(row(list(main, 1), 0), R.id.title));
    }

    @Test
    public void editOpensTheTaskWithoutDraftsAndTheEditShowsOnReturn() throws Exception {
        addTask("Gym", "", today + 3600000);
        PreferenceHandler drafts = new PreferenceHandler(plain);
        drafts.setEditingTaskDescription("draft");
        drafts.setEditingTaskDueDate("" + today);
        drafts.setEditingTaskFrom("" + today);
        drafts.setEditingTaskTo("" + today);
        // Starting the main screen clears only the description draft. The due date, from and to
        // drafts survive until a task is opened for editing.
        MainActivity main = start();
        // Opening the main screen drops the description draft only.
        assertNull(drafts.getEditingTaskDescription());
        assertEquals("" + today, drafts.getEditingTaskDueDate());

        View row = row(list(main, 1), 0);
        row.findViewById(R.id.task_layout_panel).performClick();
        row.findViewById(R.id.btn_edit_task).performClick();
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        // Opening a task for editing clears the due date, from and to drafts.
        assertNull(drafts.getEditingTaskDueDate());
        assertNull(drafts.getEditingTaskFrom());
        assertNull(drafts.getEditingTaskTo());

        TaskActivity task_screen = Robolectric.buildActivity(TaskActivity.class, opened).setup().get();
        // The task screen fills in the title asynchronously, so the test waits for it before
        // editing.
        await(() -> text(task_screen, R.id.title).equals("Gym"));
        ((TextView) task_screen.findViewById(R.id.title)).setText("Gym at seven");
        task_screen.findViewById(R.id.btn_action).performClick();
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, null);

        // Returning with RESULT_OK reloads the list, so the edited title shows in the same row.
        assertEquals("Gym at seven", text(row(list(main, 1), 0), R.id.title));
    }
}
