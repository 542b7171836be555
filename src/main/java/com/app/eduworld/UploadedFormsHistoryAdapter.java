/*
 * Shows a list of UploadedFormObject items in a RecyclerView, one row per list entry, each
 * labelled "Batch Id" plus its batch_id in the typeface passed in. The list is held by reference,
 * so later changes to it appear only after the caller notifies the adapter. A row tap goes through
 * its ViewHolder, which keeps the item it was last bound to, to an ItemListener that setListener
 * can replace at any time.
 */
package com.app.eduworld;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class UploadedFormsHistoryAdapter extends RecyclerView.Adapter<UploadedFormsHistoryAdapter.ViewHolder> {
    private ArrayList<UploadedFormObject> mItems;
    private ItemListener mListener;
    Typeface mCustom_font;

    public UploadedFormsHistoryAdapter(ArrayList<UploadedFormObject> items, ItemListener listener, Typeface custom_font) {
        mItems = items;
        mListener = listener;
        mCustom_font = custom_font;
    }

    public void setListener(ItemListener listener) {
        this.mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.uploaded_from_history_row_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(mItems.get(position));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public interface ItemListener {
        void onItemClick(UploadedFormObject item);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public UploadedFormObject item;
        public TextView textViewFormId, textViewFormDescription;

        /**
         * The typeface is applied once when a holder is created, not on each bind, since recycled
         * holders keep it.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            textViewFormId = (TextView) itemView.findViewById(R.id.textViewFormId);
            textViewFormId.setTypeface(mCustom_font);
            textViewFormDescription = (TextView) itemView.findViewById(R.id.textViewFormDescription);
            textViewFormDescription.setTypeface(mCustom_font);
        }

        public void setData(UploadedFormObject item) {
            this.item = item;
            // Only the batch id is written; the description view keeps whatever the layout gives
            // it.
            textViewFormId.setText("Batch Id " + item.batch_id);
        }

        @Override
        public void onClick(View v) {
            // With no listener set, taps are ignored.
            if (mListener != null) {
                mListener.onItemClick(item);
            }
        }
    }
}
