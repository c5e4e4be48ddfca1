/*
 * Shows each FileItem of a list as one TextView row holding its name, and reports taps by position
 * through one settable listener. The caller looks the file up in its own list. The list is kept by
 * reference, so changes show after the owner notifies the adapter. The row layout's root must be a
 * TextView, since onCreateViewHolder casts it.
 */
package ru.talneren.superdom.presentation.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.talneren.superdom.R;
import ru.talneren.superdom.data.http.model.response.item.FileItem;

/**
 * A row per document, showing its name. A tap hands on the row's position.
 */
public class FilesModelAdapter extends RecyclerView.Adapter<FilesModelAdapter.ViewHolder> {

    private final ArrayList<FileItem> files;
    private OnRecyclerViewClickListener onRecyclerViewClickListener;

    public FilesModelAdapter(ArrayList<FileItem> files) {
        this.files = files;
    }

    public void setOnRecyclerViewClickListener(OnRecyclerViewClickListener onRecyclerViewClickListener) {
        this.onRecyclerViewClickListener = onRecyclerViewClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The cast throws a ClassCastException if the root of item_file is any view other than a
        // TextView.
        return new ViewHolder((TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.name.setText(files.get(position).getName());
        holder.name.setOnClickListener(v -> {
            if (onRecyclerViewClickListener != null) {
                // The holder's current position at tap time, not the one bound above, so it
                // follows rows that moved since binding.
                onRecyclerViewClickListener.onClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView name;

        ViewHolder(TextView name) {
            super(name);
            this.name = name;
        }
    }

    public interface OnRecyclerViewClickListener {
        void onClick(int position);
    }
}
