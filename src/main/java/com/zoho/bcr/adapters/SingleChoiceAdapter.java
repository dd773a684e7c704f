/*
 * Supplies list rows for a list of strings, inflating the layout id passed to the constructor and
 * showing a tick image only on the row whose index equals the stored selected position. Rows are
 * reused through a holder kept in each view's tag, so lookups by id happen once per inflated view.
 * setSelectedPosition only stores the index and nothing here requests a redraw, so the tick moves
 * when rows are next drawn.
 */
package com.zoho.bcr.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nineoldandroids.view.ViewHelper;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.widget.BCRTextView;

import java.util.List;

public class SingleChoiceAdapter extends BaseAdapter {
    private List<String> choiceList;
    private final LayoutInflater inflater;
    private final int layoutId;

    /**
     * Compared with each row index in getView; a value outside 0..getCount()-1 leaves every row
     * unticked.
     */
    private int selectedPosition;
    // -1 means the layout's own title size is used
    private float templatetitlesize=-1;

    private class ViewHolder {
        BCRTextView templateTitle;
        ImageView tickMark;
        View alphaOverlay;
    }

    public SingleChoiceAdapter(Context context,
                               List<String> choiceList, int viewId, int selectedPosition) {
        this.choiceList = choiceList;
        this.layoutId = viewId;
        this.selectedPosition=selectedPosition;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return choiceList.size();
    }

    @Override
    public Object getItem(int i) {
        return choiceList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, final View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder mHolder;

        if (view == null) {
            mHolder = new ViewHolder();
            view = inflater.inflate(layoutId, parent, false);
            if(view != null) {
                mHolder.templateTitle = (BCRTextView) view.findViewById(R.id.template_title);
                // Applied only when a row is first inflated, so a size set after rows exist
                // reaches only rows created later.
                if(templatetitlesize!=-1) {
                    mHolder.templateTitle.setTextSize(templatetitlesize);
                }
                mHolder.tickMark=(ImageView) view.findViewById(R.id.template_selected_image);
                mHolder.alphaOverlay= view.findViewById(R.id.alpha_overlay);
                view.setTag(mHolder);
            }
        } else {
            mHolder = (ViewHolder) view.getTag();
        }
        // The overlay is optional in the layout; its alpha is reset to 0 on every bind so a reused
        // row keeps no leftover fade.
        if(mHolder.alphaOverlay!=null) {
            ViewHelper.setAlpha(mHolder.alphaOverlay, 0);
        }

        mHolder.templateTitle.setText(getItem(i).toString());
        // With selectedPosition 2, only row 2 shows the tick; GONE also drops the image from the
        // row's layout.
        if(selectedPosition==i){
            mHolder.tickMark.setVisibility(View.VISIBLE);
        }else{
            mHolder.tickMark.setVisibility(View.GONE);
        }
        return view;
    }

    public void setSelectedPosition(int pos){
        selectedPosition=pos;
    }

    public void setTemplateTitleSize(int titleSize){
        templatetitlesize=titleSize;
    }
}
