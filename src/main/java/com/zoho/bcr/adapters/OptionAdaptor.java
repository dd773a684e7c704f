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

/**
 * Adapter for a single-choice pick list. It changes the selection flags on the caller's
 * PickListOption objects, so the caller's list reflects the choice.
 */
public class OptionAdaptor extends RecyclerView.Adapter<OptionAdaptor.ViewHolder> {

    // Member variables.
    private List<PickListOption> mOptionList;
    /**
     * Listener for clicks on options in the RecyclerView.
     */
    private OptionAdaptor.OptionListener mListener;


    /**
     * The interface that receives onClick messages.
     */
    public interface OptionListener{
        /**
         * Called after the selection flags have been updated, with the option of the clicked row.
         */
        void onItemClick(PickListOption mOption);
    }

    /**
     * Constructor that passes in the option data and the listener.
     *
     * @param optionList        List of options to display.
     * @param listener        The listener for clicks on options in the list.
     */
    public OptionAdaptor(List<PickListOption> optionList, OptionListener listener) {
        mOptionList = optionList;
        mListener = listener;
    }

    @Override
    public OptionAdaptor.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the layout of the item and
        // return a view holder containing it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pick_list_item, parent, false);
        return new OptionAdaptor.ViewHolder(view);
    }

    /**
     * ViewHolder class that represents each row of data in the RecyclerView
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        // Member Variables for the holder data.
        public TextView textView;
        public ImageView imageView;
        public PickListOption option;

        /**
         * Constructor for the ViewHolder, used in onCreateViewHolder().
         *
         * @param itemView The rootview of the item layout.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            // Set the "onClick" listener of the holder.
            itemView.setOnClickListener(this);

            // Initialize the views.
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            textView = (TextView) itemView.findViewById(R.id.textView);
        }


        @Override
        public void onClick(View v) {
            // Without a listener a click is ignored and no selection flags change.
            if (mListener != null) {
                if(option.isSelected()){
                    option.setSelected(false);
                }else {
                    option.setSelected(true);
                }
                // Keeps a single selection: only the row at the clicked position stays selected
                // and every other option is cleared. If the holder has no adapter position (-1),
                // all options end up cleared.
                for(int i = 0; i < mOptionList.size(); i++){
                    PickListOption listOption = mOptionList.get(i);
                    if(getAdapterPosition() == i){
                        listOption.setSelected(true);
                    } else {
                       listOption.setSelected(false);
                    }

                    mOptionList.set(i, listOption);
                }
                // Rebinds every row so each tick mark follows the new flags.
                notifyDataSetChanged();
                mListener.onItemClick(option);
            }
        }

        /**
         * Called on every bind, so recycled holders always pick up the current option.
         */
        public void setData(PickListOption option){
            this.option = option;

            if(option.isSelected()){
                imageView.setVisibility(View.VISIBLE);

            } else {
                // INVISIBLE rather than GONE keeps the space, so the text does not shift when the
                // selection moves.
                imageView.setVisibility(View.INVISIBLE);
            }

            textView.setText(option.getOptionName());
        }

    }

        /**
         * Binds data at the current position in the list to the provided holder.
         *
         * @param holder The ViewHolder which should be updated to represent the
         *               contents of the item at the given position in the data set.
         * @param position The current position of the item.
         */
        @Override
        public void onBindViewHolder(OptionAdaptor.ViewHolder holder, int position) {
            Log.d("onBindViewHolder", "onBindViewHolder :: "+position);
            // Get the current option.
            PickListOption currentOption = mOptionList.get(position);

            // Bind the option with the holder.
            holder.setData(currentOption);
        }

    /**
     * Returns the count.
     *
     * @return the entire array size option.
     */
    @Override
    public int getItemCount() {
        return mOptionList.size();
    }

}
