/*
 * Lists episodes as small squares. ids and names are parallel lists read by position through
 * String.valueOf, so they may hold any objects. mid is public: the click listener may set it to
 * the tapped id, and the adapter then redraws so the highlight moves. getItemCount follows ids, so
 * names needs at least as many entries.
 */
package com.xj.gobang2.tools.apadter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.xj.gobang2.R;

import java.util.ArrayList;

/**
 * 选集列表: one small square per episode. ids and names line up by index; the item whose id equals
 * mid (the one playing) is drawn highlighted.
 */
public class AnthologyAdapder extends RecyclerView.Adapter<AnthologyAdapder.ViewHolder> {

    private Context context;
    private ArrayList ids;
    private ArrayList names;
    public String mid;//当前播放项
    private OnItemClickListener onItemClickListener;

    public AnthologyAdapder(Context context, ArrayList ids, ArrayList names, String mid) {
        this.context = context;
        this.ids = ids;
        this.names = names;
        this.mid = mid;
    }

    public interface OnItemClickListener {
        void onItemClick(String mid, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recy_anthology, parent, false);
        ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener((View v) -> {
            // The position is read when the tap happens. Taps during a layout change (NO_POSITION)
            // and taps with no listener set are ignored.
            int position = holder.getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION || onItemClickListener == null) {
                return;
            }
            // Saving mid first lets the adapter redraw only when the listener changed it. Going
            // from "3" to "5" redraws, while tapping the playing item again leaves "3" and skips
            // the redraw.
            String before = mid;
            onItemClickListener.onItemClick(String.valueOf(ids.get(position)), position);
            // The listener decides whether the tapped item becomes the playing one.
            if (mid == null ? before != null : !mid.equals(before)) {
                notifyDataSetChanged();
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Compared as text, so an id held as the Integer 5 matches mid "5".
        boolean playing = String.valueOf(ids.get(position)).equals(mid);
        holder.text.setText(String.valueOf(names.get(position)));
        // Both colours are set every time because holders are reused; a recycled view would
        // otherwise keep an old highlight.
        holder.text.setBackgroundResource(playing ? R.color.deepor : R.color.fu);
        holder.text.setTextColor(playing ? Color.WHITE : Color.BLACK);
    }

    @Override
    public int getItemCount() {
        return ids.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView text;

        ViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.anthology_text);
        }
    }
}
