/*
 * Shows task entities in a RecyclerView as cards with a time taken from _from, a title, an
 * optional description, a done checkbox, a progress bar and a hidden edit/delete menu.
 * onCreateViewHolder inflates a card and builds an inner CustomViewHolder that wires its listeners
 * once. onBindViewHolder fills the card from the entity and hides the menu again. Tapping the card
 * toggles the menu; edit clears saved editing preferences and starts TaskActivity for a result.
 * Delete asks for confirmation, reloads the task to cancel its reminder alarms, deletes it and
 * removes it from the list.
 */
package custom.android.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import custom.android.controls.StaticGridView;
import custom.android.utils.AlarmHandler;
import custom.android.utils.PreferenceHandler;
import custom.cross.CrossInterface;

import general.CustomDate;
import general.CustomTime;
import general.Dictionary;
import general.Entity;
import general.TaskManager;
import general.interfaces.DBDeleteInterface;
import general.interfaces.DBGetInterface;

import java.util.Date;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import zaldelio.apps.productivity.R;
import zaldelio.apps.productivity.TaskActivity;

public class TaskListAdapter extends RecyclerView.Adapter<TaskListAdapter.CustomViewHolder> 
{
	private List<Entity> mList;
	private Activity mActivity;
	/**
	 * Application context, used for preferences, the alarm handler and the edit Intent; dialogs
	 * and startActivityForResult use mActivity instead.
	 */
	private Context mContext;
	
	private PreferenceHandler preferenceHandler;
	
	public TaskListAdapter(Activity activity, List<Entity> list) 
	{
		this.mList = list;
		this.mActivity = activity;
		mContext = mActivity.getApplicationContext();
			
		preferenceHandler = new PreferenceHandler(mContext);
	}

	/**
	 * Non-static inner class, so it reads the adapter's activity, context, preferences and list
	 * directly; task and position are set by onBindViewHolder and read by every listener at event
	 * time.
	 */
	public class CustomViewHolder extends RecyclerView.ViewHolder
	{
		protected Entity task;
		
		protected int position;
		
		protected LinearLayout task_layout_panel;
		
		protected TextView time;
		protected TextView time_type;
		protected TextView title;
		protected TextView description;
		protected CheckBox checkBox;
		protected GridView contact_list;
		
		protected MaterialProgressBar progress;
		protected TextView progress_text;
		
		protected LinearLayout menu_container;
		protected Button btn_edit_task;
		protected Button btn_delete_task;
		
		private TaskManager task_manager;
		
		/**
		 * Mirrors the menu's visibility; select_task flips both together, and onBindViewHolder
		 * resets both so a recycled card does not carry an open menu over.
		 */
		protected boolean visible_menu = false;
		
		public CustomViewHolder(View view) 
		{
			super(view);
			
			task_layout_panel = (LinearLayout) view.findViewById(R.id.task_layout_panel);
			
			time = (TextView) view.findViewById(R.id.time);
			time_type = (TextView) view.findViewById(R.id.time_type);
			title = (TextView) view.findViewById(R.id.title);
			description = (TextView) view.findViewById(R.id.description);
			checkBox = (CheckBox) view.findViewById(R.id.cbStatus);
			
			contact_list = (StaticGridView) view.findViewById(R.id.gridview);
	        
	        contact_list = (GridView) view.findViewById(R.id.gridview);
	        
	        progress = (MaterialProgressBar) view.findViewById(R.id.progress);
	        progress_text = (TextView) view.findViewById(R.id.progress_text);
	        
	        menu_container = (LinearLayout) view.findViewById(R.id.menu_container);
	        btn_edit_task = (Button) view.findViewById(R.id.btn_edit_task);
	        btn_delete_task = (Button) view.findViewById(R.id.btn_delete_task);
			
			// Built here because the adapter's constructor has already set mActivity; the checkbox
			// listener and setProgress share it.
			task_manager = new TaskManager(new CrossInterface(mActivity));
			
			task_layout_panel.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					select_task();
				}
			});
			
			btn_edit_task.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					goto_edit_task();
				}
			});
			
			btn_delete_task.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					delete_task();
				}
			});
			
			checkBox.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View view) 
				{
					CheckBox checkBox = (CheckBox) view;
					String status = "0";
					
					// isChecked already reflects the toggle when onClick runs; after the status is
					// saved, progress is recomputed so the bar matches it.
					if(checkBox.isChecked())
						status = "1";
					
					task.setString("status", status);
					task_manager.editStatus(false, task, null);
					setProgress();
				}
			});
		}
		
		private void select_task()
		{
			// A missing language defaults to "en" and is saved, so later lookups find it;
			// delete_task repeats the same step.
			String current_lang = preferenceHandler.getLang();
			
			if(current_lang == null)
			{
				current_lang = "en";
				preferenceHandler.setLang(current_lang);
			}
			
			// Button labels are dictionary entries looked up by index, set on every tap so they
			// follow the current language.
			btn_edit_task.setText(Dictionary.getDictionaryValue(current_lang, 24));
			btn_delete_task.setText(Dictionary.getDictionaryValue(current_lang, 25));
			
			// Example: the first tap on a freshly bound card (visible_menu false) shows the menu,
			// and a second tap hides it.
			if(!visible_menu)
			{
				menu_container.setVisibility(View.VISIBLE);
				visible_menu = true;
			}
			else
			{
				menu_container.setVisibility(View.GONE);
				visible_menu = false;
			}
		}
		
		private void goto_edit_task()
		{
			// Saved editing values are removed before the editor opens; its result returns to the
			// hosting Activity with request code 1.
			clearSavedData();
			
			Intent i = new Intent(mContext, TaskActivity.class);
			i.putExtra("identifier", task.getString("identifier"));
			mActivity.startActivityForResult(i, 1);
		}
		
		private void delete_task()
		{
			String current_lang = preferenceHandler.getLang();
			
			if(current_lang == null)
			{
				current_lang = "en";
				preferenceHandler.setLang(current_lang);
			}
			
			// Nothing is deleted until the positive button is pressed; the negative button has a
			// null listener, so it only dismisses the dialog.
			new AlertDialog.Builder(mActivity)
		    .setTitle(Dictionary.getDictionaryValue(current_lang, 26))
		    .setMessage(Dictionary.getDictionaryValue(current_lang, 22))
		    .setIcon(android.R.drawable.ic_dialog_alert)
		    .setPositiveButton(Dictionary.getDictionaryValue(current_lang, 23), new DialogInterface.OnClickListener() 
		    {
		        public void onClick(DialogInterface dialog, int whichButton) 
		        {
		        	// Captures the bound entity when the user confirms; its identifier must be an
		        	// integer string, or parseInt throws before any lookup.
		        	final Entity delete_task = task;
		        	final TaskManager task_manager = new TaskManager(new CrossInterface(mActivity));
		        	final int identifier = Integer.parseInt(delete_task.getString("identifier"));
		        	
		        	// The task is reloaded by id to get its reminders list (the loaded task
		        	// shadows the field). Alarms are cancelled first, the captured entity is then
		        	// deleted, and the row is removed only in the delete callback.
		        	task_manager.get(identifier, new DBGetInterface() 
					{
						@Override
						public void onGetPerformed(Entity task) 
						{
							/** UNSET REMINDER ALARMS FIRST */
							final List<Entity> reminders = task.getEntityList("reminders");
							unsetReminders(reminders);
							
							/** THEN DELETE TASK */
							task_manager.delete(true, delete_task, new DBDeleteInterface() 
							{
								@Override
								public void onDeletePerformed(boolean result) 
								{
									// Removes by the position saved at bind time, ignoring result;
									// notifyDataSetChanged rebinds every row so the stored
									// positions match the shortened list.
									mList.remove(position);
									notifyDataSetChanged();
								}
							});
						}
					});
		        }
		    })
		    .setNegativeButton(android.R.string.no, null).show();
		}
		
		public void setProgress()
		{
			// Example: a computed 40 sets the bar to 40 and the label to "40%"; the long is cast
			// to int for the bar.
			long progress = task_manager.progress(task);
			// The qualified name is needed because the local variable progress shadows the bar
			// field.
			CustomViewHolder.this.progress.setProgress((int) progress);
			progress_text.setText(progress + "%");
		}
		
		private void unsetReminders(List<Entity> reminders)
		{
			AlarmHandler alarmHandler = new AlarmHandler(mContext);
			
			// A null list means there is nothing to cancel; each reminder's identifier must parse
			// as an int and is the key passed to unset.
			if(reminders != null)
			{
				for(int index = 0; index < reminders.size(); index++)
				{
					int identifier = Integer.parseInt(reminders.get(index).getString("identifier"));
					alarmHandler.unset(identifier);
				}
			}
		}
		
		private void clearSavedData()
		{
			preferenceHandler.removeEditingTaskDescription();
			preferenceHandler.removeEditingTaskDueDate();
			preferenceHandler.removeEditingTaskFrom();
			preferenceHandler.removeEditingTaskTo();
			preferenceHandler.removeEditingTaskActivityDialogText();
		}
	}

	@Override
	public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) 
	{
		// Inflated without attaching to viewGroup; the RecyclerView attaches it itself.
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.task_list_layout, viewGroup, false);
		CustomViewHolder customViewHolder = new CustomViewHolder(view);
		return customViewHolder;
	}

	@Override
	public void onBindViewHolder(CustomViewHolder customViewHolder, int i) 
	{
		Entity item = mList.get(i);

		// _from holds a millisecond timestamp as text, and parseLong throws on null or non-numeric
		// values; CustomTime formats it into the time text and a separate meridian text.
		String _from = item.getString("_from");
		Long long_from = Long.parseLong(_from);
		Date from = new Date(long_from);
		CustomTime time = new CustomTime(new CustomDate(from));
		
		String title = item.getString("name");
		String description = item.getString("description");
		
		customViewHolder.task = item;
		customViewHolder.position = i;
		
		customViewHolder.time.setText(time.getAsString12Simple());
		customViewHolder.time_type.setText(time.getMeridians());
		customViewHolder.title.setText(title);
		
		// An empty description hides the view; because equals is called on description, a null
		// value would throw here.
		if(!description.equals(""))
		{
			customViewHolder.description.setText(description);
			customViewHolder.description.setVisibility(View.VISIBLE);
		}
		else
			customViewHolder.description.setVisibility(View.GONE);
		
		String string_status = item.getString("status");
		
		// A missing status counts as "0" (unchecked); only a value that parses to 1 checks the
		// box.
		if(string_status == null)
			string_status = "0";
		
		Boolean status = (Integer.parseInt(string_status) == 1) ? true : false;
		customViewHolder.checkBox.setChecked(status);
		// Runs after the checkbox is set, so a reused card shows the progress of its new task.
		customViewHolder.setProgress();
        
		// Every bind starts with the menu hidden, in step with visible_menu.
		customViewHolder.menu_container.setVisibility(View.GONE);
		customViewHolder.visible_menu = false;
	}

	@Override
	public int getItemCount() 
	{
		// A null list reports zero items rather than throwing.
		return mList != null ? mList.size() : 0;
	}
}
