/*
 * A RecyclerView adapter that always reports zero items, so the list it is attached to shows
 * nothing and RecyclerView never asks it to create or bind a row.
 */
package com.dradenix.redleaves.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class JpLeafAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
