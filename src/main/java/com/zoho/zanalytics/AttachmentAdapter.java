/*
 * RecyclerView adapter that shows the attachment list held by SupportModel's shared instance, one
 * data-bound single_attachment row per item. Both the item count and each row's binding come from
 * that instance, so the adapter keeps no data of its own.
 */
package com.zoho.zanalytics;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.AttachmentHolder> {
    @Override
    public int getItemCount() {
        return SupportModel.getInstance().getAttachmentList().size();
    }

    @Override
    public void onBindViewHolder(AttachmentHolder holder, final int position) {
        // Filling the row is handed to SupportModel along with the binding, the position and the
        // holder.
        SupportModel.getInstance().addAttachmentItem(holder.binding, position, holder);
    }

    @Override
    public AttachmentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToParent is false because RecyclerView adds the row to the parent itself.
        SingleAttachmentBinding binding = DataBindingUtil.inflate(inflater, R.layout.single_attachment, parent, false);
        return new AttachmentHolder(binding);
    }

    class AttachmentHolder extends RecyclerView.ViewHolder {
        private SingleAttachmentBinding binding;

        AttachmentHolder(SingleAttachmentBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            this.binding.executePendingBindings();
        }
    }
}
