/*
 * Lists pick-list options in a RecyclerView, where each tap toggles the selected flag on the
 * PickListOption object itself. The tick icon mirrors that flag on every bind, and the listener is
 * told which option was toggled and its adapter position. The list passed in is used as given, so
 * callers holding it see the changed flags.
 */
package com.zoho.bcr.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zoho.android.cardscanner.R;
import com.zoho.bcr.data.PickListOption;

import java.util.List;

public class MultiSelectOptionAdaptor extends RecyclerView.Adapter<MultiSelectOptionAdaptor.ViewHolder> {

    private List<PickListOption> mOptionList;
    private OptionListener mListener;

    public MultiSelectOptionAdaptor(List<PickListOption> optionList, OptionListener listener) {
        mOptionList = optionList;
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mOptionList.size();
    }

    @Override
    public void onBindViewHolder(MultiSelectOptionAdaptor.ViewHolder holder, int position) {
        Log.d("onBindViewHolder", "onBindViewHolder :: "+position);
        holder.setData(mOptionList.get(position));
    }

    @Override
    public MultiSelectOptionAdaptor.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MultiSelectOptionAdaptor.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pick_list_item, parent, false));
    }

    public class ViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener {
        public TextView textView;
        public ImageView imageView;
        public PickListOption option;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            textView = (TextView) itemView.findViewById(R.id.textView);
        }

        @Override
        public void onClick(View v) {
            // Without a listener a tap does nothing, and the flag stays as it was.
            if(mListener != null) {
                if( option.isSelected() ) {
                    option.setSelected( false );
                } else {
                    option.setSelected( true );
                }
                // The option was toggled in place; the same object is stored back at its position,
                // and only this row is asked to rebind so its tick follows the new flag.
                mOptionList.set(getAdapterPosition(), option);
                notifyItemChanged(getAdapterPosition());
                mListener.onItemClick(option, getAdapterPosition());
            }
        }

        public void setData(PickListOption option) {
            this.option = option;
            if( option.isSelected() ) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space on unselected rows.
                imageView.setVisibility(View.INVISIBLE);
            }
            textView.setText(option.getOptionName());
        }
    }

    /**
     * Replaces the backing list and rebinds every row. The list must be non-null, because
     * getItemCount reads its size.
     */
    public void setOptionList(List<PickListOption> optionList) {
        mOptionList = optionList;
        notifyDataSetChanged();
    }

    public interface OptionListener {
        void onItemClick(PickListOption option, int position);
    }
}
