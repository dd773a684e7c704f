/*
 * Lists the notes of one contact, or of notes not yet attached to a contact, and lets the user
 * add, edit and swipe-delete them. The "contactId" extra picks a contact; otherwise the ids in
 * "unsavedContactNotes" pick the notes and travel back to the caller on exit. Adding and editing
 * go through InputActivity (request 0), whose result writes the note to the database and, when a
 * contact exists, uploads it through CardScanSyncSDK. Online deletes of a contact's notes also go
 * through CardScanSyncSDK, first asking for an organization (request 25) when none is set, while
 * offline deletes keep the note flagged as deleted.
 */
package com.zoho.bcr.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.BCRApplication;
import com.zoho.bcr.adapters.NotesListAdapter;
import com.zoho.bcr.data.Contact;
import com.zoho.bcr.data.Note;
import com.zoho.bcr.listener.SwipeToRevealDeleteListener;
import com.zoho.bcr.util.SettingsUtil;
import com.zoho.cardscanner.sync.CardScanSyncSDK;
import com.zoho.zlog.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotesActivity extends ActionBarContactsActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView listView;
	/**
	 * Set when a row opens the editor and cleared when request 0 returns, so a second tap cannot
	 * launch another editor in the meantime.
	 */
	private boolean isOperating;
	private LinearLayout tapToAddPanel;
	private Contact contact;
    private SettingsUtil settingsUtil;

	private NotesListAdapter adapter;

    private List<Note> noteList = new ArrayList<Note>();

    /**
     * Replaced in onCreate by the caller's list; without a contact it collects the ids of notes
     * created or edited here, and onBackPressed returns it.
     */
    private ArrayList<Integer> unsavedNoteIds = new ArrayList<Integer>();

    /**
     * Note whose row was removed while an organization is chosen (request 25).
     */
    private Note pendingDeleteNote;

    @Override
	public void finish() {
		super.finish();
		slideToBottom();
	}

	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

			case 0 :
				if (resultCode == Activity.RESULT_OK) {
					String inputValue = data.getStringExtra("value");
					// The editor echoes the "id" it was given: a list position for an edit, or -1
					// for a new note. For example, tapping the third row sends 2, so
					// noteList.get(2) is updated.
					if (data.getIntExtra("id", -1) != -1) {
						int position = data.getIntExtra("id", -1);
						Note note = noteList.get(position);
						note.setNoteText(inputValue);
						note.setSynced(false);
						note.update(getHelper());
						note.decryptRequiredField(this);
						if (contact != null) {
                            updateNoteToCRM(note);
						} else {
                            int noteId = note.getId();
                            // Each id is added only once, so editing the same note twice leaves a
                            // single entry.
                            if (!unsavedNoteIds.contains(noteId)) {
                                unsavedNoteIds.add(noteId);
                            }
                        }
					} else {
						Note note = new Note(inputValue, new Date());
						note.save(getHelper(), contact);
						note.decryptRequiredField(this);
						// Inserted at index 0 so the new note heads the list; the positions of
						// existing notes shift up by one.
						noteList.add(0, note);
						note.setSynced(false);
						if (contact != null) {
                            pushNoteToCRM(note);
						} else {
                            int noteId = note.getId();
                            if (!unsavedNoteIds.contains(noteId)) {
                                unsavedNoteIds.add(noteId);
                            }

                        }
                        tapToAddPanel.setVisibility(View.GONE);
					}
                    adapter.notifyDataSetChanged();
				} else {
                    // With the editor cancelled and no notes in the list, there is nothing to
                    // show, so the screen closes instead of showing an empty list.
                    if( noteList.size() == 0){
                        finish();
                    }
                }
				// Reset for both result codes so rows can be tapped again.
				isOperating = false;
                break;

			case 25 :
				// Set by deleteNote before ChooseOrganizationActivity opened. Its row is already
				// gone, so this result finishes the delete, either in the cloud or by saving the
				// note as deleted.
				if (pendingDeleteNote != null) {
					if (resultCode == Activity.RESULT_OK) {
						Log.d("SyncLog", "Delete note started...");
						CardScanSyncSDK.Companion.getInstance(this).deleteNote(pendingDeleteNote.getId(), null);
					} else {
						pendingDeleteNote.setDeleted(true);
						pendingDeleteNote.save(getHelper(), contact);
					}
					pendingDeleteNote = null;
				}
				break;

			default :

		}
	}

	@Override
	public void onBackPressed() {
        // Without a contact, the ids of the notes touched here go back to the caller; both paths
        // report RESULT_OK.
        if (contact == null) {
		    Intent intent = new Intent();
            intent.putExtra("unsavedContactNotes", unsavedNoteIds);
            this.setResult(Activity.RESULT_OK, intent);
        } else {
            this.setResult(Activity.RESULT_OK);
        }
        super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.add_btn) {
				Intent intent = new Intent(this, InputActivity.class);
				intent.putExtra("title", "Add Note");
				// -1 marks a new note, which takes the add branch of request 0 in
				// onActivityResult.
				intent.putExtra("id", -1);
				intent.putExtra("value", "");
				startActivityForResult(intent, 0);
				zoomOutAndBringFromBottom();
		} else if (id == R.id.action_bar) {
				listView.setSelection(0);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notes_layout);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setStatusBarColor(getResources().getColor(R.color.black));
		prepareActionBar();
		tapToAddPanel = (LinearLayout) findViewById(R.id.tap_to_add);
		listView = (ListView) findViewById(R.id.notes_list_view);
		listView.setOnItemClickListener(this);
        settingsUtil = new SettingsUtil(this);
        unsavedNoteIds = (ArrayList<Integer>) getIntent().getSerializableExtra("unsavedContactNotes");
        int contactId = getIntent().getIntExtra("contactId", -1);
        if (contactId != -1) {
            contact = getContactForId(contactId);
            noteList = getNoteListForId(contactId);
        } else {
            noteList = getNoteListForIds(unsavedNoteIds);
        }
        // The adapter must exist before loadNotes, which either refreshes it or, for an empty
        // list, opens the add screen at once.
        adapter = new NotesListAdapter(this, noteList);
        listView.setAdapter(adapter);

		loadNotes();
        // Swipe deletes reach deleteNote with the row position; the listener also needs the
        // adapter and the ids of the row's front, delete and overlay views.
        SwipeToRevealDeleteListener listener = new SwipeToRevealDeleteListener(
                listView,
                new SwipeToRevealDeleteListener.OnDismissCallback() {
                    @Override
                    public void onDelete(int position) {
                        deleteNote(position);
                    }
                },
                adapter,
                R.id.swipelist_frontview,
                R.id.delete_btn,
                R.id.alpha_overlay,
                R.id.proxy_alpha_overlay,
                R.id.delete_proxy_view,
                false);

        listView.setOnTouchListener(listener);
        listView.setOnScrollListener(listener.makeScrollListener());

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!isOperating) {
			isOperating = true;
			// The note is reloaded from the database and decrypted before its text is handed to
			// the editor, and its position goes along as "id" for the result.
			noteList.get(position).refresh(getHelper());
			noteList.get(position).decryptRequiredField(BCRApplication.Companion.getInstance().getApplicationContext());
			Intent intent = new Intent(this, InputActivity.class);
			intent.putExtra("title", "Edit Note");
			intent.putExtra("id", position);
			intent.putExtra("value", noteList.get(position).getNoteText());
			startActivityForResult(intent, 0);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
            case android.R.id.home :
                // Routed through onBackPressed so the result, with any unsaved ids, is set the
                // same way as for the back key.
                onBackPressed();
                return true;
            default :
                return super.onOptionsItemSelected(item);
        }
    }


    private void deleteNote(int position) {
        int noteID = noteList.get(position).getId();
        boolean canModifyInCloud = isOnline();
        // Online, a contact's note is deleted through the sync service, after an organization
        // choice when the contact has no org id and the default organization id is 0. A note
        // without a contact is deleted locally only if its id is tracked. Offline, the note is
        // kept and flagged deleted and unsynced.
        if (canModifyInCloud) {
            adapter.getItem(position).setSynced(false);
            if(contact != null){
                if(contact.getOrgId() == null && settingsUtil.getDefaultOrganizationID() == 0L){
                    Intent intent = new Intent(this,ChooseOrganizationActivity.class);
                    intent.putExtra("deleteNoteID", position);
                    pendingDeleteNote = adapter.getItem(position);
                    startActivityForResult(intent,25);
                }else{
                    deleteNoteInCloud(position);
                }
            } else {
                if (!unsavedNoteIds.isEmpty() && unsavedNoteIds.contains(noteID)) {
                    if (unsavedNoteIds.size() == 1) {
                        unsavedNoteIds.clear();
                    } else {
                        // Removes by value: for ids [7, 9] and note 9, Integer.valueOf leaves [7],
                        // whereas remove(9) would be read as an index.
                        unsavedNoteIds.remove(Integer.valueOf(noteID));
                    }
                    adapter.getItem(position).delete(getHelper());
                }
            }
        } else {
            adapter.getItem(position).setSynced(false);
            adapter.getItem(position).setDeleted(true);
            adapter.getItem(position).save(getHelper(), contact);
        }
        // The row leaves the list in every case; when none remain, the tap-to-add panel is shown
        // instead of refreshing.
        adapter.remove(position);
        if (adapter.getCount() != 0) {
            adapter.notifyDataSetChanged();
        } else {
            tapToAddPanel.setVisibility(View.VISIBLE);
        }

    }

    private void deleteNoteInCloud(int position) {
        Note note = adapter.getItem(position);
        Log.d("SyncLog", "Delete note started...");
        CardScanSyncSDK.Companion.getInstance(this).deleteNote(note.getId(), null);
    }

	private void loadNotes() {
		if (noteList.size() != 0) {
			tapToAddPanel.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		} else {
			Intent intent = new Intent(this, InputActivity.class);
			intent.putExtra("title", "Add Note");
			intent.putExtra("id", -1);
			intent.putExtra("value", "");
			startActivityForResult(intent, 0);
			zoomOutAndBringFromBottom();
		}
	}

	private void prepareActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayOptions(
					ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setIcon(android.R.color.transparent);
			actionBar.setBackgroundDrawable(
					getResources().getDrawable(R.color.actionbarbg_color));
			LayoutInflater inflater = (LayoutInflater) getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			View customView = inflater.inflate(R.layout.custom_notes_action_bar,
					null);
			ActionBar.LayoutParams params = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.WRAP_CONTENT,
					ActionBar.LayoutParams.MATCH_PARENT, Gravity.LEFT);
			actionBar.setCustomView(customView, params);
			// Only the custom view's add button is wired here, and its clicks come to onClick.
			if (customView != null)
				customView.findViewById(R.id.add_btn).setOnClickListener(this);
		}
	}

    /**
     * Both uploads send only the note id to createOrUpdateNote, so new and edited notes take the
     * same call.
     */
    private void pushNoteToCRM(Note note){
        Log.d("SyncLog", "createOrUpdateNote upload started...");
        CardScanSyncSDK.Companion.getInstance(this).createOrUpdateNote(note.getId(), null);

    }

    private void updateNoteToCRM(Note note){
        Log.d("SyncLog", "createOrUpdateNote upload started...");
        CardScanSyncSDK.Companion.getInstance(this).createOrUpdateNote(note.getId(), null);
    }

}
