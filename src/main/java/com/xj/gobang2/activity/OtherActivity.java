/*
 * Shows one page chosen by the "title" intent extra, which also becomes the text of the top bar.
 * Basics calls initView, AdjustmentUI, setClick and requestData in that order, so the title and
 * the views are read before the bar and the list use them. For the history or favourites title,
 * requestData loads every stored row into parallel lists for CommonlyAdapter. For any other title
 * it hides the list and shows a string resource instead.
 */
package com.xj.gobang2.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xj.gobang2.Basics;
import com.xj.gobang2.R;
import com.xj.gobang2.sql.Collection;
import com.xj.gobang2.sql.History;
import com.xj.gobang2.tools.apadter.CommonlyAdapter;

import org.litepal.LitePal;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the page named by the "title" extra: the stored history or favourites as a list whose rows
 * open VideoActivity, or else the text of that page.
 */
public class OtherActivity extends Basics {

    private String title;
    private TextView text;
    private RecyclerView recy;

    @Override
    protected int initLayout() {
        return R.layout.activity_other;
    }

    @Override
    protected boolean topView() {
        // Returning true makes Basics build titleView and imgLeft, which AdjustmentUI and setClick
        // use without a null check.
        return true;
    }

    @Override
    protected void initView() {
        title = getIntent().getStringExtra("title");
        text = findViewById(R.id.other_text);
        recy = findViewById(R.id.other_recy);
    }

    @Override
    protected void AdjustmentUI() {
        titleView.setText(title);
        imgLeft.setImageResource(R.drawable.icon_arrow_left);
    }

    @Override
    protected void setClick() {
        imgLeft.setOnClickListener(v -> finish());
    }

    @Override
    protected void requestData() {
        HashMap<String, ArrayList<String>> map = new HashMap<>();
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> imgs = new ArrayList<>();
        // equals is called on the literal, so a missing extra (null) matches neither list and
        // falls through to the text page.
        if ("历史记录".equals(title)) {
            for (History history : LitePal.findAll(History.class)) {
                ids.add(history.getIds());
                names.add(history.getName());
                imgs.add(history.getImg());
            }
        } else if ("我的收藏".equals(title)) {
            for (Collection collection : LitePal.findAll(Collection.class)) {
                ids.add(collection.getIds());
                names.add(collection.getName());
                imgs.add(collection.getImg());
            }
        } else {
            // Only the text view stays visible for the plain pages, and returning here skips
            // building an adapter.
            recy.setVisibility(View.GONE);
            text.setText(pageText());
            return;
        }
        // The keys must match what CommonlyAdapter reads. "id" sets the row count, "text1" fills
        // the label, and "picture" makes each image load from its URL.
        map.put("id", ids);
        map.put("text1", names);
        map.put("picture", imgs);
        CommonlyAdapter adapter = new CommonlyAdapter(this, map, R.layout.recy_list);
        // The tapped row's "id" value is handed on as the "id" extra.
        adapter.setOnItemClickListener(row ->
                startActivity(new Intent(this, VideoActivity.class).putExtra("id", row.get("id"))));
        recy.setLayoutManager(new LinearLayoutManager(this));
        recy.setAdapter(adapter);
    }

    private int pageText() {
        // String.valueOf turns a null title into "null", so the switch does not throw on it. A
        // null or unknown title lands on default and shows the system settings text.
        switch (String.valueOf(title)) {
            case "用户协议":
                return R.string.user_agreement;
            case "隐私条款":
                return R.string.privacy_policy;
            case "帮助反馈":
                return R.string.help_feedback;
            case "联系客服":
                return R.string.contact_service;
            default:
                return R.string.system_settings;
        }
    }
}
