/*
 * Loads the material list for scene "zf", titles the screen with the first item's scene name and
 * shows each material's name and cover in a two-column grid. Tapping an item opens VideoActivity
 * with its id; the first item in the response is always free, while the others pass through a pay
 * switch, a stored login token and a member flag, which may send the user to the VIP or login
 * screen instead.
 */
package com.xj.gobang2.activity;

import android.content.Intent;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xj.gobang2.Basics;
import com.xj.gobang2.MyApplication;
import com.xj.gobang2.R;
import com.xj.gobang2.tools.AppSharedUtil;
import com.xj.gobang2.tools.ToastUtil;
import com.xj.gobang2.tools.apadter.CommonlyAdapter;
import com.xj.gobang2.tools.net.Bean;
import com.xj.gobang2.tools.net.NetworkRequestInterface;

import java.util.ArrayList;
import java.util.HashMap;

public class ListActivity extends Basics {

    private RecyclerView recy;

    @Override
    protected int initLayout() {
        return R.layout.activity_list;
    }

    @Override
    protected boolean topView() {
        return true;
    }

    @Override
    protected void initView() {
        recy = findViewById(R.id.recy);
    }

    @Override
    protected void AdjustmentUI() {
        imgLeft.setImageResource(R.drawable.icon_arrow_left);
    }

    @Override
    protected void setClick() {
        imgLeft.setOnClickListener(v -> {
            finish();
        });
    }

    @Override
    protected void requestData() {
        NetworkRequestInterface.getInterface()
                .setUrl("/app/resources/getAppMaterialList", Bean.class)
                .addData("appCode", MyApplication.getAppCode())
                .addData("scenesAbbreviation", "zf")
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList list) {
                        // An empty list returns early, which also guards the get(0) calls below;
                        // the title and grid then stay unset.
                        if (list.isEmpty()) {
                            return;
                        }
                        titleView.setText(((Bean) list.get(0)).getScenesName());
                        HashMap hashMap = new HashMap();
                        ArrayList listId = new ArrayList();
                        ArrayList listText = new ArrayList();
                        ArrayList listImg = new ArrayList();

                        // The three lists are filled in the same loop, so index i in each belongs
                        // to the same material.
                        for (int i = 0; i < list.size(); i++) {
                            Bean bean = (Bean) list.get(i);
                            listId.add(bean.getMaterialId());
                            listText.add(bean.getMaterialName());
                            listImg.add(bean.getMaterialCover());
                        }
                        hashMap.put("id", listId);
                        hashMap.put("text1", listText);
                        hashMap.put("picture", listImg);
                        // The first material's id is passed on as the one free item.
                        setRecy(hashMap, ((Bean) list.get(0)).getMaterialId());

                    }

                    @Override
                    public void onAbnormal(String code, String msg) {
                        ToastUtil.showToast(ListActivity.this, msg);
                    }

                    @Override
                    public void onError() {
                        ToastUtil.showToast(ListActivity.this, "请求失败");
                    }
                }).requestData();
    }

    private void setRecy(HashMap hashMap, String id) {
        CommonlyAdapter commonlyAdapter = new CommonlyAdapter(MyApplication.getContext(), hashMap, R.layout.recy_list);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(MyApplication.getContext(), 2);
        recy.setLayoutManager(gridLayoutManager);
        recy.setItemAnimator(new DefaultItemAnimator());
        recy.setNestedScrollingEnabled(false);
        recy.setAdapter(commonlyAdapter);
        // The free item is matched by comparing id strings, not by position. Example: ids a, b, c
        // in the response make only a free; tapping b with pay switch "1", a token stored and
        // member flag "0" shows the toast and opens VipActivity.
        commonlyAdapter.setOnItemClickListener(mapItem -> {

            // 第一项免费观看
            if (mapItem.get("id").toString().equals(id)) {
                startActivity(new Intent(this, VideoActivity.class).putExtra("id", mapItem.get("id").toString()));
            } else {

                if (MyApplication.getPaySwitch().equals("1")) {
                    // Only the presence of the "token" key is checked, the key LoginActivity
                    // writes after a successful login; its value is not read here.
                    if (AppSharedUtil.contains(MyApplication.getContext(), "token")) {

                        if (MyApplication.getMemberFlag().equals("1")) {

                            startActivity(new Intent(MyApplication.getContext(), VideoActivity.class).putExtra("id", mapItem.get("id").toString()));
                        } else {
                            ToastUtil.showToast(this, "您不是会员");
                            startActivity(new Intent(MyApplication.getContext(), VipActivity.class));
                        }

                    } else {
                        ToastUtil.showToast(this, "请先登录");
                        startActivity(new Intent(MyApplication.getContext(), LoginActivity.class));
                    }
                } else {
                    // With the pay switch anything other than "1", every item opens directly.
                    startActivity(new Intent(MyApplication.getContext(), VideoActivity.class).putExtra("id", mapItem.get("id").toString()));
                }
            }


        });
        recy.setFocusable(false);
    }
}
