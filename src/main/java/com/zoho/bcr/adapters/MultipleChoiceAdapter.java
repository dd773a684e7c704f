/*
 * Shows a map of integer keys to labels as a list, with a tick on each row whose key is in
 * selectedLanguages. Row order is the map's key order, captured once in the constructor, and each
 * row's id is its key. getCount reads the map size while rows read the key snapshot, so the map
 * must keep its size after construction.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MultipleChoiceAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private Context context;
    private Map<Integer, String> choiceList;
    private List<Integer> keys = null;
    private List<Integer> selectedLanguages = null;

    public MultipleChoiceAdapter(Context context, Map<Integer, String> choiceList, List<Integer> selectedLanguages) {
        this.context = context;
        this.choiceList = choiceList;
        // Snapshot of the keys in the map's iteration order. A HashMap gives no set order; a
        // LinkedHashMap or TreeMap does.
        keys = new ArrayList<Integer>(choiceList.keySet());
        this.selectedLanguages = selectedLanguages;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return choiceList.size();
    }

    @Override
    public String getItem(int i) {
        return choiceList.get( keys.get(i) );
    }

    @Override
    public long getItemId(int i) {
        // Returns the map key rather than the position, so a click handler can look the choice up
        // by key.
        return keys.get(i);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.choice_list_item, viewGroup, false);
            if (convertView != null) {
                holder.templateTitle = (BCRTextView) convertView.findViewById(R.id.template_title);
                holder.tickMark = (ImageView) convertView.findViewById(R.id.template_selected_image);
                holder.alphaOverlay = convertView.findViewById(R.id.alpha_overlay);
                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Recycled rows may carry an earlier alpha, so the overlay is reset to transparent on
        // every bind.
        if(holder.alphaOverlay != null){
            ViewHelper.setAlpha(holder.alphaOverlay, 0);
        }
        holder.templateTitle.setText( choiceList.get( keys.get(i) ) );
        // contains compares with equals, so any Integer of the same value counts as selected.
        boolean selected = selectedLanguages.contains(new Integer(keys.get(i)));
        if (selected) {
            holder.tickMark.setVisibility(View.VISIBLE);
        } else {
            holder.tickMark.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Replaces the selection without notifying the view, so visible ticks change only when rows
     * next rebind.
     */
    public void setSelectedLanguages(List<Integer> selectedLanguages) {
        this.selectedLanguages = selectedLanguages;
    }

    private class ViewHolder {
        BCRTextView templateTitle;
        ImageView tickMark;
        View alphaOverlay;
    }

}
