/*
 * Shows each task as a row with its text and a due date formatted like "dd MMMM, yyyy", reusing
 * inflated rows through a holder kept in the view tag. Every bind resets the row's swipe-to-delete
 * visuals, pushing the delete button 325 dp to the right, making its caption opaque and its
 * overlay transparent. remove deletes from the same list object passed to the constructor and then
 * asks the list to redraw.
 */
package com.zoho.bcr.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nineoldandroids.view.ViewHelper;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.data.Task;
import com.zoho.bcr.widget.BCRTextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TasksListAdapter extends BaseAdapter {
    private List<Task> taskList;
    private LayoutInflater inflater;
    private Context context;

    private class ViewHolder {
        BCRTextView taskTitle;
        BCRTextView dueDate;
        View alphaView;
        View deleteBtn;
        View deleteBtnCapt;
    }

    public TasksListAdapter(Context context,
                               List<Task> taskList) {
            this.context = context;
            this.taskList = taskList;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Example: at density 2.0, 325 dp gives 650.5 and the cast truncates to 650; the added 0.5
     * rounds positive values to the nearest pixel.
     */
    protected int dpToPx(int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5);
    }

    @Override
    public int getCount() {
        return taskList.size();
    }

    @Override
    public Task getItem(int i) {
        return taskList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the task's own id; the index fallback only runs when the list is empty, when no row
        // exists to ask for.
        if(taskList.size()>0){
            return taskList.get(i).getId();
        }
        return i;
    }

    @Override
    public View getView(final int i, final View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder mHolder;

        if (view == null) {
            mHolder = new ViewHolder();
            view = inflater.inflate(R.layout.task_list_item, parent, false);
            if(view != null) {
                mHolder.taskTitle = (BCRTextView) view.findViewById(R.id.task_title);
                mHolder.dueDate = (BCRTextView) view.findViewById(R.id.task_due_date);
                mHolder.deleteBtn =  view.findViewById(R.id.delete_btn);
                mHolder.deleteBtnCapt =  view.findViewById(R.id.delete_btn_capt);
                mHolder.alphaView =  view.findViewById(R.id.alpha_overlay);
                view.setTag(mHolder);
            }
        } else {
            mHolder = (ViewHolder) view.getTag();
        }

        // Reset swipe-to-delete state of a recycled row
        ViewHelper.setTranslationX(mHolder.deleteBtn, dpToPx(325));
        ViewHelper.setAlpha(mHolder.deleteBtnCapt, 1);
        ViewHelper.setAlpha(mHolder.alphaView, 0);

        mHolder.taskTitle.setText(taskList.get(i).getTaskText());
        // Built on each bind with the device's default locale, so month names follow that locale.
        DateFormat df = new SimpleDateFormat("dd MMMM, yyyy");
        Date date = taskList.get(i).getDueDate();
        mHolder.dueDate.setText(df.format(date));

        return view;
    }

    /**
     * Because the list is shared by reference, the caller's list loses the item too; an
     * out-of-range pos throws before the redraw.
     */
    public void remove(int pos){
        taskList.remove(pos);
        notifyDataSetChanged();
    }

}
