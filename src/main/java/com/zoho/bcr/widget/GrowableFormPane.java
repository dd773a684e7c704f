/*
 * Builds a growing form section for one kind of value (phone, email or web), where each value sits
 * in a draggable row with a caption and an editor. Rows come from addFormItem or from tapping the
 * add button, which appends an empty row with a default caption, then focuses it and shows the
 * keyboard. Every editor is tracked in editTextList in creation order. Each row's index and
 * caption tag are the list size when it is created, so they match that editor's list position.
 * Deleting by drop hides the row and marks its holder deleted without removing it, so these
 * positions stay valid.
 */
package com.zoho.bcr.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.activities.EditContactActivity;
import com.zoho.bcr.drag.DragArea;
import com.zoho.bcr.util.BCRUtil;

import java.util.ArrayList;
import java.util.List;

public class GrowableFormPane extends LinearLayout implements View.OnClickListener {

	private Context context;
	private LinearLayout fieldArea, addFieldBtn, suggestionBox;
	private View.OnClickListener listener;
	private List<FieldHolder> editTextList;
	private DragArea dragArea;
	private DraggableTag shadow;
	/**
	 * inputType is derived from type in initLayout and stays 0 for types other than phone, email
	 * and web.
	 */
	private int inputType, type;
	private InputMethodManager inputManager;

	public GrowableFormPane(Context context, String header, String addCaption,
			DragArea dragArea, DraggableTag shdow, int type,
			LinearLayout suggestionBox) {
		super(context);
		this.context = context;
		this.dragArea = dragArea;
		this.shadow = shdow;
		this.type = type;
		this.suggestionBox = suggestionBox;
		initLayout(header, addCaption, type);
	}

	/**
	 * The row index and caption tag are read before the holder is appended. With two rows already
	 * present, the third gets index 2 and its holder lands at position 2. Returns null if there is
	 * no context.
	 */
	private LinearLayout getFormItem(String caption, String value) {
		DraggableLinearLayout pane = null;
		if (getContext() != null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			pane = (DraggableLinearLayout) inflater.inflate(
					R.layout.edittext_with_caption, this, false);
			if (pane != null) {
				pane.setTagId(EditContactActivity.getDraggableId());
				pane.setType(type);
				pane.setIndex(editTextList.size());
				BCRTextView captionTxt = (BCRTextView) pane
						.findViewById(R.id.edittext_caption);
				pane.setControlPoint(captionTxt);
				pane.setDragArea(dragArea);
				captionTxt.setText(caption);
				captionTxt.setTag(Integer.valueOf(editTextList.size()));
				// Phone captions become clickable only if setListener ran before the row was
				// built; rows added earlier keep plain captions.
				if (type == com.zoho.android.cardscanner.R.id.TYPE_PHONE) {
					if (listener != null) {
						captionTxt.setOnClickListener(listener);
						// " -" is appended so the final character can be covered by a 20 dp icon
						// through an ImageSpan spanning only that last character.
						String capt = caption + " -";
						SpannableString s = new SpannableString(capt);
						Bitmap bmp = BitmapFactory.decodeResource(
								getResources(), R.drawable.icn_list_more);
						Bitmap scaled = Bitmap.createScaledBitmap(bmp,
								dpToPx(20), dpToPx(20), false);
						ImageSpan span = new ImageSpan(scaled);
						s.setSpan(span, s.length() - 1, s.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						captionTxt.setText(s, TextView.BufferType.SPANNABLE);
					}
				}
				DraggableEditText valueEdit = (DraggableEditText) pane
						.findViewById(R.id.edit_text_value_edit);
				valueEdit.setEnabled(true);
				valueEdit.setText(BCRUtil.trim(value));
				valueEdit.setDragArea(dragArea, shadow);
				valueEdit.setEditTextId(EditContactActivity.getDraggableId());
				valueEdit.setInputType(this.inputType);
				valueEdit.setSuggestionBox(suggestionBox);
				valueEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
				// New rows always start as not deleted.
				editTextList.add(new FieldHolder(valueEdit, false));
			}
		}
		return pane;
	}

	private void initLayout(String pane_caption, String add_caption, int type) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.growing_form_pane, this, true);

		BCRTextView header = (BCRTextView) findViewById(R.id.pane_caption);
		header.setText(pane_caption);
		BCRTextView caption = (BCRTextView) findViewById(R.id.add_caption);
		caption.setText(add_caption);
		this.fieldArea = (LinearLayout) findViewById(R.id.field_area);
		this.addFieldBtn = (LinearLayout) findViewById(R.id.add_field);
		this.addFieldBtn.setOnClickListener(this);
		this.editTextList = new ArrayList<FieldHolder>();
		// Phone fields use the phone keypad, email and web fields use text keyboards with the
		// matching variation, and all three also carry the sentence-capitalisation flag.
		if (type == com.zoho.android.cardscanner.R.id.TYPE_PHONE) {
			this.inputType = InputType.TYPE_CLASS_PHONE
					| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
		}

		else if (type == com.zoho.android.cardscanner.R.id.TYPE_EMAIL) {
			this.inputType = InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
					| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
		}

		else if (type == com.zoho.android.cardscanner.R.id.TYPE_WEB) {
			this.inputType = InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
					| InputType.TYPE_TEXT_VARIATION_URI;
		}
		inputManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public void addFormItem(String caption, String value) {
		this.fieldArea.addView(getFormItem(caption, value));
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating: 20 dp at density 1.33 gives
	 * 26.6 + 0.5 = 27.1, so 27 px.
	 */
	protected int dpToPx(int dp) {
		float scale = getResources().getDisplayMetrics().density;
		int px = (int) (dp * scale + 0.5);
		return px;
	}

	public DraggableLinearLayout.DeleteOnDropListener getDeleteOnDropListener() {
		return deleteOnDropListener;
	}

	public List<FieldHolder> getEditTextList() {
		return editTextList;
	}

	public View.OnClickListener getListener() {
		return listener;
	}

	/**
	 * Fired by the add button; the default caption follows the pane type, and the last row in the
	 * list is then focused.
	 */
	@Override
	public void onClick(View v) {

		if (type == com.zoho.android.cardscanner.R.id.TYPE_PHONE)
			addFormItem(getContext().getString(R.string.other_capt), "");
		else if (type == com.zoho.android.cardscanner.R.id.TYPE_WEB)
			addFormItem(getContext().getString(R.string.web_capt), "");
		else if (type == com.zoho.android.cardscanner.R.id.TYPE_EMAIL)
			addFormItem(getContext().getString(R.string.email_capt), "");

		if (this.editTextList.size() > 0) {

			final EditText t = editTextList.get(editTextList.size() - 1)
					.getEditText();
			// Posting defers the focus and keyboard request until the view's queue runs, after the
			// new row has been added to the layout.
			t.post(new Runnable() {
				public void run() {
					t.requestFocusFromTouch();
					inputManager.showSoftInput(t, 0);
				}
			});

		}
	}

	/**
	 * position must lie between 0 and size minus 1; only an empty list is checked here.
	 */
	public void requestEditTextFocus(int position) {
		if (this.editTextList.size() > 0) {

			final EditText t = editTextList.get(position).getEditText();

			t.post(new Runnable() {
				public void run() {
					t.requestFocus();
					inputManager.showSoftInput(t, 0);
				}
			});
		}
	}

	/**
	 * id is the row's list position, as set by setIndex. The holder stays in the list and is only
	 * flagged, so code reading editTextList must skip deleted holders. The parent row is hidden
	 * rather than removed.
	 */
	public DraggableLinearLayout.DeleteOnDropListener deleteOnDropListener = new DraggableLinearLayout.DeleteOnDropListener() {

		@Override
		public void onDelete(int id) {
			editTextList.get(id).setDeleted(true);
			DraggableLinearLayout p = (DraggableLinearLayout) editTextList
					.get(id).getEditText().getParent();
			if (p != null) {
				p.setVisibility(View.GONE);
				p.setDeleted(true);
			}
		}
	};

	/**
	 * Rows added later take their index from the size of the list given here.
	 */
	public void setEditTextList(List<FieldHolder> editTextList) {
		this.editTextList = editTextList;
	}

	public void setListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Pairs an editor with the deleted flag that the drop listener sets.
	 */
	public class FieldHolder {
		private DraggableEditText editText;
		private boolean isDeleted;

		public FieldHolder(DraggableEditText edittext, boolean isDeleted) {
			this.editText = edittext;
			this.isDeleted = isDeleted;
		}

		public DraggableEditText getEditText() {
			return editText;
		}

		public boolean isDeleted() {
			return isDeleted;
		}

		public void setDeleted(boolean isDeleted) {
			this.isDeleted = isDeleted;
		}

	}
}
