/*
 * Lists a contact's tasks and lets the user add, edit and swipe-delete them, passing each change
 * to CardScanSyncSDK by task id. onCreate loads the contact and its tasks for the "contactId"
 * extra into a TasksListAdapter, and loadTasks opens the add panel at once when there are no
 * tasks. Adding and editing share one edit panel. The add buttons or a row tap slide the list,
 * show the panel and focus the text field. isUserAddingNewTask, isOperating, currrentTaskOnEdit
 * and currentTaskPosition record which task is open. The Done key, the keyboard's back key or a
 * tap on the blank area passes the text to handleTaskAddAndEdit. It saves the task locally, calls
 * the SDK, and then hideEditPanel resets that state.
 */
package com.zoho.bcr.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.adapters.TasksListAdapter;
import com.zoho.bcr.data.Contact;
import com.zoho.bcr.data.Task;
import com.zoho.bcr.listener.SwipeToRevealDeleteListener;
import com.zoho.bcr.ssologin.utils.AccountUtil;
import com.zoho.bcr.widget.BCREditText;
import com.zoho.cardscanner.sync.CardScanSyncSDK;
import com.zoho.zlog.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TasksActivity extends ActionBarContactsActivity implements View.OnClickListener,
		android.widget.AdapterView.OnItemClickListener {

	private ListView listView;
	private LinearLayout editPanel;
	private BCREditText taskText;
	private LinearLayout tapToAddPanel;
	private Contact contact;
	/**
	 * true makes handleTaskAddAndEdit create a new task; false makes it update currrentTaskOnEdit.
	 */
	private boolean isUserAddingNewTask;
	private TasksListAdapter adapter;
	/**
	 * Replaced in onCreate by the contact's stored tasks and given to the adapter.
	 * handleTaskAddAndEdit changes it and then calls notifyDataSetChanged.
	 */
	private List<Task> taskList = new ArrayList<Task>();
	private InputMethodManager inputManager;
	/**
	 * Blocks onItemClick from opening a second edit while one is open; only hideEditPanel clears
	 * it.
	 */
	private boolean isOperating;
	/**
	 * Both are set in onItemClick and read when the edit is committed; the position is the index
	 * written back into taskList.
	 */
	private Task currrentTaskOnEdit;
	private int currentTaskPosition;
	/**
	 * Disabled while the edit panel is open and enabled again in hideEditPanel. prepareActionBar
	 * replaces this view, which is why onResume copies the enabled state across.
	 */
	private View addTaskBtn;

	/**
	 * The position indexes both taskList and the adapter. Offline, the task stays in storage,
	 * marked deleted and unsynced. Online, only the SDK delete is called with the task id. Either
	 * way the row leaves the adapter, and an empty list shows the tap-to-add panel instead of
	 * refreshing.
	 */
	private void deleteTask(int position) {

		taskList.get(position).getId();
		if (!isOnline()) {
			adapter.getItem(position).setSynced(false);
			adapter.getItem(position).setDeleted(true);
			adapter.getItem(position).save(getHelper(),contact);
		} else {
			//delete the task on Crm call
			adapter.getItem(position).setSynced(false);
			Task task = adapter.getItem(position);
			Log.d("SyncLog", "Delete Task started...");
			CardScanSyncSDK.Companion.getInstance(this).deleteTask(task.getId(),null);

		}

		adapter.remove(position);
		if (adapter.getCount() == 0) {
			tapToAddPanel.setVisibility(View.VISIBLE);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Add mode with non-blank text: the task is created with the current date, saved unsynced,
	 * pushed, and inserted at index 0 so it appears first. Blank text in add mode saves nothing.
	 * Edit mode saves only non-blank text that differs ignoring case, so "call bob" to "Call Bob"
	 * is not saved. Every path ends in hideEditPanel.
	 */
	private void handleTaskAddAndEdit(String taskStr) {

		if (isUserAddingNewTask) {
			if (!TextUtils.isEmpty(taskStr.trim())) {

				// Zero duration moves the list back at once; the panel is hidden in the end
				// callback.
				ViewPropertyAnimator.animate(listView).translationY(0)
						.setDuration(0L).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						editPanel.setVisibility(View.GONE);
						super.onAnimationEnd(animation);
					}
				});
				Task taskObj = new Task(taskStr, new Date());
				taskObj.setSynced(false);
				taskObj.save(getHelper(),contact);

				pushTaskToCRM(taskObj);
				taskList.add(0, taskObj);
				adapter.notifyDataSetChanged();
			} else {

				if ((adapter != null && adapter.getCount() == 0) ||
						(taskList.size() == 0)) {
					tapToAddPanel.setVisibility(View.VISIBLE);
				}

				ViewPropertyAnimator.animate(listView).translationY(0)
						.setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationStart(Animator animation) {
								editPanel.setVisibility(View.GONE);
							}
						});
			}
		} else {
			if (!TextUtils.isEmpty(taskStr.trim()) && !currrentTaskOnEdit.getTaskText().equalsIgnoreCase(taskStr)) {
				currrentTaskOnEdit.setTaskText(taskStr);
				currrentTaskOnEdit.setSynced(false);
				currrentTaskOnEdit.update(getHelper());

				updateTaskToCRM(currrentTaskOnEdit);


				taskList.set(currentTaskPosition, currrentTaskOnEdit);
			}
			adapter.notifyDataSetChanged();
		}
		// Does anything only while the panel is visible. It clears the text, hides the keyboard,
		// moves the list back and releases the add button and isOperating.
		hideEditPanel();

	}

	/**
	 * Both branches hide tapToAddPanel. An empty list goes straight into add mode, so a contact
	 * with no tasks opens with the input ready.
	 */
	private void loadTasks() {
		int listSize = taskList.size();
		if (listSize != 0) {
			tapToAddPanel.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		} else {
			tapToAddPanel.setVisibility(View.GONE);
			isUserAddingNewTask = true;
			addTaskBtn.setEnabled(false);
			// Moves the list down by 50 dp over 300 ms to make room for the panel. Focus and the
			// keyboard request are posted so they run on a later main-thread pass, after the panel
			// is made visible.
			ViewPropertyAnimator.animate(listView).translationY(dpToPx(50))
					.setDuration(300L).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					editPanel.setVisibility(View.VISIBLE);
					taskText.post(new Runnable() {
						@Override
						public void run() {
							taskText.requestFocusFromTouch();
							inputManager.showSoftInput(taskText, 0);
						}
					});

				}
			});
		}

	}

	/**
	 * Inflates actionbar_taskview and assigns a new addTaskBtn on each call. Its listener repeats
	 * the addtask_btn branch of onClick.
	 */
	private void prepareActionBar() {
		ActionBar mActionBar = getSupportActionBar();
		if (mActionBar != null) {
			mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
					| ActionBar.DISPLAY_SHOW_CUSTOM
					| ActionBar.DISPLAY_SHOW_TITLE);
			mActionBar.setDisplayShowTitleEnabled(false);
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setIcon(android.R.color.transparent);
			mActionBar.setBackgroundDrawable(getResources().getDrawable(
					R.color.actionbarbg_color));

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View actionBarLayout = inflater.inflate(
					R.layout.actionbar_taskview, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT);
			mActionBar.setCustomView(actionBarLayout, layout);

			addTaskBtn = actionBarLayout.findViewById(R.id.add_btn);
			addTaskBtn.setClickable(true);
			// Listener on the Add button of the action bar
			addTaskBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tapToAddPanel.setVisibility(View.GONE);
					isUserAddingNewTask = true;
					addTaskBtn.setEnabled(false);
					ViewPropertyAnimator.animate(listView).translationY(dpToPx(50)).setDuration(300L)
							.setListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) {
									super.onAnimationEnd(animation);
									editPanel.setVisibility(View.VISIBLE);
									taskText.post(new Runnable() {
										@Override
										public void run() {
											taskText.requestFocusFromTouch();
											inputManager.showSoftInput(taskText, 0);
										}
									});
								}
							});
				}
			});

		}
	}

	/**
	 * Called after the task is saved; the SDK is given only the task id.
	 */
	private void pushTaskToCRM(Task taskObj){

		Log.d("SyncLog", "createOrUpdateTask started");
		CardScanSyncSDK.Companion.getInstance(this).createOrUpdateTask(taskObj.getId(),null);
	}


	/**
	 * Sends the edit by id through the same SDK call used for new tasks.
	 */
	private void updateTaskToCRM(Task task){

		new AccountUtil(this).getUserId("zoho");
		Log.d("SyncLog", "createOrUpdateTask started");
		CardScanSyncSDK.Companion.getInstance(this).createOrUpdateTask(task.getId(),null);

	}

	@Override
	public void finish() {
		super.finish();
		slideToBottom();
	}

	public void hideEditPanel() {
		if (editPanel.getVisibility() == View.VISIBLE) {
			editPanel.setVisibility(View.GONE);
			taskText.setText("");
			inputManager.hideSoftInputFromWindow(taskText.getWindowToken(), 0);
			ViewPropertyAnimator.animate(listView).translationY(0).setListener(null);
			addTaskBtn.setEnabled(true);
			isOperating = false;
		}
	}


	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		// The blank area commits whatever is typed, and tapping the action bar scrolls back to the
		// first task.
		if (viewId == R.id.addtask_btn) {
			tapToAddPanel.setVisibility(View.GONE);
			isUserAddingNewTask = true;
			addTaskBtn.setEnabled(false);
			ViewPropertyAnimator.animate(listView).translationY(dpToPx(50))
					.setDuration(300L).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					editPanel.setVisibility(View.VISIBLE);
					taskText.post(new Runnable() {
						@Override
						public void run() {
							taskText.requestFocusFromTouch();
							inputManager.showSoftInput(taskText, 0);
						}
					});

				}
			});
		} else if (viewId == R.id.blank_area) {
			if (taskText.getText() != null) {
				handleTaskAddAndEdit(taskText.getText().toString());
			}
		} else if (viewId == R.id.action_bar) {
			listView.setSelection(0);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tasks_layout);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setStatusBarColor(getResources().getColor(R.color.black));
		/*
		 * Initializing ActionBar
		 */
		prepareActionBar();

		listView = (ListView) findViewById(R.id.task_list_view);
		editPanel = (LinearLayout) findViewById(R.id.edit_panel);
		findViewById(R.id.blank_area).setOnClickListener(this);
		taskText = (BCREditText) findViewById(R.id.task_edit_text);
		tapToAddPanel = (LinearLayout) findViewById(R.id.tap_to_add);
		// Dismissing the keyboard with back commits the text just as Done does.
		taskText.setOnEditTextImeBackListener(new BCREditText.EditTextImeBackListener() {
			@Override
			public void onImeBack(BCREditText ctrl, String text) {
				handleTaskAddAndEdit(text);
			}
		});
		taskText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (v.getText() != null)
						handleTaskAddAndEdit(v.getText().toString());
				}
				// Returning false leaves the editor's default Done handling in place.
				return false;
			}
		});
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		listView.setOnItemClickListener(this);
		int contactId = getIntent().getIntExtra("contactId", -1);
		// Without the extra, contact and adapter stay null and no tasks are loaded.
		if (contactId != -1) {

			contact = getContactForId(contactId);

			taskList = getTaskListForId(contactId);
			adapter = new TasksListAdapter(this, taskList);
			listView.setAdapter(adapter);
			loadTasks();
		}

		// A confirmed swipe passes the row position to deleteTask.
		SwipeToRevealDeleteListener onTouchListener = new SwipeToRevealDeleteListener(
				listView, new SwipeToRevealDeleteListener.OnDismissCallback() {
			@Override
			public void onDelete(int position) {
				deleteTask(position);
			}
		}, adapter, R.id.swipelist_frontview, R.id.delete_btn,
				R.id.alpha_overlay, R.id.proxy_alpha_overlay, R.id.delete_proxy_view,
				false);

		listView.setOnTouchListener(onTouchListener);
		listView.setOnScrollListener(onTouchListener.makeScrollListener());
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
							long id) {
		// Enters edit mode for the tapped row, refreshing it from storage so the panel shows the
		// stored text.
		if (!isOperating) {
			isOperating = true;
			isUserAddingNewTask = false;
			addTaskBtn.setEnabled(false);

			currrentTaskOnEdit = taskList.get(position);
			currrentTaskOnEdit.refresh(getHelper());
			currentTaskPosition = position;
			// Moves the list up by 80 dp per row index plus 30 dp. Position 2 gives -(dpToPx(80) *
			// 2) - dpToPx(30) pixels, which brings that row toward the top, where the panel opens.
			ViewPropertyAnimator.animate(listView).setDuration(250L)
					.translationY((dpToPx(80) * position * -1) - dpToPx(30))
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							editPanel.setVisibility(View.VISIBLE);
							taskText.setText(currrentTaskOnEdit.getTaskText());
							taskText.setSelection(currrentTaskOnEdit.getTaskText().length());
							taskText.post(new Runnable() {
								@Override
								public void run() {
									taskText.requestFocusFromTouch();
									inputManager.showSoftInput(taskText, 0);
								}
							});
							super.onAnimationEnd(animation);
						}
					});
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button goes through onBackPressed instead of calling finish directly.
		if (item.getItemId() == android.R.id.home)
			onBackPressed();
		else
			return super.onOptionsItemSelected(item);
		return true;
	}


	@Override
	protected void onResume() {
		super.onResume();

		// prepareActionBar replaces addTaskBtn with a new view, so the old enabled state is read
		// first and put back. If the edit panel was open when the screen paused, the add button
		// stays disabled after resume.
		boolean addEnabled = addTaskBtn == null || addTaskBtn.isEnabled();
		prepareActionBar();
		if (addTaskBtn != null) {
			addTaskBtn.setEnabled(addEnabled);
		}
	}
}
