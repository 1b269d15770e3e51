/*
 * Binds the activity entities of one task to rows that hold a checkbox, an editable description
 * and a delete button. getView inflates or reuses a row, loads the entity and position into its
 * ViewHolder, and records that holder. getActivitiesForUpdate later compares each recorded
 * holder's field text with its entity and returns the edited entities. Each holder writes changes
 * through its own TaskManager. Losing focus saves changed text, tapping the checkbox saves the
 * status, and the delete button removes the activity from the shared task and reports the row
 * position through the shared delete callback.
 */
package custom.android.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import custom.cross.CrossInterface;

import general.Entity;
import general.TaskManager;
import general.interfaces.AdapterDeleteInterface;
import general.interfaces.DBDeleteInterface;

import java.util.ArrayList;
import java.util.List;

import zaldelio.apps.productivity.R;

public class ActivityListAdapter extends BaseAdapter
{
	private Activity mActivity;
	private LayoutInflater mLayoutInflater;
    private List<Entity> mData;
    
    /**
     * Static so the static ViewHolder class can reach it; every new adapter overwrites it, so all
     * holders report deletes to the callback of the most recently constructed adapter.
     */
    private static AdapterDeleteInterface adapterDeleteInterface;
    /**
     * Parent task that every holder's delete button passes to removeActivity; static for the same
     * reason and likewise replaced by each new adapter.
     */
    private static Entity task;
    
    /**
     * Holders in the order getView bound them; getActivitiesForUpdate reads entities and text
     * fields through this list.
     */
    private List<ViewHolder> viewHolderList;

    public ActivityListAdapter(Activity activity, List<Entity> data, Entity _task, AdapterDeleteInterface deleteInterface) 
    {
        mActivity = activity;
        mData = data;
        adapterDeleteInterface = deleteInterface;
        task = _task;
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
        // The row position serves as the id, so an id belongs to a slot rather than to a
        // particular entity.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) 
    {
        View vi = view;

        ViewHolder holder;

        // A null view means there is no row to recycle, so a row is inflated with parent used only
        // for layout params (false means it is not attached), and its holder is kept as the tag
        // for reuse.
        if(vi == null) 
        {
            vi = mLayoutInflater.inflate(R.layout.activity_layout, parent, false);

            holder = new ViewHolder(vi, mActivity);
            vi.setTag(holder);
        }
        else 
        {
            holder = (ViewHolder) vi.getTag();
        }
        
        Entity item = getItem(position);
        System.out.println("ACTIVITY REMOTE IDENTIFIER: " + item.getString("remote_identifier"));

        holder.activity = item;
        holder.position = position;
        
        // Only a status that parses to 1 checks the box; any other number unchecks it, and a null
        // or non-numeric status makes parseInt throw NumberFormatException.
        Boolean status = (Integer.parseInt(item.getString("status")) == 1) ? true : false;
        
        Log.v("chbox", Integer.parseInt(item.getString("status")) + "");
        
        holder.checkBox.setChecked(status);
        
        holder.description.setText(item.getString("activity"));
        
        // Appended on every bind, recycled rows included, so one holder can appear more than once;
        // after the first visit syncs its entity, later visits find equal text and add nothing.
        viewHolderList.add(holder);

        return vi;
    }
    
    public List<Entity> getActivitiesForUpdate()
    {
    	List<Entity> list = new ArrayList<Entity>();
    	
    	for(int i = 0; i < viewHolderList.size(); i++)
    	{
    		ViewHolder viewHolder = viewHolderList.get(i);
    		
    		String activity_text = viewHolder.activity.getString("activity");
    		String et_text = viewHolder.description.getText().toString();

    		// Example: entity text "Buy milk" and field text "Buy milk!" differ, so the entity is
    		// updated in place and returned; equal texts are skipped, so an untouched list yields
    		// an empty result.
    		if(! activity_text.equals(et_text))
    		{
    			viewHolder.activity.setString("activity", et_text);
    			
    			list.add(viewHolder.activity);
    		}
    	}
    	
    	return list;
    }
    
    /**
     * Caches the row's widgets and wires their listeners once per inflated row; activity and
     * position are reassigned on each bind, and the listeners read them only when an event fires,
     * so they act on the entity currently shown.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        protected Entity activity;
        private Activity mActivity;
        protected CheckBox checkBox;
        protected EditText description;
        protected int position;
        
        protected LinearLayout btnDelete;

        public ViewHolder(View view, Activity _activity) 
        {
            super(view);
            
            mActivity = _activity;

            checkBox = (CheckBox) view.findViewById(R.id.cbActivity);
            description = (EditText) view.findViewById(R.id.etActivity);
            btnDelete = (LinearLayout) view.findViewById(R.id.btnDelete);
            
            task_manager = new TaskManager(new CrossInterface(mActivity));
            
            description.setOnFocusChangeListener(new View.OnFocusChangeListener() 
            {
    			@Override
    			public void onFocusChange(View v, boolean hasFocus) 
    			{
    				// Saves only when the field loses focus and its text differs from the entity,
    				// then writes the entity through editActivity with no completion callback.
    				if(!hasFocus)
    				{
    					String activity_text = activity.getString("activity");
    					String et_text = description.getText().toString();

    					if(! activity_text.equals(et_text))
    					{    		        		
    						activity.setString("activity", et_text);
    		        		task_manager.editActivity(false, activity, null);
    					}
    				}
    			}
    		});
            
            checkBox.setOnClickListener(new View.OnClickListener() 
            {
				
				@Override
				public void onClick(View view) 
				{
					CheckBox checkBox = (CheckBox) view;
					String status = "0";
					
					// The checkbox has already toggled when onClick runs, so isChecked gives the
					// new state, which is stored as "1" or "0".
					if(checkBox.isChecked())
						status = "1";
					
					activity.setString("status", status);
					task_manager.editActivityStatus(false, activity, null);
				}
			});
            
            btnDelete.setOnClickListener(new View.OnClickListener() 
            {
				@Override
				public void onClick(View v) 
				{
					task_manager.removeActivity(false, task, activity, new DBDeleteInterface() 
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
        
        private TaskManager task_manager;
    }
}
