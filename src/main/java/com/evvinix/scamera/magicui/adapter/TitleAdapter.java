/*
 * Shows the category titles in a RecyclerView, one TextView per row, and marks the row at
 * selectedPosition as selected and bold. A tap moves the selection through select, rebinds every
 * row if the selection changed, and then reports the tapped category to the listener. Callers fill
 * categories directly and must notify the adapter themselves.
 */
package com.evvinix.scamera.magicui.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvinix.common.lib.bean.TempCategoryBean;
import com.evvinix.scamera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of category titles; the selected one is highlighted and a tap reports its category.
 */
public class TitleAdapter extends RecyclerView.Adapter<TitleAdapter.TitleHolder> {

    /**
     * Filled by callers directly; no method here calls notify after it changes.
     */
    public List<TempCategoryBean> categories = new ArrayList<>();
    public OnItemClickListener onItemClickListener;
    /**
     * Starts at 0, so the first title is highlighted until something else is chosen.
     */
    public int selectedPosition;

    /**
     * Returns true only when the selection changed.
     */
    public boolean select(int position) {
        if (position == selectedPosition) {
            return false;
        }
        selectedPosition = position;
        return true;
    }

    @NonNull
    @Override
    public TitleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TitleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_title, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TitleHolder holder, int position) {
        TempCategoryBean category = categories.get(position);
        TextView title = (TextView) holder.itemView;
        title.setText(category.getTitle());
        title.setSelected(position == selectedPosition);
        title.setTypeface(null, position == selectedPosition ? Typeface.BOLD : Typeface.NORMAL);
        title.setOnClickListener(v -> {
            // Reads the holder's position at tap time, not the position captured at bind.
            if (select(holder.getAdapterPosition())) {
                // Rebinds every row, so the old highlight is cleared and the new one is drawn in
                // the same pass.
                notifyDataSetChanged();
            }
            // Called even when the selection didn't change, so tapping the current title reports
            // it again.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, category);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public static class TitleHolder extends RecyclerView.ViewHolder {
        public TitleHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, TempCategoryBean category);
    }
}
