/*
 * Shows the tasks for one day in a list that can be pulled down to refresh. newInstance packs the
 * page number and the day's text form into the arguments. loadDay reads that day back on each
 * call, asks TaskManager for its entities and swaps in a new adapter when they arrive. Loading
 * runs once from onCreateView, again on each swipe, and again when TaskManager reports a finished
 * network request, which posts the reload to the UI thread. The view and helper fields are set in
 * onCreateView, so loadDay needs that to have run first.
 */
package custom.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import custom.android.adapters.TaskListAdapter;
import custom.android.controls.SimpleDividerItemDecoration;
import custom.android.utils.AlarmHandler;
import custom.cross.CrossInterface;

import general.CustomDate;
import general.Entity;
import general.TaskManager;
import general.interfaces.DBGetlistInterface;
import general.interfaces.NetworkInterface;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import zaldelio.apps.productivity.R;

public class TaskListFragment extends Fragment {
    public static final String ARG_PAGE = "ARG_PAGE";

    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_WEEK_DAY       = "week_day";
    private List<Entity> tasks;
    private int mPage;
    private CustomDate mDate;
    private TaskListAdapter mListAdapter;

    RecyclerView tasks_list;
    TextView textview;
    AlarmHandler alarmHandler;
    TaskManager task_manager;
    SwipeRefreshLayout swipeContainer;
    private Activity activity;
    TextView app_bar_title;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static TaskListFragment newInstance(int sectionNumber, CustomDate date) {
        // The day travels as text, so whatever getAsString produces must be accepted by the
        // Date(String) parsing in onCreate and loadDay.
        Bundle args = new Bundle();
        // The same section number is stored under both keys; only ARG_PAGE is read back.
        args.putInt(ARG_PAGE, sectionNumber);
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putString(ARG_WEEK_DAY, date.getAsString());
        TaskListFragment fragment = new TaskListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public TaskListFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments set by newInstance; the system keeps them when it recreates the
        // fragment.
        mPage = getArguments().getInt(ARG_PAGE);
        String week_day = getArguments().getString(ARG_WEEK_DAY);
        mDate = new CustomDate(new Date(week_day));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        task_manager = new TaskManager(new CrossInterface(getActivity()));
        alarmHandler = new AlarmHandler(activity.getApplicationContext());
        textview = (TextView) rootView.findViewById(R.id.section_label);
        tasks_list = (RecyclerView) rootView.findViewById(R.id.listview);
        tasks_list.addItemDecoration(new SimpleDividerItemDecoration(getActivity().getApplicationContext(), 35));

        // The title view is looked up in the hosting activity's layout, not in this fragment's
        // view.
        app_bar_title = (TextView) activity.findViewById(R.id.title);
        // Runs before swipeContainer is assigned, which is fine because a type-0 load never
        // touches the refresh view.
        loadDay(0);
        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDay(1);
            }
        });
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        return rootView;
    }

    /**
     * @param type 0 = initial load, 1 = swipe refresh, 2 = reload after network request
     */
    public void loadDay(final int type) {
        // The day is parsed again from the arguments on every call rather than taken from mDate.
        String week_day = getArguments().getString(ARG_WEEK_DAY);
        CustomDate date = new CustomDate(new Date(week_day));
        boolean network = false;
        // Passes network as false; the second callback reloads the list when TaskManager reports a
        // finished request.
        task_manager.list(network, date, new DBGetlistInterface() {
            @Override
            public void onGetlistPerformed(List<Entity> list) {
                tasks = list;
                // Each result gets a new adapter and layout manager, so the whole list is rebuilt
                // rather than updated.
                mListAdapter = new TaskListAdapter(activity, tasks);
                tasks_list.setLayoutManager(new LinearLayoutManager(activity));
                tasks_list.setAdapter(mListAdapter);
                // Only a swipe-triggered load turns the refresh spinner off.
                if (type == 1) {
                    swipeContainer.setRefreshing(false);
                }
                if (type == 2) {
                }
            }
        }, new NetworkInterface() {
            @Override
            public void onRequestFinish(final JSONObject response) {
                // activity is null until onCreateView runs; the reload is posted to the UI thread
                // because it replaces views.
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadDay(2);
                        }
                    });
                }
            }
        });
    }
}
