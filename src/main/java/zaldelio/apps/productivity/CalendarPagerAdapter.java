/*
 * Pager adapter that shows one TaskListFragment per day. The days and tab titles are supplied from
 * outside through setDays and setDaysStrings. The page count follows the length of the days array,
 * and each page title is the string at the same index. Every item reports POSITION_NONE, so
 * notifyDataSetChanged rebuilds all pages, and callers use this to reload them.
 */
package zaldelio.apps.productivity;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import custom.android.fragments.TaskListFragment;

import general.CustomDate;

import java.util.Date;

public class CalendarPagerAdapter extends FragmentStatePagerAdapter {

    final int PAGE_COUNT = 3;
    private String tabTitles[] = new String[] { "Tab1", "Tab2", "Tab3" };
    private Context context;
    private String TITLES[] = new String[7];
    private Date DAYS[] = new Date[7];

    public CalendarPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }


    @Override
    public int getCount() {
        return DAYS.length;
    }

    @Override
    public Fragment getItem(int position) {
        CustomDate selectedDate = new CustomDate(DAYS[position]);
        return TaskListFragment.newInstance(position, selectedDate);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object){
        return PagerAdapter.POSITION_NONE;
    }

    public void setDays(Date days[]){
        // Stores the caller's array itself. Until this runs, DAYS holds seven null entries.
        DAYS = days;
    }

    public void setDaysStrings(String days[]){
        TITLES = days;
    }
}
