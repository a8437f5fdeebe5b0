/*
 * Plays the preview video of one material, chosen by the "id" intent extra, and shows its view
 * count and name. It also records a viewing-history row and lets the user toggle a favorite, both
 * stored locally with LitePal. The info request fills the name, img and scene fields, writes
 * history, starts playback and then loads the episode list for the same scene, which in turn loads
 * a recommendation grid. Picking an episode or a recommendation replaces materialId and calls
 * againGetData, which repeats the info request and rebuilds both lists. The fields materialId,
 * name, img and scenesAbbreviation are shared state: the network callbacks write them, and the
 * favorite and history writes read them.
 */
package com.xj.gobang2.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.umeng.analytics.MobclickAgent;
import com.xj.gobang2.Basics;
import com.xj.gobang2.Csj;
import com.xj.gobang2.MyApplication;
import com.xj.gobang2.R;
import com.xj.gobang2.sql.Collection;
import com.xj.gobang2.sql.History;
import com.xj.gobang2.tools.AppSharedUtil;
import com.xj.gobang2.tools.ToastUtil;
import com.xj.gobang2.tools.apadter.AnthologyAdapder;
import com.xj.gobang2.tools.apadter.CommonlyAdapter;
import com.xj.gobang2.tools.net.Bean;
import com.xj.gobang2.tools.net.NetworkRequestInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.litepal.LitePal;

import xyz.doikki.videocontroller.StandardVideoController;
import xyz.doikki.videoplayer.player.VideoView;

/**
 * 视屏界面
 */
public class VideoActivity extends Basics {


    /**
     * One player instance serves every video shown here. againGetData releases it before setting a
     * new url, and the lifecycle methods pause, resume and release it.
     */
    private VideoView mVideoView;
    /**
     * Built once in initView and reattached on every setController call, so playback controls
     * survive switching videos.
     */
    private StandardVideoController controller;
    private String TAG = "VideoActivity";
    /**
     * Holds the id currently shown. It is the request parameter for the info call and the key used
     * in every "ids = ?" query on Collection and History. It stays null if the intent carries no
     * "id" extra.
     */
    private String materialId;
    private RecyclerView recy;//选集
    /**
     * Parallel to nameList: index i holds an episode's material id, and nameList holds its display
     * label.
     */
    private ArrayList materialIdList;
    private ArrayList nameList;
    private TextView hits;//点击量
    private TextView materialName;//视屏名称
    /**
     * Copied from the info response and used as the filter for the episode request.
     */
    private String scenesAbbreviation;//场景缩写
    private String scenesName;//场景名称
    /**
     * Copied from the last info response and written into new Collection and History rows.
     */
    private String name;
    private String img;
    private SimpleDateFormat formatter;
    /**
     * Captured once in onCreate and never refreshed, so every favorite and history time written
     * while this screen is open is that moment.
     */
    private Date curDate;
    private String type;
    private LinearLayout scBut;
    private TextView sc;
    private ImageView scImg;
    private LinearLayout videoLayout;
    private RecyclerView recy_recommend;
    private TextView recommend_title;


    @Override
    protected int initLayout() {
        return R.layout.activity_video;
    }

    @Override
    protected boolean topView() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pattern prints year, month and day with Chinese unit characters, then three spaces
        // and a 24-hour time with seconds.
        formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
        curDate = new Date(System.currentTimeMillis());
        //检测是否开启广告模式
        if (MyApplication.getAdvertisingSwitch().equals("1")) {
            new Csj().cp(VideoActivity.this);
        }
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        // Both extras are optional, and each field keeps its previous value (null on first
        // creation) when its extra is absent.
        if (intent.hasExtra("id")) {
            materialId = intent.getStringExtra("id");
        }

        if (intent.hasExtra("type")) {
            type = intent.getStringExtra("type");
        }

        recy = findViewById(R.id.recy_course);
        mVideoView = findViewById(R.id.player);
        hits = findViewById(R.id.hits);
        materialName = findViewById(R.id.material_name);
        scBut = findViewById(R.id.layout_sc);
        sc = findViewById(R.id.video_sc);
        scImg = findViewById(R.id.video_sc_img);
        videoLayout=findViewById(R.id.video_layout);
        recy_recommend=findViewById(R.id.recy_recommend);
        recommend_title=findViewById(R.id.recommend_title);

        materialIdList = new ArrayList();
        nameList = new ArrayList();

        controller = new StandardVideoController(this);
        // The standard control set is added here with an empty title string, before any url is
        // known.
        controller.addDefaultControlComponent("", false);


    }

    @Override
    public void AdjustmentUI() {
        imgLeft.setImageResource(R.drawable.icon_arrow_left_black);
        recommend_title.setText("猜你喜欢");
        // Reflects the saved favorite state for the id taken from the intent before any network
        // data arrives.
        refreshSC();


    }

    @Override
    public void setClick() {
        imgLeft.setOnClickListener((View view) -> {
            finish();
        });
        scBut.setOnClickListener((View view) -> {
            // Toggles the favorite. With no row for this id, one is created; otherwise every
            // matching row is deleted. For example, two duplicate rows are both removed by a
            // single tap.
            List<Collection> sql_list = LitePal.where("ids = ?", materialId).find(Collection.class);
            for (Collection collection1 : sql_list) {
                Log.i(TAG, "onClick: " + collection1.getIds());
            }
            if (sql_list.size() == 0) {
                Collection collection = new Collection();
                collection.setIds(materialId);
                collection.setName(name);
                collection.setImg(img);
                // This stores the screen's creation time, not the moment of the tap, because
                // curDate is fixed in onCreate.
                collection.setTime(formatter.format(curDate));
                if (collection.save()) {
                    Toast.makeText(MyApplication.getContext(), "收藏成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MyApplication.getContext(), "收藏失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                LitePal.deleteAll(Collection.class, "ids = ?", materialId);
                Toast.makeText(MyApplication.getContext(), "取消收藏", Toast.LENGTH_SHORT).show();
            }

            // Re-queries the table so the icon and label match what is actually stored, whether
            // the save succeeded or not.
            refreshSC();
        });
    }

    @Override
    public void requestData() {
        NetworkRequestInterface.getInterface().
                setUrl("/app/resources/getAppMaterialInfo", Bean.class).
                addData("materialId", materialId).
                getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList data) {
                        // Only the first element is read. An empty success list would throw
                        // IndexOutOfBoundsException here.
                        Bean bean = (Bean) data.get(0);
                        hits.setText(bean.getMaterialClickVolume() + " 人观看");
                        scenesAbbreviation = bean.getScenesAbbreviation();
                        scenesName = bean.getScenesName();
                        name = bean.getMaterialName();
                        materialName.setText(name);
                        titleView.setText(scenesName);
                        // name and img must be assigned before preservation runs, because a new
                        // History row copies them.
                        img = bean.getMaterialCover();
                        //数据处理
                        preservation();
                        //设置video
                        setController(bean.getMaterialPreview());
                        //获取选集
                        getAnthology();
                    }

                    @Override
                    public void onAbnormal(String code, String msg) {
                        ToastUtil.showToast(VideoActivity.this, msg);
                        // Even on failure the player is given an empty url, so the controller is
                        // still attached and the view is initialised.
                        setController("");
                    }

                    @Override
                    public void onError() {
                        ToastUtil.showToast(VideoActivity.this, "请求错误，请稍后重试！");
                        setController("");
                    }
                }).requestData();


    }

    /**
     * 设置视频源
     */
    public void setController(String source) {
        //设置视频地址
        mVideoView.setUrl(source);
        // The same controller object is reattached for each new source.
        mVideoView.setVideoController(controller);
        //开始播放
        mVideoView.start();
    }

    /**
     * 获取选集信息
     */
    private void getAnthology() {
        // Fetches every material of the current scene, filtered by this app's code, to build the
        // horizontal episode strip.
        NetworkRequestInterface.getInterface().
                setUrl("/app/resources/getAppMaterialList", Bean.class).
                addData("scenesAbbreviation", scenesAbbreviation).
                addData("appCode", MyApplication.getAppCode()).
                getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList data) {
                        // Cleared first because each video switch calls this method again; without
                        // clearing, the lists would keep growing.
                        materialIdList.clear();
                        nameList.clear();
                        for (int i = 0; i < data.size(); i++) {
                            Bean bean = (Bean) data.get(i);
                            materialIdList.add(bean.getMaterialId());
                            // Evaluated left to right as int addition and then string
                            // concatenation, so i = 0 yields "1". Three results give the labels
                            // "1", "2" and "3".
                            nameList.add(i + 1 + "");
                        }
                        //设置选集
                        setRecyData(materialIdList, materialId, nameList);
                        // Chained after a successful episode load, so the recommendation grid is
                        // rebuilt on every switch and never loads if this request fails.
                        getRecommend();
                    }

                    @Override
                    public void onAbnormal(String code, String msg) {
                        ToastUtil.showToast(VideoActivity.this, msg);
                    }

                    @Override
                    public void onError() {

                    }
                }).requestData();
    }

    /**
     * 推荐视频
     */
    private void getRecommend() {
        // Uses a fixed scenesAbbreviation literal instead of the current scene's, so the grid's
        // content does not depend on which video is playing.
        NetworkRequestInterface.getInterface().
                setUrl("/app/resources/getAppMaterialList", Bean.class).
                addData("scenesAbbreviation", "szfx").
                addData("appCode", MyApplication.getAppCode()).
                getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList data) {
                        // These lists are local; nameList here shadows the episode-label field.
                        ArrayList idList=new ArrayList();
                        ArrayList nameList=new ArrayList();
                        ArrayList imgList=new ArrayList();
                        HashMap<String, ArrayList<String>> map = new HashMap<>();
                        // At most the first four entries are read; the four fixed images below line
                        // up with them by index.
                        for (int i = 0; i < 4 && i < data.size(); i++) {
                            Bean bean = (Bean) data.get(i);
                            idList.add(bean.getMaterialId());
                            nameList.add(bean.getMaterialName());
                        }
                        // The drawable resource ids are passed to the adapter as strings, in a
                        // list under the "img" key beside "id" and "text1".
                        imgList.add(String.valueOf(R.drawable.img_shukan));
                        imgList.add(String.valueOf(R.drawable.img_da));
                        imgList.add(String.valueOf(R.drawable.img_qijijingyan));
                        imgList.add(String.valueOf(R.drawable.img_jingyanjie));
                        map.put("id", idList);
                        map.put("text1", nameList);
                        map.put("img", imgList);
                        CommonlyAdapter adapter=new CommonlyAdapter(MyApplication.getContext(), map, R.layout.recy_recommend);
                        // Requires a stored token and a member flag of "1", with no pay-switch
                        // check, unlike episode clicks. On success, the tapped id becomes
                        // materialId and the whole screen reloads.
                        adapter.setOnItemClickListener((mapItem)->{
                            if (AppSharedUtil.contains(MyApplication.getContext(),"token")) {
                                if (MyApplication.getMemberFlag().equals("1")) {
                                    materialId = mapItem.get("id").toString();
                                    againGetData();
                                } else {
                                    ToastUtil.showToast(VideoActivity.this,"您不是会员");
                                    startActivity(new Intent(VideoActivity.this, VipActivity.class));
                                }
                            } else {
                                ToastUtil.showToast(VideoActivity.this,"请先登录");
                                startActivity(new Intent(VideoActivity.this, LoginActivity.class));
                            }
                        });
                        recy_recommend.setAdapter(adapter);
                        // Lays the recommendations out in two columns.
                        recy_recommend.setLayoutManager(new GridLayoutManager(MyApplication.getContext(), 2));
                        recy_recommend.setItemAnimator(new DefaultItemAnimator());

                    }

                    @Override
                    public void onAbnormal(String code, String msg) {
                        ToastUtil.showToast(VideoActivity.this, msg);
                    }

                    @Override
                    public void onError() {

                    }
                }).requestData();

    }


    /**
     * 选集设置
     */
    private void setRecyData(ArrayList idList, String materialId, ArrayList nameList) {
        // The adapter receives the id current at build time. A new adapter is created each time
        // getAnthology succeeds.
        AnthologyAdapder adapder = new AnthologyAdapder(MyApplication.getContext(), idList, nameList, materialId);
        adapder.setOnItemClickListener((String mid, int position) -> {
            // The parameter materialId shadows the field, so this.materialId is needed to compare
            // against the id playing at click time rather than the id fixed when the adapter was
            // built.
            if (mid.equals(this.materialId)) {//避免在点击当前播放项时执行不必要的设置
                return;
            }
            // When the pay switch is "1", switching episodes requires login and membership;
            // otherwise any episode can be opened freely.
            if (MyApplication.getPaySwitch().equals("1")) {
                if (AppSharedUtil.contains(MyApplication.getContext(),"token")) {
                    if (MyApplication.getMemberFlag().equals("1")) {
                        // The adapter's mid and the field are updated before againGetData, which
                        // reads materialId for its request.
                        adapder.mid = mid;
                        this.materialId = mid;
                        againGetData();
                    } else {
                        ToastUtil.showToast(this,"您不是会员");
                        startActivity(new Intent(this, VipActivity.class));
                    }
                } else {
                    ToastUtil.showToast(this,"请先登录");
                    startActivity(new Intent(this, LoginActivity.class));
                }
            } else {
                adapder.mid = mid;
                this.materialId = mid;
                againGetData();
            }
        });
        recy.setAdapter(adapder);
        recy.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recy.setItemAnimator(new DefaultItemAnimator());

    }

    /**
     * Reloads the screen for a new materialId. It follows requestData's success path but also
     * refreshes the favorite icon and releases the player first. Abnormal and error responses do
     * nothing, so the previous video keeps playing.
     */
    private void againGetData() {
        NetworkRequestInterface.getInterface().
                setUrl("/app/resources/getAppMaterialInfo", Bean.class).
                addData("materialId", materialId).
                getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList data) {
                        // As in requestData, an empty success list would throw here.
                        Bean bean = (Bean) data.get(0);
                        hits.setText(bean.getMaterialClickVolume() + " 人观看");
                        scenesAbbreviation = bean.getScenesAbbreviation();
                        scenesName = bean.getScenesName();
                        name = bean.getMaterialName();
                        materialName.setText(name);
                        titleView.setText(scenesName);
                        img = bean.getMaterialCover();
                        //数据处理
                        refreshSC();
                        preservation();
                        //设置video
                        mVideoView.release();
                        // The player was released just above, so the previous stream is stopped
                        // before the new url is set and playback starts.
                        setController(bean.getMaterialPreview());
                        getAnthology();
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
     * 数据保存
     */
    private void preservation() {
        // Any exception from the LitePal calls is only logged, so a failed history write never
        // interrupts playback.
        try {

            History history = new History();
            List<History> sql_list = LitePal.where("ids = ?", materialId).find(History.class);
            // An existing row only gets its time updated. LitePal's updateAll writes just the
            // fields set on this otherwise empty History, so the stored name and img stay
            // unchanged.
            if (sql_list.size() > 0) {
                history.setTime(formatter.format(curDate));
                history.updateAll("ids = ?", materialId);
            } else {
                // With no row for this id, a full entry is inserted using the name and img from
                // the latest info response.
                history.setIds(materialId);
                history.setName(name);
                history.setImg(img);
                history.setTime(formatter.format(curDate));
                history.save();
            }

        } catch (Exception e) {
            Log.e(TAG, "preservation: ", e);
        }

    }

    /**
     * Chooses the icon, label and colour by whether any favorite row exists for the current
     * materialId.
     */
    private void refreshSC() {
        List<Collection> sql_list = LitePal.where("ids = ?", materialId).find(Collection.class);
        if (sql_list.size() > 0) {
            scImg.setImageResource(R.drawable.icon_video_issc);
            sc.setText("已收藏");
            sc.setTextColor(Color.parseColor("#B92119"));
        } else {
            scImg.setImageResource(R.drawable.icon_video_sc);
            sc.setText("收藏");
            sc.setTextColor(Color.parseColor("#999999"));
        }
    }

    /**
     * 生命周期
     */
    @Override
    public void onPause() {
        super.onPause();
        // Page tracking uses the name "MainScreen" here. onPageEnd and onPause pair with onResume
        // and onPageStart below to time the visit.
        MobclickAgent.onPageEnd("MainScreen"); //统计页面
        /**调用onPause方法统计时长**/
        MobclickAgent.onPause(VideoActivity.this);
        mVideoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        /**调用onResume方法统计时长**/
        MobclickAgent.onResume(VideoActivity.this);
        MobclickAgent.onPageStart("MainScreen");
        // Resumes the paused player when the activity returns to the foreground.
        mVideoView.resume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // The player returns true when it handles back itself, and then the activity stays open.
        if (!mVideoView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player's resources when the activity is destroyed.
        mVideoView.release();
    }
}
