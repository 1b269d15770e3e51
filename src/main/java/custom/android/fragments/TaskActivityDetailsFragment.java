/*
 * Drives a screen that creates or edits one task. The task has a title, description, due date,
 * start and end times, a list of activities and a list of reminders with matching alarms. Pickers
 * and text fields store each accepted change in fields such as time_from and task_due_date, and
 * also as draft entries in PreferenceHandler. load_task prefers those drafts to the stored task's
 * values, and clearSavedData removes them once the task is saved from the action button. doAction
 * writes the task through TaskManager, inserting it when selected_task is null and editing it
 * otherwise; adding an activity or a reminder first goes through checkSelectedActivity, so the
 * task is inserted before anything refers to it.
 */
package custom.android.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import custom.android.adapters.ActivityListAdapter;
import custom.android.adapters.ReminderListAdapter;
import custom.android.utils.AlarmHandler;
import custom.android.utils.PreferenceHandler;
import custom.android.utils.Utils;
import custom.cross.CrossInterface;

import general.Config;
import general.CustomDate;
import general.CustomTime;
import general.Dictionary;
import general.Entity;
import general.SessionManager;
import general.TaskManager;
import general.interfaces.AdapterDeleteInterface;
import general.interfaces.DBGetInterface;
import general.interfaces.DBUpdateInterface;
import general.interfaces.DatabaseInsertInterface;
import general.interfaces.ReminderInterface;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import zaldelio.apps.productivity.R;

/**
 * Holds the screen's state in fields shared by many asynchronous database callbacks. The toolbar
 * title, the title field, the action button and the coordinator layout live in the host activity's
 * layout; the other views live in this fragment's own view.
 */
public class TaskActivityDetailsFragment extends Fragment {

    private Activity android_activity;
    private Context mContext;
    private SessionManager session;
    private PreferenceHandler preferenceHandler;
    private String current_lang;
    private TaskManager task_manager;
    private LayoutInflater _inflater;
    /**
     * Activity bottom sheet built by the most recent openBottomSheet call; while it is null,
     * updateDialogGravity does nothing.
     */
    Dialog mBottomSheetDialog;

    private FloatingActionButton btn_action;
    private CollapsingToolbarLayout collapsing_toolbar;
    private CoordinatorLayout coordinatorLayout;
    private EditText et_title;
    private EditText et_task_description;
    private TextView lbl_title;
    private TextView tv_due_date;
    private TextView tv_from;
    private TextView tv_to;

    private TextView lbl_description;
    private TextView lbl_due_date;
    private TextView lbl_from;
    private TextView lbl_to;

    private TextView lbl_activities;
    private Button btnNewActivity;
    private ListView lvActivities;
    private ActivityListAdapter lvActivitiesAdapter;

    private TextView lbl_reminders;
    private Button btnNewReminder;
    private ListView lvReminders;
    private ReminderListAdapter lvRemindersAdapter;
    /**
     * Reminder option positions already set for this task, taken from each reminder's time field.
     * A second pick of the same option is ignored because of this list, and it is updated whenever
     * a reminder is added or deleted.
     */
    private List<Integer> current_reminders;

    private String owner;
    /**
     * Due day as a string that new Date(String) can parse; every CustomTime built for the start,
     * the end and the save uses this string as its day.
     */
    private String selected_date;
    private CustomDate due_date_obj;
    private CustomDate selected_date_obj;
    private CustomTime time_from;
    private CustomTime time_to;
    private CustomDate today;
    private Entity selected_task;

    private List<Entity> reminders;
    private List<Entity> activities;
    private long actual_long_from;

    /**
     * Values last computed for saving. task_from_time is also the base for every reminder alarm,
     * so it must be current before any alarm is set.
     */
    private String task_title;
    private String task_description;
    private long task_due_date;
    private long task_from_time;
    private long task_to_time;

    private AlarmHandler alarmHandler;

    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_TASK_IDENTIFIER = "task_identifier";
    private static final String ARG_SECTION_DATE = "section_date";
    private String section_date;

    Dialog mRemindersBottomSheetDialog;

    /**
     * True only during the doAction call made while a reminder is being added, so that save skips
     * resetReminders; doAction sets it back to false at its end.
     */
    private boolean creating_reminder = false;

    public TaskActivityDetailsFragment(){}

    /**
     * identifier is the task id as a decimal string, later parsed with Integer.parseInt; null
     * opens the screen for a new task. selected_date must be parseable by new Date(String), since
     * a new task takes its due day and start from it.
     */
    public static TaskActivityDetailsFragment newInstance(int sectionNumber, String identifier, String selected_date) {
        TaskActivityDetailsFragment fragment = new TaskActivityDetailsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putString(ARG_TASK_IDENTIFIER, identifier);
        args.putString(ARG_SECTION_DATE, selected_date);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        _inflater = inflater;
        android_activity = getActivity();
        // The application context is used for toasts and for AlarmHandler, so neither holds on to
        // the activity.
        mContext = android_activity.getApplicationContext();

        final View rootView = inflater.inflate(R.layout.fragment_task_details, container, false);

        preferenceHandler = new PreferenceHandler(android_activity);
        // The language must be read before load_task runs, because load_task formats the due date
        // in current_lang.
        getLanguage();

        String task_identifier = getArguments().getString(ARG_TASK_IDENTIFIER);
        section_date = getArguments().getString(ARG_SECTION_DATE);

        task_manager = new TaskManager(new CrossInterface(android_activity));
        session = new SessionManager(new CrossInterface(android_activity));
        // owner takes the session user's identifier and is stamped as responsible on each new
        // activity; it stays null when no user is returned.
        session.get(new DBGetInterface() {
            @Override
            public void onGetPerformed(Entity user) {
                if(user!=null)
                    owner = user.getString("identifier");
            }
        });

        alarmHandler = new AlarmHandler(mContext);

        today = new CustomDate(new Date());

        // These views are looked up in the host activity's layout rather than in rootView.
        coordinatorLayout = (CoordinatorLayout) android_activity.findViewById(R.id.test);
        collapsing_toolbar = (CollapsingToolbarLayout) android_activity.findViewById(R.id.titlebar);
        et_title = (EditText) android_activity.findViewById(R.id.title);
        et_task_description = (EditText) rootView.findViewById(R.id.etDescription);
        lbl_title = (TextView) android_activity.findViewById(R.id.lbl_title);
        tv_due_date = (TextView) rootView.findViewById(R.id.tvDueDate);
        tv_from = (TextView) rootView.findViewById(R.id.tvFrom);
        tv_to = (TextView) rootView.findViewById(R.id.tvTo);

        lvActivities = (ListView) rootView.findViewById(R.id.lvActivities);
        lvReminders = (ListView) rootView.findViewById(R.id.lvReminders);

        btn_action = (FloatingActionButton) android_activity.findViewById(R.id.btn_action);

        // Runs on every layout pass of the coordinator, so the activity bottom sheet can follow
        // the soft keyboard; see globalLayoutAction.
        coordinatorLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    public void onGlobalLayout() {
                        globalLayoutAction();
                    }
                });

        btn_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Once doAction reports a saved task, the host activity finishes with RESULT_OK.
                // In the edit branch doAction calls this insert callback with null, and this
                // update callback does nothing.
                doAction(new DatabaseInsertInterface() {
                             @Override
                             public void onInsertPerformed(long id) {

                             }

                             @Override
                             public void onInsertPerformed(Entity entity) {
                                 selected_task = entity;
                                 finishWithResult();
                             }
                         },
                        new DBUpdateInterface() {
                            @Override
                            public void onUpdatePerformed(boolean result) {

                            }
                        });
            }
        });

        btnNewActivity = (Button) rootView.findViewById(R.id.btnNewActivity);
        btnNewActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBottomSheet(inflater);
            }
        });

        btnNewReminder = (Button) rootView.findViewById(R.id.btnNewReminder);
        btnNewReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRemindersBottomSheet(inflater);
            }
        });

        // Gives load_task a list for the activity adapter when the task is new; for an existing
        // task, load_task replaces it with the task's own list.
        activities = new ArrayList<Entity>();

        tv_due_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dueDateDialog();
            }
        });

        tv_from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fromDialog();
            }
        });

        tv_to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toDialog();
            }
        });

        // An existing task is fetched and then loaded in the callback, while a new task is loaded
        // at once. updateLanguage comes after load_task in both branches because it reads
        // due_date_obj, which load_task sets.
        if(task_identifier != null){
            task_manager.get(Integer.parseInt(task_identifier), new DBGetInterface() {
                @Override
                public void onGetPerformed(Entity task) {
                    selected_task = task;
                    load_task();
                    updateLanguage(rootView);
                }
            });
        }else{
            load_task();
            updateLanguage(rootView);
        }

        android_activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);

        // The description draft is written only when the field loses focus.
        et_task_description.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false){
                    preferenceHandler.setEditingTaskDescription(et_task_description.getText().toString());
                }
            }
        });

        return rootView;
    }

    private void load_task(){

        // Built afresh on each load, so it holds only the reminder positions of the task being
        // shown.
        current_reminders = new ArrayList<Integer>();

        if(selected_task!=null){

            String name = selected_task.getString("name");
            String description = selected_task.getString("description");
            String due_date = selected_task.getString("due_date");
            String _from = selected_task.getString("_from");
            String _to = selected_task.getString("_to");
            List<Entity> task_activities = selected_task.getEntityList("activities");
            List<Entity> task_reminders = selected_task.getEntityList("reminders");

            // Stored dates and times are decimal timestamps kept as strings; a non-numeric value
            // makes Long.parseLong throw NumberFormatException.
            Long long_due_date = Long.parseLong(due_date);
            // actual_long_from keeps the stored start; a saved draft moves only time_from. doAction
            // compares against it to decide whether reminder alarms must be moved.
            actual_long_from = Long.parseLong(_from);
            Long long_from = actual_long_from;
            Long long_to = Long.parseLong(_to);

            collapsing_toolbar.setTitle(name);
            et_title.setText(name);
            lbl_title.setText(name);

            // Each draft value, when present, takes the place of the stored one, so unsaved edits
            // survive the view being created again.
            if (preferenceHandler.getEditingTaskDescription() == null) {
                et_task_description.setText(description);
            }else{
                et_task_description.setText(preferenceHandler.getEditingTaskDescription());
            }

            if (preferenceHandler.getEditingTaskDueDate() == null) {
                due_date_obj = new CustomDate(new Date(long_due_date));
            }else{
                Long saved_due_date = Long.parseLong(preferenceHandler.getEditingTaskDueDate());
                due_date_obj = new CustomDate(new Date(saved_due_date));
            }
            // selected_date is made from due_date_obj and parsed back into selected_date_obj, so
            // the date picker and the time builders all use the same day.
            selected_date = due_date_obj.getAsString();
            selected_date_obj = new CustomDate(new Date(selected_date));

            task_due_date = due_date_obj.getDateAsTimeStamp();
            tv_due_date.setText(due_date_obj.getHumanDate(current_lang));

            if (preferenceHandler.getEditingTaskFrom() != null)
                long_from = Long.parseLong(preferenceHandler.getEditingTaskFrom());
            time_from = new CustomTime(long_from);
            task_from_time = time_from.getAsTimeStamp();
            tv_from.setText(time_from.getAsString12());

            if (preferenceHandler.getEditingTaskTo() != null)
                long_to = Long.parseLong(preferenceHandler.getEditingTaskTo());
            time_to = new CustomTime(long_to);
            task_to_time = time_to.getAsTimeStamp();
            tv_to.setText(time_to.getAsString12());

            // An edit icon marks an existing task; the new-task branch below sets an add icon
            // instead.
            btn_action.setImageResource(R.drawable.ic_edit_white_16px);

            activities = task_activities;
            reminders = task_reminders;

            // Each reminder's time field holds the option position it was created with, as set in
            // openRemindersBottomSheet.
            for(int c = 0; c < reminders.size(); c++) {
                Entity reminder = reminders.get(c);
                current_reminders.add(Integer.parseInt(reminder.getString("time")));
            }

        }else{
            // A new task takes its due day, start and end from section_date. Start and end begin
            // equal, so toTimeSet accepts any end that is not earlier than the start.
            CustomDate aux_selected_date = new CustomDate(new Date(section_date));
            selected_date = aux_selected_date.getAsString();
            selected_date_obj = new CustomDate(new Date(selected_date));

            due_date_obj = new CustomDate(new Date(selected_date));
            String human_date = due_date_obj.getHumanDate(current_lang);
            tv_due_date.setText(human_date);
            task_due_date = due_date_obj.getDateAsTimeStamp();

            time_from = new CustomTime(aux_selected_date);
            time_to = time_from;
            task_from_time = time_from.getAsTimeStamp();
            task_to_time = time_from.getAsTimeStamp();

            tv_to.setText(time_from.getAsString12());
            tv_from.setText(time_from.getAsString12());

            btn_action.setImageResource(R.drawable.ic_add_white_14px);
        }

        setupActivitiesAdapter();

        setupRemindersAdapter();

        // A saved activity dialog draft means the sheet was open with text in it, so the sheet is
        // opened again and refilled.
        if(preferenceHandler.getEditingTaskActivityDialogText()!= null)
            openBottomSheet(_inflater);
    }

    /*
     * Start DUE DATE DATEPICKER
     */
    private void dueDateDialog(){
        // Opens the picker on the current due day, or on today when no day is set. Months stay
        // zero-based, as the picker expects.
        final Calendar now = Calendar.getInstance();

        int day;
        int month;
        int year;

        if(selected_date == null){
            day = now.get(Calendar.DAY_OF_MONTH);
            month = now.get(Calendar.MONTH);
            year = now.get(Calendar.YEAR);
        }else{
            day = selected_date_obj.getDay();
            month = selected_date_obj.getMonth();
            year = selected_date_obj.getYear();
        }

        DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                dueDateSet(year,monthOfYear,dayOfMonth);
            }
        }, year, month, day);

        dpd.show(android_activity.getFragmentManager(), "Datepickerdialog");
    }

    private void dueDateSet(int year, int monthOfYear, int dayOfMonth){
        // The picker's month is zero-based. For example, monthOfYear 2 with dayOfMonth 5 gives
        // "3/5/" followed by the year, which new Date(String) reads as month/day/year.
        String new_selected_date = (monthOfYear + 1) + "/" + dayOfMonth + "/" + year;
        CustomDate new_due_date = new CustomDate(new Date(new_selected_date));
        // A due day equal to today is accepted. An earlier day shows a snackbar and changes
        // nothing. today was fixed when the view was created.
        if(new_due_date.getDateAsTimeStamp() >= today.getDateAsTimeStamp()){

            selected_date = new_selected_date;
            selected_date_obj = new_due_date;
            due_date_obj = new_due_date;
            // Both times move onto the new day, so the pickers compare on the day that is saved.
            time_from = new CustomTime(selected_date, time_from.getHour(), time_from.getMinutes());
            time_to = new CustomTime(selected_date, time_to.getHour(), time_to.getMinutes());

            String human_date = new_due_date.getHumanDate(current_lang);
            task_due_date = new_due_date.getDateAsTimeStamp();

            // Stored as a draft so the picked day survives the view being created again before the
            // task is saved.
            preferenceHandler.setEditingTaskDueDate(task_due_date+"");

            tv_due_date.setText(human_date);
        }else{
            Snackbar.make(coordinatorLayout, Dictionary.getDictionaryValue(current_lang, 0), Snackbar.LENGTH_LONG).show();
        }
    }
    /*
     * End DUE DATE DATEPICKER
     */

    /*
     * Start FROM TIMEPICKER
     */
    private void fromDialog(){

        // With no start set, the picker opens at 12:00 in 12-hour mode. The seconds it returns are
        // ignored by fromTimeSet.
        int hourOfDay = 12;
        int minute = 0;
        int second = 0;
        if(time_from != null){
            hourOfDay = time_from.getHour();
            minute = time_from.getMinutes();
        }
        boolean is24HourMode = false;

        TimePickerDialog tpd = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
                fromTimeSet(hourOfDay, minute, second);
            }
        }, hourOfDay, minute, second, is24HourMode);

        tpd.show(android_activity.getFragmentManager(), "Timepickerdialog");
    }

    private void fromTimeSet(int hourOfDay, int minute, int second){

        // The new start is placed on selected_date, so picking a time changes only the clock time
        // and never the day.
        CustomTime new_time_from = new CustomTime(selected_date, hourOfDay, minute);
        CustomTime time_now = new CustomTime(new CustomDate(new Date()));

        // The start must be later than a CustomTime built from the current date; otherwise a
        // snackbar shows and nothing changes.
        if(time_now.getAsTimeStamp() < new_time_from.getAsTimeStamp()){
            // When the new start passes the end, the end moves by the same amount the start moved.
            // For example, start 9:00 and end 10:00 with a new start of 11:00 gives a diff of two
            // hours, so the end becomes 12:00 and the one-hour span is kept.
            if(new_time_from.getAsTimeStamp() > time_to.getAsTimeStamp()){
                long diff = new_time_from.getAsTimeStamp() - time_from.getAsTimeStamp();
                CustomTime new_time_to = new CustomTime(time_to.getAsTimeStamp() + diff);
                setTimeTo(new_time_to);
            }
            time_from = new_time_from;
            task_from_time = time_from.getAsTimeStamp();
            String human_time = time_from.getAsString12();
            tv_from.setText(human_time);
            preferenceHandler.setEditingTaskFrom(task_from_time+"");
        }else{
            Snackbar.make(coordinatorLayout, Dictionary.getDictionaryValue(current_lang, 1), Snackbar.LENGTH_LONG).show();
        }
    }
    /*
     * End FROM TIMEPICKER
     */

    /*
     * Start TO TIMEPICKER
     */
    private void toDialog(){

        int hourOfDay = 12;
        int minute = 0;
        int second = 0;
        if(time_to != null){
            hourOfDay = time_to.getHour();
            minute = time_to.getMinutes();
        }
        boolean is24HourMode = false;

        TimePickerDialog tpd = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
                toTimeSet(hourOfDay, minute, second);
            }
        }, hourOfDay, minute, second, is24HourMode);

        tpd.show(android_activity.getFragmentManager(), "Timepickerdialog");
    }

    /**
     * An end equal to the start is accepted; an earlier end shows a snackbar and leaves the end
     * unchanged.
     */
    private void toTimeSet(int hourOfDay, int minute, int second){

        CustomTime new_time_to = new CustomTime(selected_date, hourOfDay, minute);
        if(new_time_to.getAsTimeStamp() >= time_from.getAsTimeStamp()){
            setTimeTo(new_time_to);
        }else{
            Snackbar.make(coordinatorLayout, Dictionary.getDictionaryValue(current_lang, 3), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Commits an end time to the field, the saved timestamp, the label and the draft. fromTimeSet
     * uses it too when pushing the end forward.
     */
    void setTimeTo(CustomTime new_time_to){
        time_to = new_time_to;
        task_to_time = time_to.getAsTimeStamp();
        String human_time = time_to.getAsString12();
        tv_to.setText(human_time);
        preferenceHandler.setEditingTaskTo(task_to_time+"");
    }
    /*
     * End TO TIMEPICKER
     */

    // New Activity Dialogs
    // Activity dialog objects
    private TextView activity_dialog_lbl_dialog_title;
    private TextView activity_dialog_lbl_title;
    private EditText activity_dialog_etActivityTitle;
    private Button activity_dialog_btnAddNewActivity;

    /**
     * Builds a new sheet on each call and replaces mBottomSheetDialog; any draft text is put back
     * into the title field.
     */
    public void openBottomSheet(LayoutInflater inflater){
        View view = android_activity.getLayoutInflater().inflate(R.layout.new_activity_bottom_sheet_layout,null);
        mBottomSheetDialog = Utils.bottomSheet(view,android_activity);

        activity_dialog_lbl_dialog_title = (TextView) view.findViewById(R.id.lbl_dialog_title);
        activity_dialog_lbl_title = (TextView) view.findViewById(R.id.lbl_title);
        activity_dialog_etActivityTitle = (EditText) view.findViewById(R.id.etActivityTitle);
        activity_dialog_btnAddNewActivity = (Button) view.findViewById(R.id.btnAddNewActivity);

        if (preferenceHandler.getEditingTaskActivityDialogText() != null) {
            activity_dialog_etActivityTitle.setText(preferenceHandler.getEditingTaskActivityDialogText());
        }

        activity_dialog_btnAddNewActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty title is refused with a toast, and no task save or insert is started.
                if(!activity_dialog_etActivityTitle.getText().toString().equals("")) {
                    doAddActivity();
                }else{
                    Toast.makeText(mContext,Dictionary.getDictionaryValue(current_lang,27),Toast.LENGTH_SHORT).show();
                }
            }
        });
        updateActivityDialogLanguage();
    }

    /**
     * Called only after an activity insert completes, and by then openBottomSheet has built the
     * dialog.
     */
    private void closeDialog(){
        mBottomSheetDialog.dismiss();
    }

    /**
     * Saves the task first when needed, so the new activity can carry the task identifier. The
     * activity text is read from the sheet only when that callback runs.
     */
    private void doAddActivity(){
        checkSelectedActivity(new DatabaseInsertInterface() {
            @Override
            public void onInsertPerformed(long id) {

            }

            @Override
            public void onInsertPerformed(Entity entity) {
                selected_task = entity;
                String identifier = selected_task.getString("identifier");

                final Entity activity = new Entity();
                activity.setString("task", identifier);
                activity.setString("activity", activity_dialog_etActivityTitle.getText().toString());
                activity.setString("responsible", owner);
                activity.setString("status", "0");

                // On insert, the activity is appended to the list the adapter shows. The list is
                // created first if the loaded task had none.
                task_manager.addActivity(false, activity, new DatabaseInsertInterface() {
                    @Override
                    public void onInsertPerformed(long id) {

                    }

                    @Override
                    public void onInsertPerformed(Entity entity) {
                        if (activities == null) {
                            activities = new ArrayList<Entity>();
                        }
                        activities.add(entity);
                        lvActivitiesAdapter.notifyDataSetChanged();
                        Utils.setListViewHeightBasedOnItems(lvActivities);

                        closeDialog();
                    }
                });
            }
        });
    }

    /**
     * The dialog reports the picked option position. Each position can be set only once per task,
     * and the alarm offset comes from Config.getReminderValue for that position.
     */
    public void openRemindersBottomSheet(LayoutInflater inflater){
        mRemindersBottomSheetDialog = Utils.reminderDialog(android_activity, current_lang, new ReminderInterface() {
            @Override
            public void onReminderPicked(final int position) {

                if (current_reminders.indexOf(position) != -1) {
                    // this reminder option is already set
                } else {

                    // A reminder refers to the task identifier, so an unsaved task is inserted
                    // before the reminder row.
                    checkSelectedActivity(new DatabaseInsertInterface() {
                        @Override
                        public void onInsertPerformed(long id) {

                        }

                        @Override
                        public void onInsertPerformed(Entity entity) {
                            selected_task = entity;

                            final Entity reminder = new Entity();
                            reminder.setString("entity", selected_task.getString("identifier"));
                            reminder.setString("entity_type", "1");
                            reminder.setString("time", position + "");
                            task_manager.addReminder(reminder, new DatabaseInsertInterface() {
                                @Override
                                public void onInsertPerformed(long entity_id) {
                                    current_reminders.add(position);
                                    final long lastInsertedId = entity_id;

                                    // The task is saved again so task_from_time matches the
                                    // pickers before the alarm is set. creating_reminder keeps
                                    // that save from moving the existing alarms.
                                    creating_reminder = true;
                                    doAction(null, new DBUpdateInterface() {
                                        @Override
                                        public void onUpdatePerformed(boolean result) {
                                            reminder.setString("identifier", lastInsertedId + "");

                                            // With no list yet, a list and a new adapter are
                                            // built, because the old adapter was created around a
                                            // null list.
                                            if (reminders == null) {
                                                reminders = new ArrayList<Entity>();
                                                reminders.add(reminder);
                                                setupRemindersAdapter();
                                            } else {
                                                reminders.add(reminder);
                                                lvRemindersAdapter.notifyDataSetChanged();
                                                Utils.setListViewHeightBasedOnItems(lvReminders);
                                            }

                                            Entity data = new Entity();
                                            data.setString("identifier", selected_task.getString("identifier"));
                                            data.setString("type", "1");
                                            data.setString("title", selected_task.getString("name"));
                                            data.setString("time", position + "");

                                            // The alarm is keyed by the reminder's row id, cast to
                                            // int to match the ids that resetReminders and delete
                                            // parse. It fires Config.getReminderValue(position)
                                            // before the task start.
                                            alarmHandler.set((int) lastInsertedId, task_from_time - Config.getReminderValue(position), data);
                                        }
                                    });
                                }

                                @Override
                                public void onInsertPerformed(Entity entity) {

                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Estimates the keyboard height as the root view height minus the visible window frame. For
     * example, a root of 1920 pixels with a visible frame from 0 to 1200 gives 720, which exceeds
     * 100, so the sheet is lifted by 720.
     */
    private void globalLayoutAction(){
        Rect r = new Rect();

        // The listener can fire when the activity or its window is gone; in that case nothing is
        // measured.
        if(android_activity == null || android_activity.getWindow() == null){
            // do nothing
        }else {

            View rootview = android_activity.getWindow().getDecorView();
            rootview.getWindowVisibleDisplayFrame(r);

            int visibleHeight = r.bottom - r.top;
            int heightDiff = coordinatorLayout.getRootView().getHeight() - visibleHeight;

            // a large difference means the soft keyboard is shown
            if (heightDiff > 100) {
                updateDialogGravity(2, heightDiff);
            } else {
                updateDialogGravity(1, heightDiff);
            }
        }
    }

    /**
     * side 1 resets the vertical offset to zero and side 2 lifts the sheet by keyboard_height;
     * other values do nothing. Only the activity sheet moves, not the reminders dialog.
     */
    private void updateDialogGravity(int side, int keyboard_height){
        if(mBottomSheetDialog != null){
            switch (side) {
                case 1:
                    WindowManager.LayoutParams layoutParams_top = mBottomSheetDialog.getWindow().getAttributes();
                    layoutParams_top.y = 0;
                    mBottomSheetDialog.getWindow().setAttributes(layoutParams_top);
                    break;
                case 2:
                    WindowManager.LayoutParams layoutParams_bottom = mBottomSheetDialog.getWindow().getAttributes();
                    layoutParams_bottom.y = keyboard_height;
                    mBottomSheetDialog.getWindow().setAttributes(layoutParams_bottom);
                    break;
            }
        }
    }

    /**
     * Reads the form and then inserts or edits the task. When no task is saved, dbInsert must be
     * non-null, because it receives the new entity once the id arrives. When a task exists,
     * dbUpdateInterface must be non-null and receives the edit result; dbInsert, if given, is then
     * called with null right after the edit is issued.
     */
    private void doAction(final DatabaseInsertInterface dbInsert, final DBUpdateInterface dbUpdateInterface){

        task_title = et_title.getText().toString();
        // An empty title is replaced with a default text from Dictionary, so the task is never
        // saved nameless.
        if(task_title.equals("")){
            task_title = Dictionary.getDictionaryValue(current_lang, 4);
        }

        task_description = et_task_description.getText().toString();

        // Both times are rebuilt on selected_date from their hour and minute, so the saved
        // timestamps fall on the due day even if time_from or time_to was built on another day.
        if(time_from != null){
            CustomTime time = new CustomTime(selected_date, time_from.getHour(), time_from.getMinutes());
            task_from_time = time.getAsTimeStamp();
        }
        if(time_to != null){
            CustomTime time = new CustomTime(selected_date, time_to.getHour(), time_to.getMinutes());
            task_to_time = time.getAsTimeStamp();
        }

        if(selected_task == null){

            final Entity val = new Entity();
            val.setString("name", task_title);
            val.setString("description", task_description);
            val.setString("due_date", "" + task_due_date);
            val.setString("_from", "" + task_from_time);
            val.setString("_to", "" + task_to_time);
            val.setString("priority", "1");

            task_manager.add(false, val, new DatabaseInsertInterface() {
                @Override
                public void onInsertPerformed(long id) {
                    // The returned row id is copied onto the entity, so the caller gets a task it
                    // can reference.
                    val.setString("identifier", id+"");
                    dbInsert.onInsertPerformed(val);
                }

                @Override
                public void onInsertPerformed(Entity entity) {

                }
            });

        }else{
            selected_task.setString("name", task_title);
            selected_task.setString("description", task_description);
            selected_task.setString("due_date", "" + task_due_date);
            selected_task.setString("_from", "" + task_from_time);
            selected_task.setString("_to", "" + task_to_time);
            selected_task.setString("priority", "1");

            task_manager.edit(false, selected_task, new DBUpdateInterface() {
                @Override
                public void onUpdatePerformed(boolean result) {
                    dbUpdateInterface.onUpdatePerformed(result);
                }
            });

            // Each activity the adapter returns for update is written on its own, with no
            // callback.
            List<Entity> activities_for_update = lvActivitiesAdapter.getActivitiesForUpdate();
            for (int i = 0; i < activities_for_update.size(); i++) {
                Entity activity = activities_for_update.get(i);
                task_manager.editActivity(false, activity, null);
            }

            // Alarms move only when the saved start differs from the loaded one and no reminder is
            // being added; the reminder path sets its own alarm.
            if(task_from_time != actual_long_from && !creating_reminder){
                resetReminders();
            }

            if(dbInsert!=null)
                dbInsert.onInsertPerformed(null);
        }
        creating_reminder = false;
    }

    private void checkSelectedActivity(final DatabaseInsertInterface dbInsert){
        if(selected_task==null) {
            doAction(new DatabaseInsertInterface() {
                @Override
                public void onInsertPerformed(long id) {

                }

                @Override
                public void onInsertPerformed(Entity entity) {
                    // The activities adapter was built while the task was still unsaved, so it is
                    // rebuilt around the saved task.
                    selected_task = entity;
                    setupActivitiesAdapter();
                    dbInsert.onInsertPerformed(entity);
                }
            },
            new DBUpdateInterface() {
                @Override
                public void onUpdatePerformed(boolean result) {

                }
            });
        }else{
            dbInsert.onInsertPerformed(selected_task);
        }
    }

    /**
     * Drafts are cleared before finishing, so the next opening of this screen loads the stored
     * task values.
     */
    private void finishWithResult(){
        clearSavedData();
        android_activity.setResult(android.app.Activity.RESULT_OK, null);
        android_activity.finish();
    }

    /**
     * Builds a new adapter over the shared activities list and selected_task. A delete here only
     * removes the row from that list and refreshes the view.
     */
    private void setupActivitiesAdapter(){
        lvActivitiesAdapter = new ActivityListAdapter(android_activity, activities, selected_task, new AdapterDeleteInterface() {
            @Override
            public void onDelete(int position) {
                activities.remove(position);
                lvActivitiesAdapter.notifyDataSetChanged();
                Utils.setListViewHeightBasedOnItems(lvActivities);
            }
        });
        lvActivities.setAdapter(lvActivitiesAdapter);
        Utils.setListViewHeightBasedOnItems(lvActivities);
    }

    private void setupRemindersAdapter(){
        lvRemindersAdapter = new ReminderListAdapter(android_activity, reminders, current_lang, new AdapterDeleteInterface() {
            @Override
            public void onDelete(int position) {
                // Deleting a reminder cancels its alarm by the same int id it was set with, then
                // drops it from both lists.
                Entity reminder = reminders.get(position);
                int identifier = Integer.parseInt(reminder.getString("identifier"));
                int time = Integer.parseInt(reminder.getString("time"));

                alarmHandler.unset(identifier);
                reminders.remove(position);
                // indexOf returns an int, so remove(int) drops that index rather than searching
                // for the value. The time must therefore be present in current_reminders.
                current_reminders.remove(current_reminders.indexOf(time));
                lvRemindersAdapter.notifyDataSetChanged();
                Utils.setListViewHeightBasedOnItems(lvReminders);
            }
        });
        lvReminders.setAdapter(lvRemindersAdapter);
        Utils.setListViewHeightBasedOnItems(lvReminders);
    }

    /**
     * Cancels each alarm and sets it again under the same id, at the new start minus its option's
     * offset. selected_task must be non-null, which holds in doAction's edit branch where this is
     * called.
     */
    private void resetReminders(){
        if(reminders != null){
            for(int c = 0; c < reminders.size(); c++) {
                Entity reminder = reminders.get(c);
                int identifier = Integer.parseInt(reminder.getString("identifier"));
                int position = Integer.parseInt(reminder.getString("time"));

                alarmHandler.unset(identifier);

                Entity data = new Entity();
                data.setString("identifier", selected_task.getString("identifier"));
                data.setString("type", "1");
                data.setString("title", selected_task.getString("name"));
                data.setString("time", position+"");

                alarmHandler.set(identifier, task_from_time - Config.getReminderValue(position), data);
            }
        }
    }

    /**
     * With no stored language, "en" is used and saved, so later reads find it.
     */
    private void getLanguage(){
        current_lang = preferenceHandler.getLang();
        if(current_lang == null){
            current_lang = "en";
            preferenceHandler.setLang(current_lang);
        }
    }

    /**
     * Looks the views up again, then labels them with Dictionary texts for current_lang.
     * due_date_obj must already be set by load_task.
     */
    public void updateLanguage(View rootView) {

        getLanguage();

        et_title = (EditText) android_activity.findViewById(R.id.title);
        lbl_title = (TextView) android_activity.findViewById(R.id.lbl_title);
        collapsing_toolbar = (CollapsingToolbarLayout) android_activity.findViewById(R.id.titlebar);
        tv_due_date = (TextView) rootView.findViewById(R.id.tvDueDate);

        lbl_description = (TextView) rootView.findViewById(R.id.lbl_description);
        lbl_due_date = (TextView) rootView.findViewById(R.id.lbl_due_date);
        lbl_from = (TextView) rootView.findViewById(R.id.lbl_from);
        lbl_to = (TextView) rootView.findViewById(R.id.lbl_to);
        lbl_activities = (TextView) rootView.findViewById(R.id.lbl_activities);
        lbl_reminders = (TextView) rootView.findViewById(R.id.lbl_reminders);
        btnNewActivity = (Button) rootView.findViewById(R.id.btnNewActivity);
        btnNewReminder = (Button) rootView.findViewById(R.id.btnNewReminder);

        lbl_description.setText(Dictionary.getDictionaryValue(current_lang, 10));
        lbl_due_date.setText(Dictionary.getDictionaryValue(current_lang, 11));
        lbl_from.setText(Dictionary.getDictionaryValue(current_lang, 12));
        lbl_to.setText(Dictionary.getDictionaryValue(current_lang, 13));
        lbl_activities.setText(Dictionary.getDictionaryValue(current_lang, 14));
        lbl_reminders.setText(Dictionary.getDictionaryValue(current_lang, 16));
        btnNewActivity.setText("+ " + Dictionary.getDictionaryValue(current_lang, 15));
        btnNewReminder.setText("+ " + Dictionary.getDictionaryValue(current_lang, 17));

        // The due date is shown again, because its human-readable text depends on the language.
        if(tv_due_date != null){
            tv_due_date.setText(due_date_obj.getHumanDate(current_lang));
        }

        // A new task gets a default hint, label and toolbar title; an existing task keeps the name
        // that load_task set.
        if(selected_task == null) {
            et_title.setHint(Dictionary.getDictionaryValue(current_lang, 9));
            lbl_title.setText(Dictionary.getDictionaryValue(current_lang, 9));
            collapsing_toolbar.setTitle(Dictionary.getDictionaryValue(current_lang, 4));
        }
    }

    /**
     * Must run after openBottomSheet has found the dialog views, as it does at the end of that
     * method.
     */
    private void updateActivityDialogLanguage() {

        activity_dialog_lbl_dialog_title.setText(Dictionary.getDictionaryValue(current_lang, 18));
        activity_dialog_lbl_title.setText(Dictionary.getDictionaryValue(current_lang, 19));
        activity_dialog_etActivityTitle.setHint(Dictionary.getDictionaryValue(current_lang, 19));
        activity_dialog_btnAddNewActivity.setText(Dictionary.getDictionaryValue(current_lang, 20));
    }

    /**
     * Removes every draft entry this screen reads, including the activity dialog text, so no
     * unsaved edit carries over.
     */
    private void clearSavedData(){
        preferenceHandler.removeEditingTaskDescription();
        preferenceHandler.removeEditingTaskDueDate();
        preferenceHandler.removeEditingTaskFrom();
        preferenceHandler.removeEditingTaskTo();
        preferenceHandler.removeEditingTaskActivityDialogText();
    }
}
