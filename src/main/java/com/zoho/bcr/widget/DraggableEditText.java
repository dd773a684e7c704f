/*
 * An EditText that takes part in a custom drag-and-drop system run by a DragArea. A touch stores
 * this field's text and source in a shared DraggableTag, and a horizontal move of more than 15px
 * starts a drag carrying a Bundle. When text is dropped here, a drag from another field swaps the
 * two fields' texts. A dropped tag records the tag id, may show a suggestion box with the combined
 * text, and reports to the tag's drop listener after a delay. The font comes from the dEfont
 * attribute, with ".ttf" appended.
 */
package com.zoho.bcr.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.ShadowBuilders.DraggableEditTextShadowBuilder;
import com.zoho.bcr.drag.DragArea;
import com.zoho.bcr.drag.DragEvent;

public class DraggableEditText extends EditText
{
	private int editTextId;
	private LinearLayout suggestionBox;
	private Context context;
	
	private String longtext;
	
	public DraggableEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		setCustomFont(context, attrs);
	}

	/**
	 * Rounds to the nearest pixel: 35dp at density 2.75 is 96.25 + 0.5 = 96.75, which truncates to
	 * 96.
	 */
	protected int dpToPx(int dp)
	{
		Resources r = context.getResources();
		int px = (int) (dp * r.getDisplayMetrics().density + 0.5);
		return px;
	}
	
	public String getLongText()
	{
		return this.longtext;
	}
	
	public LinearLayout getSuggestionBox()
	{
		return this.suggestionBox;
	}
	
	/**
	 * Moves the cursor to the end of the text on every focus change, before the default focus
	 * handling runs.
	 */
	@Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		String orgMessage = getText() != null ? getText().toString() : null;
        setSelection(orgMessage.length());
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }
	
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event)
	{
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			event.getAction();
		}
		
		return super.onKeyPreIme(keyCode, event);
	}
	
	/**
	 * ".ttf" is always appended, so the attribute holds only the base name; on failure it returns
	 * false and keeps the current typeface.
	 */
	public boolean setCustomFont(Context ctx, String asset) {
	    Typeface tf;
	    try {
	        tf = Typeface.createFromAsset(ctx.getAssets(), "fonts/" + asset + ".ttf");
	    } catch (Exception e) {
	        Log.e("Leads", "Could not get typeface: " + e.getMessage());
	        return false;
	    }

	    setTypeface(tf);
	    return true;
	}
	
	/**
	 * editShadow is shared by every field registered with this DragArea; its optional source field
	 * is what tells a drop from another field apart from a drop from a tag.
	 */
	public void setDragArea(final DragArea dragArea, final DraggableTag editShadow)
	{
		setOnTouchListener(new OnTouchListener() {
			
			float touchX;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_DOWN records the text, the source field and the starting x before any
				// move, so a drag that starts here is treated as a field-to-field drag.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					editShadow.setText(getText());
					editShadow.setOptionalSourceEditText(DraggableEditText.this);
					touchX = event.getX();
				}
				
				// Only horizontal travel counts, measured in raw pixels, not dp; an empty field
				// never starts a drag.
				if(event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(touchX - event.getX()) > 15 && !TextUtils.isEmpty(getText()))
				{
					Bundle bundle = new Bundle();
					bundle.putCharSequence("content", getText());
					// A tagId of -1 marks the payload as coming from a field and not a tag;
					// editTextId says which field.
					bundle.putInt("tagId", -1);
					bundle.putInt("editTextId", getEditTextIdOf(DraggableEditText.this));
					bundle.putBoolean("isText", true);
					
					// The touch point inside the content area (padding removed) anchors the drag
					// shadow under the finger.
					DraggableEditTextShadowBuilder builder = new DraggableEditTextShadowBuilder(DraggableEditText.this, editShadow, new Point((int)event.getX() - getPaddingLeft(), (int)event.getY() - getPaddingTop()));
					dragArea.startDrag(bundle, builder);
				}
				
				// Returns false so the EditText still gets the touch for focus and cursor
				// placement.
				return false;
			}
		});
		
		dragArea.addDragListener(this, new com.zoho.bcr.drag.OnDragListener() {
			
			@Override
			public void onDrag(View v, DragEvent e) {
				final Bundle bundle = e.getBundle();
				
				// Only drops whose bundle has isText set are handled; other drag events are
				// ignored.
				if(e.getAction() == android.view.DragEvent.ACTION_DROP && bundle.getBoolean("isText") == true)
				{
					final CharSequence dropText = bundle.getCharSequence("content");
					// Dropping text identical to the current text does nothing.
					if(dropText != null && !TextUtils.equals(dropText, getText()))
					{
						FrameLayout.LayoutParams params;
						LinearLayout linearLayout = getSuggestionBoxOf(DraggableEditText.this);
						if(linearLayout != null)
						{
							// Shown only for a tag drop onto a field that already has text: "John"
							// plus a dropped "Smith" offers "John Smith", with the box placed 35dp
							// above this field's screen y.
							if(editShadow.getOptionalSourceEditText() == null && !TextUtils.isEmpty(getText()))
							{
								String tempText;
								String orgMessage = getText() != null ? getText().toString() : null;
								tempText = orgMessage;
								tempText += ( " " + dropText);
								((BCRTextView)getSuggestionBoxOf(DraggableEditText.this).findViewById(R.id.suggestion_text)).setText(tempText);
								((BCRTextView)getSuggestionBoxOf(DraggableEditText.this).findViewById(R.id.suggestion_text)).setDraggableEditText(DraggableEditText.this);
								
									final int[] location = new int[2];
								 	getLocationOnScreen(location);
									params = new FrameLayout.LayoutParams(
											getSuggestionBoxOf(DraggableEditText.this).getWidth(),
											getSuggestionBoxOf(DraggableEditText.this).getHeight());
									params.topMargin = location[1] - dpToPx(35);
									getSuggestionBoxOf(DraggableEditText.this).setLayoutParams(params);
									getSuggestionBoxOf(DraggableEditText.this).setVisibility(View.VISIBLE);
									
							}
						}
						// Field-to-field drop: the source receives this field's old text before
						// setText below replaces it. For example, dragging "Acme" onto "Sales"
						// leaves the source with "Sales" and this field with "Acme". Clearing the
						// source keeps the next drop from being taken as another swap.
						DraggableEditText optionalSourceEditText = editShadow.getOptionalSourceEditText();
						if(optionalSourceEditText != null)
						{
							editShadow.getOptionalSourceEditText().setText(getText());
							editShadow.setOptionalSourceEditText(null);
						}
						else
						{
							// Tag drop: the old text is captured before setText overwrites it, and
							// after 200ms the listener gets the dropped text and that previous
							// text, on the main thread.
							editShadow.setDroppedTag(bundle.getInt("tagId"));
							final String insertStr = getText() != null ? getText().toString() : null;
							new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
								@Override
								public void run() {
									editShadow.getDropListener().onDrop(dropText.toString(), insertStr);
								}
							}, 200);
						}

						setText(dropText);
					}
				}
			}
		});
	}
	
	static int getEditTextIdOf(DraggableEditText editText)
	{
		return editText.editTextId;
	}
	
	public void setEditTextId(int editTextId)
	{
		this.editTextId = editTextId;
	}
	
	public void setOnEditTextImeBackListener(EditTextImeBackListener listener)
	{
	}

	static LinearLayout getSuggestionBoxOf(DraggableEditText editText)
	{
		return editText.suggestionBox;
	}
	
	public void setLongText(String text)
	{
		this.longtext = text;
	}
	
	public void setSuggestionBox(LinearLayout suggestionBox)
	{
		this.suggestionBox = suggestionBox;
	}
	
	public interface EditTextImeBackListener
	{
	}

	/**
	 * Reads the font name from the dEfont attribute and recycles the array right after.
	 */
	private void setCustomFont(Context context, AttributeSet attrs) {
		TypedArray attrArray = context.obtainStyledAttributes(attrs,  R.styleable.DraggableEditText);
		if (attrArray != null) {
			String customFont = attrArray.getString(R.styleable.DraggableEditText_dEfont);
			setCustomFont(context, customFont);
			attrArray.recycle();
		}
	}
}
