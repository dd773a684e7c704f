/*
 * Shows SupportModel's log list or diagnostic list in a RecyclerView, reusing one
 * single_diagnostic_info data-binding layout for both. The mode field picks the source for both
 * the row count and the binding. Each row's content is filled in by SupportModel, not here.
 */
package com.zoho.zanalytics;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.zanalytics.databinding.SingleDiagnosticInfoBinding;

public class OtherDetailsAdapter extends RecyclerView.Adapter<OtherDetailsAdapter.OtherDetailsViewHolder> {

    public class OtherDetailsViewHolder extends RecyclerView.ViewHolder {
        private SingleDiagnosticInfoBinding binding;

        OtherDetailsViewHolder(SingleDiagnosticInfoBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            binding.executePendingBindings();
        }
    }

    /**
     * 1 selects logs and 2 selects diagnostics. Any other value, including this initial -1, shows
     * no rows.
     */
    private int mode = -1;

    @Override
    public int getItemCount() {
        switch (mode) {
            case 1:
                return SupportModel.getInstance().getLogList().size();
            case 2:
                return SupportModel.getInstance().getDiagnosticList().size();
            default:
                return 0;
        }
    }

    /**
     * Only stores the mode. The caller has to notify the adapter afterwards for the list to
     * refresh.
     */
    void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void onBindViewHolder(OtherDetailsViewHolder holder, int position) {
        switch (mode) {
            case 1:
                SupportModel.getInstance().setUpLogList(holder.binding, position);
                break;
            case 2:
                SupportModel.getInstance().setUpDiagnosticItemPair(holder.binding, position);
                break;
            default:
                break;
        }
    }

    @Override
    public OtherDetailsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToParent is false because RecyclerView adds the item view itself.
        SingleDiagnosticInfoBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.single_diagnostic_info, parent, false);
        return new OtherDetailsViewHolder(binding);
    }
}
