/*
 * Backs a list of Campaign rows, each showing the campaign name and a tick mark when the
 * campaign's id equals the selectedPosition value given to the constructor. getView inflates
 * campaign_list_item only when no recycled row is offered, caches the child lookups in a
 * ViewHolder kept as the row's tag, and on every bind resets the delete button offset and overlay
 * alphas. The adapter holds the caller's list by reference, so remove changes that list too before
 * it notifies observers.
 */
package com.zoho.bcr.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nineoldandroids.view.ViewHelper;
import com.zoho.android.cardscanner.R;
import com.zoho.bcr.data.Campaign;
import com.zoho.bcr.widget.BCRTextView;

import java.util.ArrayList;
import java.util.List;

public class CampaignListAdapter extends BaseAdapter {

     private List<Campaign> choiceList = new ArrayList<Campaign>();
     private Context context;
     private final LayoutInflater inflater;
     /**
      * Holds a campaign id, not a row index: getView compares it with Campaign.getId().
      */
     private int selectedPosition;

     public CampaignListAdapter(Context context, List<Campaign> items, int selectedPosition) {
          this.context=context;
          choiceList=items;
          inflater = LayoutInflater.from(context);
          this.selectedPosition=selectedPosition;
     }
     
     /**
      * Scales dp by display density and adds 0.5 before the int cast so the result rounds to
      * nearest, e.g. 325 dp at density 1.5 gives 487.5 + 0.5 = 488 px.
      */
     protected int dpToPx(int dps){
          final float scale = context.getResources().getDisplayMetrics().density;
          return (int)(dps*scale + 0.5);
     }
     
     @Override
     public int getCount() {
          return choiceList.size();
     }

     @Override
     public Campaign getItem(int position) {
          return choiceList.get(position);
     }

     @Override
     public long getItemId(int position) {
          // Uses the campaign id, matching hasStableIds; the position fallback is reached only
          // when the list is empty.
          if(choiceList.size()>0)
               return choiceList.get(position).getId();
          return position;
     }

     @Override
     public boolean hasStableIds() {
          return true;
     }

     @Override
     public View getView(final int position, View convertView, ViewGroup parent) {
          ViewHolder holder = null;
          if (convertView == null) {
               holder = new ViewHolder();
               convertView = inflater.inflate(R.layout.campaign_list_item, parent, false);
               if (convertView != null) {
                    holder.templateTitle = (BCRTextView) convertView.findViewById(R.id.template_title);
                    holder.tickMark = (ImageView) convertView.findViewById(R.id.template_selected_image);
                    holder.deleteBtn = convertView.findViewById(R.id.delete_btn);
                    holder.alphaOverlay = (FrameLayout) convertView.findViewById(R.id.alpha_overlay);
                    holder.deleteBtn = convertView.findViewById(R.id.delete_btn);
                    holder.deleteBtnCapt = convertView.findViewById(R.id.delete_btn_capt);
                    holder.alphaView = convertView.findViewById(R.id.alpha_overlay);
                    convertView.setTag(holder);
               }
          } else {
               holder = (ViewHolder) convertView.getTag();
          }
          
          // Every bind, including a recycled row, puts the delete button back 325 dp to the right
          // and resets the caption and overlay alphas, so no row shows another row's swipe state.
          ViewHelper.setTranslationX(holder.deleteBtn, dpToPx(325));
          ViewHelper.setAlpha(holder.deleteBtnCapt, 1.0f);
          ViewHelper.setAlpha(holder.alphaView, 0.0f);
          
          holder.templateTitle.setText(getItem(position).getName());
          
          // The tick shows only for the row whose id equals the stored value, so at most one row
          // is ticked when ids are unique.
          if(this.selectedPosition==getItem(position).getId()) {
               holder.tickMark.setVisibility(View.VISIBLE);
          }
          else {
               holder.tickMark.setVisibility(View.GONE);
          }
          return convertView;
     }

     private class ViewHolder {
          BCRTextView templateTitle;
          ImageView tickMark;
          FrameLayout alphaOverlay;
          View deleteBtnCapt;
          View alphaView;
          View deleteBtn;
     }
     
     /**
      * The index must be in range or List.remove throws; notifyDataSetChanged makes the list view
      * rebind with the shortened data.
      */
     public void remove(int position) {
          choiceList.remove(position);
          notifyDataSetChanged();
     }
}
