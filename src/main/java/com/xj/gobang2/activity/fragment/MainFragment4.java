/*
 * Builds the personal centre tab. It has a name line and avatar that lead to login or a logout
 * confirmation, a VIP entry, rows for history, favourites and cache clearing, and a list of five
 * menu entries that each open OtherActivity with their title. onStart refreshes the VIP row's
 * visibility, the VIP button text and the name line from the pay switch, the VIP state and the
 * stored token each time the tab is shown. Logging out sends the stored token to the logout
 * endpoint, and on success it drops the token locally and clears the member flag.
 */
package com.xj.gobang2.activity.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xj.gobang2.MyApplication;
import com.xj.gobang2.R;
import com.xj.gobang2.activity.IsvipActivity;
import com.xj.gobang2.activity.LoginActivity;
import com.xj.gobang2.activity.OtherActivity;
import com.xj.gobang2.activity.VipActivity;
import com.xj.gobang2.tools.AppSharedUtil;
import com.xj.gobang2.tools.DataCleanManager;
import com.xj.gobang2.tools.ToastUtil;
import com.xj.gobang2.tools.apadter.MeAdapter;
import com.xj.gobang2.tools.net.Bean;
import com.xj.gobang2.tools.net.NetworkRequestInterface;

import java.util.ArrayList;

public class MainFragment4 extends Fragment {

    private View v;

    private TextView name;

    private ImageView head;

    private RecyclerView recy;

    private String TAG="MeFragment";

    private TextView vipBut;

    private LinearLayout lsLayout,scLayout,hcLayout,vipLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_4, container, false);

        initView();

        AdjustmentUI();

        setClick();

        return v;
    }

    /**
     * Runs on every start, not only on creation, so returning from LoginActivity or VipActivity
     * shows the updated login and VIP state. The VIP row shows only when the pay switch is "1".
     */
    @Override
    public void onStart() {
        super.onStart();
            if(MyApplication.getPaySwitch().equals("1")){
                vipLayout.setVisibility(View.VISIBLE);
            }else {
                vipLayout.setVisibility(View.GONE);
            }

            if(MyApplication.isVip()){
                vipBut.setText("去查看");
            }

        if(AppSharedUtil.contains(getContext(), "token")){
            name.setText("账号:"+MyApplication.getUserName());
        }else {
            name.setText("立即登录/注册");
        }
    }

    public void initView(){
        name=v.findViewById(R.id.f5_name);
        head=v.findViewById(R.id.f5_head);
        recy=v.findViewById(R.id.f5_recy);
        vipLayout=v.findViewById(R.id.f5_vip_layout);
        vipBut=v.findViewById(R.id.f5_vip_but);
        lsLayout=v.findViewById(R.id.f5_ls);
        scLayout=v.findViewById(R.id.f5_sc);
        hcLayout=v.findViewById(R.id.f5_hc);
    }



    public void setClick(){

        name.setOnClickListener(e->{
            toLogin();
        });

        head.setOnClickListener(e->{
            toLogin();
        });

        vipBut.setOnClickListener(e->{
            toVip();
        });

        lsLayout.setOnClickListener(e->{
            startActivity(new Intent(getContext(), OtherActivity.class).putExtra("title","历史记录"));
        });

        scLayout.setOnClickListener(e->{
            startActivity(new Intent(getContext(),OtherActivity.class).putExtra("title","我的收藏"));
        });

        hcLayout.setOnClickListener(e->{
            // The toast appears only when clearAllCache reports success; a failed clear gives no
            // feedback.
            if (DataCleanManager.clearAllCache(getContext())) {
                try {
                    Toast.makeText(getContext(),"清除成功",Toast.LENGTH_SHORT).show();
                } catch (Exception e1) {
                    e1.fillInStackTrace();
                }
            }
        });
    }


    /**
     * Copies titleArray and iconArray into two parallel lists by index, so title t pairs with icon
     * t, and both arrays hold five entries. The field initializers below run at construction,
     * before onCreateView calls this.
     */
    public void AdjustmentUI(){
           ArrayList name=new ArrayList();
           ArrayList icon=new ArrayList();

           for(int t=0;t<titleArray.length;t++){
               name.add(titleArray[t]);
               icon.add(iconArray[t]);
           }
           try {
               setRecyData(name,icon);
           } catch (Exception e) {
               e.printStackTrace();
           }
    }

    private String[] titleArray={"隐私条款","用户协议","帮助反馈","联系客服","系统设置"};
    private int[] iconArray={R.drawable.icon_me_ys,R.drawable.icon_me_xy,R.drawable.icon_me_bz,R.drawable.icon_me_kf,R.drawable.icon_me_sz};

    private void setRecyData(ArrayList name, ArrayList icon){
        MeAdapter adapter=new MeAdapter(getContext(),name,icon);
        LinearLayoutManager layoutManager=new LinearLayoutManager(getContext());
        recy.setLayoutManager(layoutManager);
        recy.setItemAnimator(new DefaultItemAnimator());
        recy.setNestedScrollingEnabled(true);
        recy.setAdapter(adapter);
        // MeAdapter passes the clicked title, which becomes the "title" extra, the same key the
        // history and favourites rows use.
        adapter.setOnItemClickListener(title->{
            startActivity(new Intent(getContext(),OtherActivity.class).putExtra("title",title));
        });
        recy.setFocusable(false);
    }

    public void requestData(){
    }




    /**
     * Without a token the user is sent to log in first; with one, isVip chooses between the
     * purchase screen and IsvipActivity.
     */
    private void toVip(){
        if(AppSharedUtil.contains(getContext(),"token")){
            if(!MyApplication.isVip()){
                 startActivity(new Intent(getActivity(),VipActivity.class));  //未购买会员
            }else{
                     startActivity(new Intent(getActivity(),IsvipActivity.class));   //已经购买
            }
        }else {
             ToastUtil.showToast(getActivity(),"请先去登录!");
             startActivity(new Intent(getActivity(), LoginActivity.class));
        }

    }



    /**
     * The stored token is sent as app_sso_token, with an empty string when none is stored. Only a
     * successful response clears local state: the token is removed, the name line is reset and the
     * member flag is set to "0". Other outcomes leave the user logged in locally.
     */
    private void logout(){
        NetworkRequestInterface.getInterface()
                .setUrl("/app/sso/logout", Bean.class)
                .addData("app_sso_token", AppSharedUtil.get(getContext(), "token", "").toString())
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList arrayList) {
                              ToastUtil.showToast(getActivity(),"退出登录成功");
                              AppSharedUtil.remove(getContext(),"token");
                              name.setText("个人中心");
                              MyApplication.setMemberFlag("0");      //设置不是会员
                    }

                    @Override
                    public void onAbnormal(String code, String msg) {

                    }

                    @Override
                    public void onError() {

                    }
                }).requestData();
    }


    private void toLogin(){
        if(!AppSharedUtil.contains(getContext(), "token")){
                   startActivity(new Intent(getContext(),LoginActivity.class));
        }else{
            Log.i(TAG,"登录没有");
            AlertDialog dialog=new AlertDialog.Builder(getActivity())
                    .setMessage("确定退出登录?")
                    .setPositiveButton("确定", (dialogInterface, i) -> logout())
                    .setNegativeButton("取消", (dialogInterface, i) -> {
                    }).create();
            dialog.show();
            // Button colours are set after show(), because AlertDialog creates its buttons when
            // first shown and getButton returns null before then.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.RED);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#419DE4"));
        }
    }
}
