/*
 * Builds the home tab. On creation it inflates the layout, binds two image buttons and a
 * horizontal list, then fetches the lesson materials for scene "gz". A successful fetch fills the
 * list through CommonlyAdapter, and only after that does it start the app version check, which can
 * open the update dialog in update(). Clicking a lesson runs a gate on the pay switch, the stored
 * token and the member flag before VideoActivity opens. The first image button fetches scene "jj"
 * and plays its first material, and the second opens ListActivity.
 */
package com.xj.gobang2.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xj.gobang2.Csj;
import com.xj.gobang2.MyApplication;
import com.xj.gobang2.R;
import com.xj.gobang2.activity.ListActivity;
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

import listener.UpdateDownloadListener;

import model.UiConfig;
import model.UpdateConfig;

import update.UpdateAppUtils;

public class MainFragment1 extends Fragment {




    private View v;

    private RecyclerView f1_recy;

    private String TAG = "HomeFragment";

    private ImageView f1_img1,f1_img2;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_1, container, false);
        initView();
        AdjustmentUI();
        setClick();
        requestData();
        // Csj.cp runs with the host activity only when the advertising switch reads "1" and the
        // user is not a VIP; either condition alone suppresses it.
        if(MyApplication.getAdvertisingSwitch().equals("1")&&!MyApplication.isVip()){
            new Csj().cp(getActivity());
        }
        return v;
    }


    public void initView(){
        f1_recy=v.findViewById(R.id.f1_recy);
        f1_img1=v.findViewById(R.id.f1_img1);
        f1_img2=v.findViewById(R.id.f1_img2);
    }


    public void setClick(){

        f1_img2.setOnClickListener(view -> {
            startActivity(new Intent(getActivity(), ListActivity.class));
        });


        f1_img1.setOnClickListener(view -> {
            // Unlike the list items, this path has no pay or login gate: it plays the first
            // material of scene "jj" directly.
            toVideo("jj");
        });

    }

    public void AdjustmentUI(){
    }


   public void requestData(){
        getRecyData();

   }


    /**
     * Turns the "gz" material list into the map CommonlyAdapter reads: three parallel lists under
     * "id", "text1" and "picture", where index i of each belongs to the same material. Labels
     * count from one, so the material at index 0 gets the label built from ToCH(1).
     */
    private void getRecyData(){
        NetworkRequestInterface.getInterface()
       .setUrl("/app/resources/getAppMaterialList",Bean.class)
           .addData("appCode", MyApplication.getAppCode())
           .addData("scenesAbbreviation", "gz")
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
                   text1_arr.add("第"+StringUtils.ToCH(i+1)+"讲");
                   picture_arr.add(bean.getMaterialCover());
               }

               map.put("id",id_arr);
               map.put("text1",text1_arr);
               map.put("picture",picture_arr);

               setRecy(map);

               // The version check starts only after the material list loads, so if that request
               // fails, this call runs no update check.
               getAppVersionInfo();

           }

           @Override
           public void onAbnormal(String code, String msg) {
                ToastUtil.showToast(getActivity(),msg);
           }

           @Override
           public void onError() {
               ToastUtil.showToast(getActivity(),"请求失败");
           }
       }).requestData();
    }



    /**
     * Builds a fresh adapter on each call and replaces the previous one. Items scroll sideways,
     * and nested scrolling is off so the list does not drive a parent scroll.
     */
    private void setRecy(HashMap hashMap){
        CommonlyAdapter adapter = new CommonlyAdapter(getContext(), hashMap, R.layout.recy_f1);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        f1_recy.setLayoutManager(linearLayoutManager);
        f1_recy.setItemAnimator(new DefaultItemAnimator());
        f1_recy.setNestedScrollingEnabled(false);
        f1_recy.setAdapter(adapter);

        adapter.setOnItemClickListener(mapItem -> {
            // The free item is recognised by its label text, as built in getRecyData, not by its
            // position or id.
            if(mapItem.get("text1").toString().equals("第一讲")){  //第一讲免费
                    startActivity(new Intent(getActivity(),VideoActivity.class).putExtra("id",mapItem.get("id").toString()));
                    return;
            }
            // In paid mode (pay switch "1"), a stored token plus member flag "1" plays the video,
            // a token without membership goes to VipActivity, and no token goes to LoginActivity.
            // Any other pay switch value plays every item.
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
        f1_recy.setFocusable(false);
    }




    /**
     * Fetches the materials of the given scene and opens VideoActivity with the first one's id.
     * Nothing happens on an empty list or when the fragment is no longer attached, and network
     * errors are ignored without feedback.
     */
    private void toVideo(String scenes){
        NetworkRequestInterface.getInterface()
                .setUrl("/app/resources/getAppMaterialList",Bean.class)
                .addData("scenesAbbreviation",scenes)
                .addData("appCode", MyApplication.getAppCode())
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList arrayList) {
                        if(arrayList.isEmpty()||!isAdded()){
                            return;
                        }

                        String id= ((Bean)arrayList.get(0)).getMaterialId();

                        startActivity(new Intent(getActivity(),VideoActivity.class).putExtra("id", id));

                    }

                    @Override
                    public void onAbnormal(String code, String msg) {
                        if(isAdded()){
                            ToastUtil.showToast(getActivity(),msg);
                        }

                    }

                    @Override
                    public void onError() {

                    }
                }).requestData();
    }



    private void getAppVersionInfo(){
          NetworkRequestInterface.getInterface()
                   .setUrl("/app/resources/getAppVersionInfo",Bean.class)
                   .addData("appCode",MyApplication.getAppCode())
                   .addData("channelAbbreviation",MyApplication.getChannel())
                   .getState(new NetworkRequestInterface.State() {
                       @Override
                       public void onSuccess(ArrayList arrayList) {
                           if(arrayList.size()==0){
                                 return;
                           }
                           Bean bean=(Bean)arrayList.get(0);
                           if(bean.getAppVersionCode()==null){
                               return;
                           }
                          Log.i(TAG,bean.getAppVersionCode()+"<><><><><><><>"+ MyApplication.getVersionCode());
                           // Both version codes must parse as decimal integers and are compared
                           // numerically, so server "12" against local "11" prompts an update,
                           // while "11" against "11" does not.
                           if(Integer.parseInt(bean.getAppVersionCode())>Integer.parseInt(MyApplication.getVersionCode())){
                                 update(bean.getAppDownloadUrl(),bean.getAppVersionName(),bean.getAppDescription());
                          }
                      }

               @Override
               public void onAbnormal(String code, String msg) {

               }

               @Override
               public void onError() {

               }
           }).requestData();
       }




    /**
     * Hands the download link and a text built as "版本号: " + name + newline + description to
     * UpdateAppUtils. It asks for a Wi-Fi check, an MD5 check of the file and the PLENTIFUL UI
     * type, and the MD5 and download listeners take no action.
     */
    public void update(String apkUrl,String appVersionName,String appDescription){
        String updateTitle="检测到新版本";
        String updateContent="版本号: "+appVersionName+"\n"+appDescription;

        UpdateConfig updateConfig = new UpdateConfig();
        updateConfig.setCheckWifi(true);       // 是否需要 wifi 环境
        updateConfig.setNeedCheckMd5(true);    // 是否需要进行 md5 校验

        UiConfig uiConfig = new UiConfig();
        uiConfig.setUiType("PLENTIFUL"); // PLENTIFUL 为全面提示UI

        UpdateAppUtils.getInstance()
                .apkUrl(apkUrl)   // apk的下载地址
                .updateTitle(updateTitle)
                .updateContent(updateContent)
                .uiConfig(uiConfig)
                .updateConfig(updateConfig)
                .setMd5CheckResultListener(isMd5Right->{})
                .setUpdateDownloadListener(new UpdateDownloadListener() {
                    @Override
                    public void onStart() {
                    }
                    @Override
                    public void onDownload(int progress) {
                    }
                    @Override
                    public void onFinish() {
                    }
                    @Override
                    public void onError(Throwable t) {
                    }
                })
                .update();
    }


}
