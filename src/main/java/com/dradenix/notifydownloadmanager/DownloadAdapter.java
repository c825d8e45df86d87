/*
 * RecyclerView adapter that draws each DownloadModel as one padded TextView row. setData replaces
 * the whole list and redraws every row. onBindViewHolder builds the row text from the model's name
 * and status, and adds a percentage while the download is running.
 */
package com.dradenix.notifydownloadmanager;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.download.DownloadModel;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per download: its name, status and progress.
 */
class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.Holder> {
    private final Context context;
    /**
     * The adapter owns this list. setData copies the caller's items into it, so later changes to
     * the caller's list show only after the next setData.
     */
    private final List<DownloadModel> data = new ArrayList<>();

    DownloadAdapter(Context context) {
        this.context = context;
    }

    void setData(List<DownloadModel> models) {
        data.clear();
        data.addAll(models);
        // Redraws every row, because the old and new lists are not compared.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        // Converts 12 dp to pixels. At density 2.0 this gives 24 px of padding on every side.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        DownloadModel model = data.get(position);
        String text = model.getName() + "  " + model.getStatus();
        // Progress is shown only while downloading. For example, a running model gives "name
        // DOWNLOADING 40%", and a finished one shows no percentage.
        if (model.getStatus() == DownloadModel.DownloadStatus.DOWNLOADING) {
            text += " " + model.getProgress() + "%";
        }
        ((TextView) holder.itemView).setText(text);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView view) {
            super(view);
        }
    }
}
