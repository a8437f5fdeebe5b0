/*
 * Shows the member center: the user name and VIP expiry read from MyApplication, and a two-column
 * grid of membership privileges fetched for the app code. requestData sends the request and fills
 * the grid only when it succeeds.
 */
package com.xj.gobang2.activity;

import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xj.gobang2.Basics;
import com.xj.gobang2.MyApplication;
import com.xj.gobang2.R;
import com.xj.gobang2.tools.apadter.CommonlyAdapter;
import com.xj.gobang2.tools.net.Bean;
import com.xj.gobang2.tools.net.NetworkRequestInterface;

import java.util.ArrayList;
import java.util.HashMap;

public class IsvipActivity extends Basics {

    private RecyclerView recy;
    private TextView userName;
    private TextView vipTime;

    @Override
    protected int initLayout() {
        return R.layout.activity_isvip;
    }

    @Override
    protected boolean topView() {
        return true;
    }

    @Override
    protected void initView() {
        recy = findViewById(R.id.recy);
        userName = findViewById(R.id.user_name);
        vipTime = findViewById(R.id.vip_time);

    }

    @Override
    protected void AdjustmentUI() {
        titleView.setText("会员中心");
        imgLeft.setImageResource(R.drawable.icon_arrow_left);
        userName.setText(MyApplication.getUserName());
        // The expiry value is shown as read from MyApplication, after a fixed label, with no
        // formatting.
        vipTime.setText("VIP有效期至: " + MyApplication.getVipExpirationTime());
    }

    @Override
    protected void setClick() {
        imgLeft.setOnClickListener(v -> {
            finish();
        });
    }

    @Override
    protected void requestData() {
        NetworkRequestInterface.getInterface().setUrl("/app/resources/getMemberJurisdiction", Bean.class)
                .addData("appCode", MyApplication.getAppCode())
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList list) {
                        // Each Bean's content string becomes one grid cell; with an empty response
                        // the adapter gets empty lists and the grid shows nothing.
                        HashMap<String, ArrayList<String>> hashMap = new HashMap<>();
                        ArrayList<String> listId = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            listId.add(((Bean) list.get(i)).getContent());
                        }
                        // The same list is stored under both "id" and "text1", so each cell's id
                        // and text are the privilege content itself.
                        hashMap.put("id", listId);
                        hashMap.put("text1", listId);
                        CommonlyAdapter commonlyAdapter = new CommonlyAdapter(MyApplication.getContext(), hashMap, R.layout.recy_vip);
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(MyApplication.getContext(), 2);
                        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
                        recy.setLayoutManager(gridLayoutManager);
                        recy.setItemAnimator(new DefaultItemAnimator());
                        recy.setAdapter(commonlyAdapter);
                        // Taps on a privilege are accepted but do nothing.
                        commonlyAdapter.setOnItemClickListener(mapItem -> {
                        });
                    }

                    // On an abnormal reply or a request error no adapter is set, so the grid stays
                    // blank while the name and expiry still show.
                    @Override
                    public void onAbnormal(String code, String msg) {

                    }

                    @Override
                    public void onError() {

                    }
                }).requestData();
    }
}
