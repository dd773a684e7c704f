/*
 * Shows lookup records in a RecyclerView as a display name plus a tick icon. The tick is visible
 * only for the record whose id equals selectedId. A tap stores that record's id, asks for every
 * row to rebind so the old tick hides and the new one shows, and then passes the record to the
 * listener. The display name depends on moduleApiName, so a change to it appears only when rows
 * rebind.
 */
package com.zoho.bcr.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zoho.android.cardscanner.R;
import com.zoho.cardscanner.sync.api.models.crm.customfields.APILookupRecord;

import java.util.ArrayList;
import java.util.List;

public class LookupOptionAdaptor extends RecyclerView.Adapter<LookupOptionAdaptor.ViewHolder> {

    /**
     * Starts empty, so a null list in the constructor leaves zero rows rather than a null field.
     */
    private List<APILookupRecord> recordList = new ArrayList<>();
    private LookupOptionListener listener;
    private String selectedId;
    private String moduleApiName;

    public LookupOptionAdaptor(List<APILookupRecord> recordList, LookupOptionListener listener) {
        if(recordList != null) {
            this.recordList = recordList;
        }
        this.listener = listener;

    }

    @Override
    public int getItemCount() {
        return recordList.size();
    }

    @Override
    public void onBindViewHolder(LookupOptionAdaptor.ViewHolder holder, int position) {
        holder.setData(recordList.get(position));
    }

    @Override
    public LookupOptionAdaptor.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LookupOptionAdaptor.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lookup_list_item, parent, false));
    }

    public void setModuleApiName(String moduleApiName) {
        this.moduleApiName = moduleApiName;
    }

    public void setRecordList(List<APILookupRecord> recordList) {
        if(recordList == null) {
            recordList = new ArrayList<>();
        }
        this.recordList = recordList;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener {
        public TextView textView;
        public ImageView imageView;
        public APILookupRecord record;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            textView = (TextView) itemView.findViewById(R.id.textView);
        }

        @Override
        public void onClick(View v) {
            if(listener != null && record != null) {
                // Selection changes only when a listener exists and a record is bound. The full
                // refresh is requested before the listener is called.
                selectedId = record.getId();
                notifyDataSetChanged();
                listener.onItemClick(record);
            }
        }

        public void setData(APILookupRecord record) {
            this.record = record;
            textView.setText(record.getDisplayName( moduleApiName ));
            // An empty or null selectedId matches no record, so no tick shows. INVISIBLE keeps the
            // icon's layout space.
            boolean isSelected = (!TextUtils.isEmpty(selectedId) && selectedId.equals( record.getId() ));
            imageView.setVisibility((isSelected)? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Sets the ticked record from outside and rebinds all rows.
     */
    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
        notifyDataSetChanged();
    }

    public interface LookupOptionListener {
        void onItemClick(APILookupRecord record);
    }
}
