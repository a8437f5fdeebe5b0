/*
 * Shows a menu list with one row per entry of names, using the recy_me layout, and reports the
 * name of a tapped row to a listener that can be set after construction. onBindViewHolder fills a
 * row's text and icon for its position and gives the row a click handler, and that handler looks
 * the name up again when the tap happens.
 */
package com.xj.gobang2.tools.apadter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.xj.gobang2.R;

import java.util.ArrayList;

/** Menu rows of icon and title; a tap hands on the title. */
public class MeAdapter extends RecyclerView.Adapter<MeAdapter.Holder> {

    private final Context context;
    /**
     * names sets the item count. icons must hold at least as many entries, or binding a row past
     * the end of icons throws.
     */
    private final ArrayList<String> names;
    private final ArrayList<Integer> icons;
    /**
     * The listener may stay null, and taps are then ignored. Each click reads this field afresh,
     * so it can be set or replaced at any time.
     */
    private OnItemClickListener listener;

    public MeAdapter(Context context, ArrayList<String> names, ArrayList<Integer> icons) {
        this.context = context;
        this.names = names;
        this.icons = icons;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated without being attached, because RecyclerView attaches it itself.
        // Passing parent still lets the layout params from the XML apply.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.recy_me, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.title.setText(names.get(position));
        holder.icon.setImageResource(icons.get(position));
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // This uses the holder's position at tap time rather than the bound position, so
                // the reported name follows the row if rows shift after binding.
                listener.onItemClick(names.get(holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    public interface OnItemClickListener {
        void onItemClick(String title);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView icon;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.me_title);
            icon = itemView.findViewById(R.id.me_icon);
        }
    }
}
