/*
 * Binds a list of CheckBoxItem options to inflated rows, copying each item's title, checked,
 * enabled and drawLine into the row's compound button and divider. Taps go through one settable
 * listener with the row's position and the item's value. The adapter never changes item state
 * itself, so the owner updates the items and notifies the adapter to redraw. Any row layout given
 * to the protected constructor must hold R.id.button as a CompoundButton and R.id.line.
 */
package ru.talneren.superdom.presentation.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.talneren.superdom.R;
import ru.talneren.superdom.data.http.items.CheckBoxItem;

/**
 * Rows of options, each with its label, its checked state and its divider line. A tap hands on the
 * row's position and value; the field decides what changes.
 */
public class CheckBoxAdapter extends RecyclerView.Adapter<CheckBoxAdapter.ViewHolder> {

    private final ArrayList<? extends CheckBoxItem> items;
    private final int rowLayout;
    private OnRecyclerViewClickListener onRecyclerViewClickListener;

    public CheckBoxAdapter(ArrayList<CheckBoxItem> items) {
        this(items, R.layout.item_checkbox);
    }

    /**
     * Accepts a list of any CheckBoxItem subtype so RadioAdapter can pass its own items. The list
     * is kept by reference, so the owner's later edits show on the next bind.
     */
    protected CheckBoxAdapter(ArrayList<? extends CheckBoxItem> items, int rowLayout) {
        this.items = items;
        this.rowLayout = rowLayout;
    }

    public void setOnRecyclerViewClickListener(OnRecyclerViewClickListener onRecyclerViewClickListener) {
        this.onRecyclerViewClickListener = onRecyclerViewClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CheckBoxItem item = items.get(position);
        holder.button.setText(item.title);
        holder.button.setChecked(item.checked);
        holder.button.setEnabled(item.enabled);
        holder.itemView.setEnabled(item.enabled);
        holder.line.setVisibility(item.drawLine ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            if (onRecyclerViewClickListener != null) {
                // The position is read at tap time rather than taken from the bind, so it follows
                // rows that moved since binding. The value comes from the item captured when this
                // holder was bound.
                onRecyclerViewClickListener.onClick(holder.getAdapterPosition(), item.value);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final CompoundButton button;
        final View line;

        ViewHolder(View itemView) {
            super(itemView);
            button = (CompoundButton) itemView.findViewById(R.id.button);
            line = itemView.findViewById(R.id.line);
        }
    }

    public interface OnRecyclerViewClickListener {
        void onClick(int position, String value);
    }
}
