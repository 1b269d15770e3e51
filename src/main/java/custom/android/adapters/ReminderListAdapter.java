/*
 * Binds reminder entities to rows that show a localized title and a delete button. getView reuses
 * or inflates a row and turns the entity's integer time field into a title with
 * Config.getReminderTitle in the adapter's language. It then stores the entity and position on the
 * row's ViewHolder. Each holder deletes its reminder through its own TaskManager and then reports
 * the row position through the shared delete callback.
 */
package custom.android.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import custom.cross.CrossInterface;

import general.Config;
import general.Entity;
import general.TaskManager;
import general.interfaces.AdapterDeleteInterface;
import general.interfaces.DBDeleteInterface;

import java.util.ArrayList;
import java.util.List;

import zaldelio.apps.productivity.R;

public class ReminderListAdapter extends BaseAdapter
{
	private Activity mActivity;
	private LayoutInflater mLayoutInflater;
	/**
	 * Static, so all instances share one list: each constructor replaces it, and every adapter
	 * then counts and reads the latest data.
	 */
	private static List<Entity> mData;
    /**
     * Static so the static ViewHolder can call it; replaced by each new adapter.
     */
    private static AdapterDeleteInterface adapterDeleteInterface;
    
    private String lang;
    
    private List<ViewHolder> viewHolderList;
    
    public ReminderListAdapter(Activity _activity, List<Entity> data, String current_lang, AdapterDeleteInterface deleteInterface)
    {
        mActivity = _activity;
        mData = data;
        lang = current_lang;
        adapterDeleteInterface = deleteInterface;
        mLayoutInflater = LayoutInflater.from(mActivity);
        
        viewHolderList = new ArrayList<ViewHolder>();
    }

    @Override
    public int getCount() 
    {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Entity getItem(int position) 
    {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position)  
    {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        View vi = view;

        ViewHolder holder;

        // With no row to recycle, a row is inflated without attaching it to parent, and its holder
        // is stored as the tag for later reuse.
        if(vi == null) 
        {
            vi = mLayoutInflater.inflate(R.layout.reminders_layout, parent, false);

            holder = new ViewHolder(vi, mActivity);
            vi.setTag(holder);
        }
        else 
        {
            holder = (ViewHolder) vi.getTag();
        }
        
        Entity item = getItem(position);
        
        String time = item.getString("time");
        
        // time must be an integer string; parseInt throws on null or other text before the holder
        // is updated.
        int int_time = Integer.parseInt(time);
        
        String value = Config.getReminderTitle(int_time, lang);

        // Reassigned on every bind so that a recycled row's delete button acts on the reminder now
        // shown.
        holder.reminder = item;
        holder.text.setText(value);
        holder.position = position;
        
        viewHolderList.add(holder);
        
        return vi;
    }
    
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
    	protected Entity reminder;
    	
    	private Activity mActivity;
        protected TextView text;
        protected int position;
        
        protected LinearLayout btnDelete;
        
        private TaskManager task_manager;
        
        public ViewHolder(View view, Activity _activity) 
        {
            super(view);
            
            mActivity = _activity;
            
            text = (TextView) view.findViewById(R.id.text);
            btnDelete = (LinearLayout) view.findViewById(R.id.btnDelete);
            
            task_manager = new TaskManager(new CrossInterface(mActivity));

            btnDelete.setOnClickListener(new View.OnClickListener() 
            {
				@Override
				public void onClick(View v) 
				{
					task_manager.deleteReminder(reminder, new DBDeleteInterface() 
					{
						@Override
						public void onDeletePerformed(boolean result) 
						{
							// Reports the position saved at bind time whatever value result
							// carries.
							adapterDeleteInterface.onDelete(position);
						}
					});
				}
			});
        }
    }
}
