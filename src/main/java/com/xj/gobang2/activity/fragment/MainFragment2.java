/*
 * Builds a two-column grid of video materials filtered by one of three scene tabs. The first tab's
 * scene "yyjc" loads on creation, and each tab click requests its scene and restyles the three
 * tabs so only the clicked one has the highlighted colours. Each successful response builds the
 * parallel id, label and cover lists and installs a new adapter. Clicking an item opens
 * VideoActivity at once for the response's first material and otherwise runs a pay, login and
 * membership gate.
 */
package com.xj.gobang2.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xj.gobang2.MyApplication;
import com.xj.gobang2.R;
import com.xj.gobang2.activity.LoginActivity;
import com.xj.gobang2.activity.VideoActivity;
import com.xj.gobang2.activity.VipActivity;
import com.xj.gobang2.tools.AppSharedUtil;
import com.xj.gobang2.tools.ToastUtil;
import com.xj.gobang2.tools.apadter.CommonlyAdapter;
import com.xj.gobang2.tools.net.Bean;
import com.xj.gobang2.tools.net.NetworkRequestInterface;
import com.xj.gobang2.tools.str.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MainFragment2 extends Fragment {




    private View v;

    private RecyclerView f2_recy;

    private TextView f2_item1,f2_item2,f2_item3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_2, container, false);
        initView();

        AdjustmentUI();

        setClick();

        return v;
    }


    public void initView() {
        f2_recy=v.findViewById(R.id.f2_recy);
        f2_item1=v.findViewById(R.id.f2_item1);
        f2_item2=v.findViewById(R.id.f2_item2);
        f2_item3=v.findViewById(R.id.f2_item3);
    }


    /**
     * Loads "yyjc" up front, the same scene the first tab requests, so the grid is filled before
     * any tab is clicked.
     */
    public void AdjustmentUI(){
        requestData("yyjc");
    }


    public void setClick(){
        // The selected tab gets a deepor background with white text, and the other two get a fu
        // background with black text. Styling is applied right away, before the request for the
        // new scene returns.
        f2_item1.setOnClickListener(view -> {
           requestData("yyjc");
            f2_item1.setBackgroundColor(getResources().getColor(R.color.deepor));
            f2_item1.setTextColor(getResources().getColor(R.color.white));

            f2_item2.setBackgroundColor(getResources().getColor(R.color.fu));
            f2_item2.setTextColor(getResources().getColor(R.color.black));
            f2_item3.setBackgroundColor(getResources().getColor(R.color.fu));
            f2_item3.setTextColor(getResources().getColor(R.color.black));
        });

        f2_item2.setOnClickListener(view -> {
            requestData("szfx");
            f2_item1.setBackgroundColor(getResources().getColor(R.color.fu));
            f2_item1.setTextColor(getResources().getColor(R.color.black));

            f2_item2.setBackgroundColor(getResources().getColor(R.color.deepor));
            f2_item2.setTextColor(getResources().getColor(R.color.white));
            f2_item3.setBackgroundColor(getResources().getColor(R.color.fu));
            f2_item3.setTextColor(getResources().getColor(R.color.black));
        });

        f2_item3.setOnClickListener(view -> {
            requestData("jqjx");
            f2_item1.setBackgroundColor(getResources().getColor(R.color.fu));
            f2_item1.setTextColor(getResources().getColor(R.color.black));
            f2_item2.setBackgroundColor(getResources().getColor(R.color.fu));
            f2_item2.setTextColor(getResources().getColor(R.color.black));

            f2_item3.setBackgroundColor(getResources().getColor(R.color.deepor));
            f2_item3.setTextColor(getResources().getColor(R.color.white));
        });
    }


   /**
    * Labels count episodes from one in response order; the same method serves the initial load and
    * all three tabs.
    */
   public void requestData(String scenes){
       NetworkRequestInterface.getInterface()
       .setUrl("/app/resources/getAppMaterialList", Bean.class)
       .addData("scenesAbbreviation",scenes)
         .addData("appCode", MyApplication.getAppCode())
       .getState(new NetworkRequestInterface.State() {
           @Override
           public void onSuccess(ArrayList arrayList) {
               HashMap map=new HashMap();
               ArrayList id_arr=new ArrayList();
               ArrayList text1_arr=new ArrayList();
               ArrayList picture_arr=new ArrayList();

               for (int i = 0; i < arrayList.size(); i++) {
                   Bean bean = (Bean) arrayList.get(i);
                   id_arr.add(bean.getMaterialId());
                   text1_arr.add("第"+StringUtils.ToCH(i+1)+"集");
                   picture_arr.add(bean.getMaterialCover());
               }

               map.put("id",id_arr);
               map.put("text1",text1_arr);
               map.put("picture",picture_arr);

               // the first item of the list is free to watch
               setRecy(map,arrayList.isEmpty()?null:((Bean)arrayList.get(0)).getMaterialId());
           }

           @Override
           public void onAbnormal(String code, String msg) {

               ToastUtil.showToast(getActivity(),msg);

           }

           @Override
           public void onError() {

           }
       }).requestData();
    }


    /**
     * firstMaterialId is null when the response was empty, in which case there are no items and
     * the free check cannot match. Two columns come from GridLayoutManager, and nested scrolling
     * stays enabled here.
     */
    private void setRecy(HashMap hashMap,String firstMaterialId) {

        CommonlyAdapter adapter = new CommonlyAdapter(getContext(), hashMap, R.layout.recy_f2);
        GridLayoutManager layoutManager=new GridLayoutManager(getContext(),2);
        f2_recy.setLayoutManager(layoutManager);
        f2_recy.setItemAnimator(new DefaultItemAnimator());
        f2_recy.setNestedScrollingEnabled(true);
        f2_recy.setAdapter(adapter);

        adapter.setOnItemClickListener(mapItem -> {

            // The free item is matched by material id, so it stays free wherever it sits in the
            // grid. With ids A, B and C, for example, clicking A opens the video at once, while B
            // and C go through the gate below.
            if(mapItem.get("id").toString().equals(firstMaterialId)){
                startActivity(new Intent(getActivity(),VideoActivity.class).putExtra("id",mapItem.get("id").toString()));
                return;
            }

            // With pay switch "1", a stored token and member flag "1" are both needed to play.
            // Missing membership leads to VipActivity and a missing token to LoginActivity. Any
            // other switch value plays every item.
            if(MyApplication.getPaySwitch().equals("1")){
                if(AppSharedUtil.contains(getContext(),"token")){
                    if(MyApplication.getMemberFlag().equals("1")){
                   startActivity(new Intent(getContext(),VideoActivity.class).putExtra("id",mapItem.get("id").toString()));
                    }else {
                        ToastUtil.showToast(getActivity(),"您不是会员");
                        startActivity(new Intent(getContext(),VipActivity.class));
                    }
                }else{
                    ToastUtil.showToast(getActivity(),"请先登录");
                    startActivity(new Intent(getContext(), LoginActivity.class));
                }
            }else {
                startActivity(new Intent(getContext(),VideoActivity.class).putExtra("id",mapItem.get("id").toString()));
            }

        });
        f2_recy.setFocusable(false);
    }

}
