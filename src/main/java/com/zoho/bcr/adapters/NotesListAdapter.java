/*
 * Backs a list of notes, with each row showing the note text and its due date. Every bind moves
 * the delete button back off to the right and resets two alpha values, so a recycled row that was
 * moved or faded starts in its resting state. remove deletes from the caller's list directly and
 * then refreshes the view.
 */
package com.zoho.bcr.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nineoldandroids.view.ViewHelper;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.data.Note;
import com.zoho.bcr.widget.BCRTextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotesListAdapter extends BaseAdapter{

    private LayoutInflater inflater;
    private Context context;
    private List<Note> noteList;


    public NotesListAdapter(Context context, List<Note> notes)
    {
        new ArrayList<>();
        this.context = context;
        this.noteList = notes;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Converts dp to pixels, rounding to nearest. At density 1.5, 325 dp gives (int)(487.5 + 0.5)
     * = 488 px.
     */
    protected int dpToPx(int dp) {
        return (int)(dp * context.getResources().getDisplayMetrics().density + 0.5);
    }

    public void remove(int position){
        noteList.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return noteList.size();
    }

    @Override
    public Note getItem(int i) {
        return noteList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the note's stored id when notes exist; the position is returned only for an empty
        // list.
        if(noteList.size() > 0) {
            return noteList.get(i).getId();
        }
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        final ViewHolder holder;
        if (convertView == null) {
        holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.note_list_item, viewGroup, false);
            if (convertView != null) {

                holder.noteTitle = (BCRTextView) convertView.findViewById(R.id.note_title);
                holder.dueDate = (BCRTextView) convertView.findViewById(R.id.note_due_date);
                holder.deleteBtn = convertView.findViewById(R.id.delete_btn);
                holder.deleteBtnCapt = convertView.findViewById(R.id.delete_btn_capt);
                holder.alphaView = convertView.findViewById(R.id.alpha_overlay);
                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Shifts the delete button 325 dp right of its layout spot on each bind.
        ViewHelper.setTranslationX(holder.deleteBtn, dpToPx(325));
        ViewHelper.setAlpha(holder.deleteBtnCapt, 1.0f);
        ViewHelper.setAlpha(holder.alphaView, 0);

        holder.noteTitle.setText(noteList.get(i).getNoteText());

        // dd pads the day to two digits, and MMMM spells out the month name in the default locale.
        DateFormat simple = new SimpleDateFormat("dd MMMM, yyyy");
        Date result = noteList.get(i).getDueDate();
        holder.dueDate.setText(simple.format(result));
        return convertView;
    }



    private class ViewHolder{
        BCRTextView noteTitle;
        BCRTextView dueDate;
        View deleteBtn;
        View deleteBtnCapt;
        View alphaView;
    }
}
