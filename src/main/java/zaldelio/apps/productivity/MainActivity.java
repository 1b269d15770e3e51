/*
 * Main screen that shows one week as tabbed pages, each a task list for one day, and moves between
 * weeks. CalendarManager supplies the week's day titles and dates, which are pushed into a
 * CalendarPagerAdapter. To replace the week, the code builds a new adapter, fills it and sets it
 * on the ViewPager. Swiping past the first or last page, or picking a date from the calendar menu
 * item, switches the week, and updateDateData refreshes the app bar for the selected day. The
 * language is stored through PreferenceHandler, can be toggled here or in TaskActivity, and is
 * reapplied when that activity returns.
 */
package zaldelio.apps.productivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import custom.android.utils.PreferenceHandler;

import general.CalendarManager;
import general.CustomDate;
import general.Dictionary;

import java.util.Calendar;
import java.util.Date;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private CalendarPagerAdapter calendarPagerAdapter;
    private ViewPager viewPager;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private FloatingActionButton fab1;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private CalendarManager calendar_manager;
    private String week_days[] = new String[7];
    private Date week_days_as_date[] = new Date[7];
    private TextView app_bar_title, app_bar_subtitle;
    private PreferenceHandler preferenceHandler;
    private String current_lang;
    private Menu menu;

    /**
     * Request codes for startActivityForResult. EDITED_TASK tags the TaskActivity launch so
     * onActivityResult can refresh the pages.
     */
    private int
            EDITED_TASK = 1,
            LOGIN = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Runs first so that preferenceHandler and current_lang exist before updateDateData and
        // clearSavedData use them.
        getLanguage();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickEvent(view);
            }
        };


        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.titlebar);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.container);
        app_bar_title = (TextView) findViewById(R.id.title);
        app_bar_subtitle = (TextView) findViewById(R.id.subtitle);
        fab1 = (FloatingActionButton) findViewById(R.id.fab1);

        calendarPagerAdapter = new CalendarPagerAdapter(getSupportFragmentManager(), this);
        calendar_manager = new CalendarManager();
        week_days = calendar_manager.getWeekDays(null);
        week_days_as_date = calendar_manager.getWeekDaysAsDate();
        // The titles and dates go into the adapter before setAdapter, so the first pages built
        // already have their days.
        calendarPagerAdapter.setDaysStrings(week_days);
        calendarPagerAdapter.setDays(week_days_as_date);
        viewPager.setAdapter(calendarPagerAdapter);



        viewPager.setOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {

                    // Scroll states are recorded only while the pager sits on its first or last
                    // page, so these two fields describe the latest state changes at an edge.
                    private int previousState;
                    private int currentState;

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        updateDateData(position, current_lang);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        final int PAGER_LENGTH = viewPager.getAdapter().getCount() - 1;
                        final int CURRENT_PAGE = viewPager.getCurrentItem();
                        if(CURRENT_PAGE == PAGER_LENGTH || CURRENT_PAGE == 0){
                            previousState = currentState;
                            currentState = state;

                            // A drag that ends on the first or last page switches to the previous or next week
                            if(previousState == ViewPager.SCROLL_STATE_DRAGGING && currentState == ViewPager.SCROLL_STATE_IDLE){

                                // Example with seven days: PAGER_LENGTH is 6, so leaving page 0
                                // opens the previous week on page 6, and leaving page 6 opens the
                                // next week on page 0.
                                int new_page = (CURRENT_PAGE == 0) ? PAGER_LENGTH : 0;

                                // The new adapter is created before updateTabsTitles because that
                                // method writes the new week into calendarPagerAdapter. Setting it
                                // on the pager afterwards builds fresh fragments for the new
                                // dates.
                                calendarPagerAdapter = new CalendarPagerAdapter(getSupportFragmentManager(), MainActivity.this);
                                // Side 0 (leaving page 0) loads the previous week, and side 1
                                // (leaving the last page) loads the next week.
                                updateTabsTitles((CURRENT_PAGE != 0) ? 1 : 0);

                                viewPager.setAdapter(calendarPagerAdapter);
                                viewPager.setCurrentItem(new_page);

                                // Refreshes the app bar for the page now shown in the new week.
                                updateDateData(new_page, current_lang);
                            }
                        }
                    }
                }
        );

        // getDayOfWeek gives today's page index, so the screen opens on today's tab.
        int current_page = calendar_manager.getDayOfWeek(new Date());
        viewPager.setCurrentItem(current_page);
        updateDateData(current_page, current_lang);

        // Links the tabs to the pager so that they take their labels from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        fab1.setOnClickListener(clickListener);

        CustomDate test = new CustomDate(week_days_as_date[0]);
        long test_timestamp = test.getDateAsTimeStamp();

        Log.v("CREATE_ACTIVITY", "CREATE: " + test_timestamp);

        // Rereads the stored language and redraws the app bar. The menu does not exist yet, so its
        // titles are set later in onCreateOptionsMenu.
        updateLanguage();

        Log.v("CHECKING_ORDER", "OnCreate");
        // Removes the saved editing-task description from preferences each time the activity is
        // created.
        clearSavedData();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void clickEvent(View view) {
        Intent i;

        switch (view.getId()) {

            case R.id.fab1:
                i = new Intent(getApplicationContext(), TaskActivity.class);
                // The new task is dated by the page in view. The current item indexes
                // week_days_as_date, calendar_manager formats that date, and TaskActivity reads it
                // back as the selected_date extra.
                i.putExtra("selected_date", calendar_manager.format(week_days_as_date[viewPager.getCurrentItem()]));
                startActivityForResult(i, EDITED_TASK);
                break;

            default:
                break;
        }


    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Kept so that updateLanguage can retitle the items later; until this runs, menu is null.
        this.menu = menu;
        this.updateMenuLanguage();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        boolean optionSelected = true;

        if (id == R.id.action_calendar) {

            // The picker opens on today's day, month and year.
            final Calendar c = Calendar.getInstance();
            int day = c.get(Calendar.DAY_OF_MONTH);
            int month = c.get(Calendar.MONTH);
            int year = c.get(Calendar.YEAR);

            DatePickerDialog dpd = DatePickerDialog.newInstance(
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

                            // monthOfYear from the picker is zero-based, hence the +1. The
                            // resulting month/day/year string is parsed by the Date(String)
                            // constructor.
                            String string_date = (monthOfYear + 1) + "/" + dayOfMonth + "/" + year;
                            week_days = calendar_manager.getWeekDays(new Date(string_date));

                            // The picked date decides both which week is loaded and which page in
                            // it is selected.
                            int new_page = calendar_manager.getDayOfWeek(new Date(string_date));

                            calendarPagerAdapter = new CalendarPagerAdapter(getSupportFragmentManager(), MainActivity.this);
                            // -1 matches no case in updateTabsTitles, so week_days keeps the
                            // picked week set above while the dates and tab labels are refreshed.
                            updateTabsTitles(-1);

                            viewPager.setAdapter(calendarPagerAdapter);
                            viewPager.setCurrentItem(new_page);

                            updateDateData(new_page, current_lang);

                        }
                    }, year, month, day);
            dpd.show(getFragmentManager(), "Datepickerdialog");

        }else if(id == R.id.action_language){
            // Maps the current language to a selector and then flips it: en becomes es, es becomes
            // en, and any other value falls back to en.
            int case_selector;

            switch (current_lang){
                case "en":
                    case_selector = 0;
                    break;
                case "es":
                    case_selector = 1;
                    break;
                default:
                    case_selector = -1;
            }

            switch (case_selector){
                case 0:
                    current_lang = "es";
                    break;
                case 1:
                    current_lang = "en";
                    break;
                default:
                    current_lang = "en";
            }

            // Saved before updateLanguage runs, because updateLanguage rereads the language from
            // preferences through getLanguage.
            preferenceHandler.setLang(current_lang);
            updateLanguage();

            optionSelected = super.onOptionsItemSelected(item);

        } else {

            optionSelected = super.onOptionsItemSelected(item);

        }
        return optionSelected;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return true;
    }

    private void updateDateData(int position, String lang) {

        // The date comes from calendar_manager by page index, so the manager must already hold the
        // week shown in the pager.
        Date dateAsDate = calendar_manager.getWeekDay(position);
        calendar_manager.getWeekDayString(position);
        String day = String.valueOf(calendar_manager.getDay(dateAsDate));
        String month = calendar_manager.getMonthString(calendar_manager.getMonth(dateAsDate), lang);

        // The title shows the day-of-month number, and the subtitle shows the month name in the
        // given language.
        app_bar_title.setText(day);
        app_bar_subtitle.setText(month);

        // With a collapsing toolbar, the full human-readable date becomes its title. Without one,
        // the plain toolbar's title is blanked and hidden.
        if(collapsingToolbarLayout!=null){
            collapsingToolbarLayout.setTitle(calendar_manager.getHumanDate(dateAsDate, current_lang));
        }else{
            toolbar.setTitle("");
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
        }

    }

    /**
     * Side 0 moves calendar_manager back a week, side 1 moves it forward a week, and any other
     * value keeps week_days as already set. The dates and titles are then copied into
     * calendarPagerAdapter, which must be the adapter about to be set.
     */
    private void updateTabsTitles(int side) {
        switch (side) {

            case 0:
                week_days = calendar_manager.getPreviousWeekDays();
                break;
            case 1:
                week_days = calendar_manager.getNextWeekDays();
                break;
        }

        week_days_as_date = calendar_manager.getWeekDaysAsDate();
        calendarPagerAdapter.setDaysStrings(week_days);
        calendarPagerAdapter.setDays(week_days_as_date);

        // Tab c receives week_days[c], so the number of tabs must match the number of days.
        for (int c = 0; c < week_days.length; c++) {
            tabLayout.getTabAt(c).setText(week_days[c]);
        }

    }

    /**
     * Creates preferenceHandler and loads the language. When none is stored, en is used and
     * written back so later reads find it.
     */
    private void getLanguage(){
        preferenceHandler = new PreferenceHandler(this);
        current_lang = preferenceHandler.getLang();
        if(current_lang == null){
            current_lang = "en";
            preferenceHandler.setLang(current_lang);
        }
    }

    /**
     * The language item shows the label of the language a tap would switch to: entry 8 of es under
     * en, and entry 7 of en under es.
     */
    private void updateMenuLanguage(){
        MenuItem menuItem = menu.findItem(R.id.action_calendar);
        menuItem.setTitle(Dictionary.getDictionaryValue(current_lang, 5));


        menuItem = menu.findItem(R.id.action_language);

        switch (current_lang){
            case "en":
                menuItem.setTitle(Dictionary.getDictionaryValue("es", 8));
                break;
            case "es":
                menuItem.setTitle(Dictionary.getDictionaryValue("en", 7));
                break;
            default:
                menuItem.setTitle(Dictionary.getDictionaryValue(current_lang, 8));

        }

    }

    /**
     * Rereads the stored language, so a change made in TaskActivity is picked up. It then redraws
     * the app bar and, once the menu exists, the menu titles.
     */
    private void updateLanguage(){
        getLanguage();
        updateDateData(viewPager.getCurrentItem(), current_lang);

        if(menu!=null){
            this.updateMenuLanguage();
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs before the request-code checks because TaskActivity can change the stored language.
        this.updateLanguage();

        Log.v("ACTIVITY_RESULT_CHECK", "REQUESTCODE: " + requestCode + "  RESULTCODE: " + resultCode + "  EDITED_TASK: " + EDITED_TASK + "  LOGIN: " + LOGIN);

        if (requestCode == EDITED_TASK) {
            Log.v("HANDLING_BACKPRESS", 0 + "  -  " + resultCode);
            // A cancelled or back-pressed edit also reloads the pages.
            if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
                refresh();
            }

            if(requestCode == LOGIN){
                updateDateData(viewPager.getCurrentItem(), current_lang);
            }

        }

    }

    public void refresh(){
        calendarPagerAdapter.getItemPosition(null);
        // getItemPosition always answers POSITION_NONE, so this makes the pager destroy every
        // fragment and recreate it through getItem.
        calendarPagerAdapter.notifyDataSetChanged();
    }

    private void clearSavedData(){

        preferenceHandler.removeEditingTaskDescription();

    }

}
