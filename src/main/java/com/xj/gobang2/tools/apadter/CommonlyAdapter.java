package com.xj.gobang2.tools.apadter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.xj.gobang2.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows from parallel lists: "id" gives the rows, "text1" the text, and "picture" (an image URL) or
 * "img" (a drawable id as text) the image where the map has them. The item layout holds a TextView
 * text1 and, for images, an ImageView img. A tap hands on that row's values by the same keys.
 */
public class CommonlyAdapter extends RecyclerView.Adapter<CommonlyAdapter.Holder> {

    private final Context context;
    private final HashMap<String, ArrayList<String>> map;
    private final int layout;
    private OnItemClickListener listener;

    public CommonlyAdapter(Context context, HashMap<String, ArrayList<String>> map, int layout) {
        this.context = context;
        this.map = map;
        this.layout = layout;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.text.setText(map.get("text1").get(position));
        if (map.containsKey("picture")) {
            Glide.with(context).load(map.get("picture").get(position)).into(holder.img);
        } else if (map.containsKey("img")) {
            holder.img.setImageResource(Integer.parseInt(map.get("img").get(position)));
        }
        holder.itemView.setOnClickListener(v -> {
            HashMap<String, String> row = new HashMap<>();
            for (String key : map.keySet()) {
                row.put(key, map.get(key).get(holder.getAdapterPosition()));
            }
            if (listener != null) {
                listener.onItemClick(row);
            }
        });
    }

    @Override
    public int getItemCount() {
        return map.get("id").size();
    }

    public interface OnItemClickListener {
        void onItemClick(HashMap<String, String> map);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;
        final ImageView img;

        Holder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text1);
            img = itemView.findViewById(R.id.img);
        }
    }
}
