/*
 * Shows a member centre page. It loads a grid of member privileges and, if a login token is
 * stored, the paid plans, then lets the user pick a plan and a payment method and pay through the
 * Alipay or WeChat SDK. Loading is chained: requestData calls loadPrivilege, its success calls
 * loadPlan, and that success fills the three plan cards and preselects plan one with Alipay. The
 * chosen plan id and pay mode sit in static fields read by requestPay, which asks the backend for
 * an order and hands it to the matching SDK. An Alipay result comes back on a worker thread and is
 * posted to mHandler.
 */
package com.xj.gobang2.activity;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xj.gobang2.Basics;
import com.xj.gobang2.MyApplication;
import com.xj.gobang2.R;
import com.xj.gobang2.tools.AppSharedUtil;
import com.xj.gobang2.tools.PayResult;
import com.xj.gobang2.tools.ToastUtil;
import com.xj.gobang2.tools.apadter.CommonlyAdapter;
import com.xj.gobang2.tools.net.Bean;
import com.xj.gobang2.tools.net.NetworkRequestInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 这是会员中心的页面
 */
public class VipActivity extends Basics {

    /**
     * Message code that links the result posted by payRunnable to the matching case in mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * The three plan cards (Plan1 to Plan3) and the two payment-mode buttons; card N shows entry
     * N-1 of the arrays built in loadPlan.
     */
    private LinearLayout Plan1, Plan2, Plan3, wx, zfb;
    private RecyclerView recyclerView;
    private TextView planName1, planPrice1, planOp1, planRenew1,
            planName2, planPrice2, planOp2, planRenew2,
            planName3, planPrice3, planOp3, planRenew3,
            money, userName, vipTime, pay;
    private int white, orangeColor, grey9Color;//白色，橙色，灰色
    /**
     * Static, so an id chosen on one visit stays set for the next instance of this page in the
     * same process; an empty string means no plan is chosen and blocks payment.
     */
    private static String planId = "";
    /**
     * Either "aliPay" or "wxPay"; it is inserted into the payment URL and picks the SDK branch in
     * requestPay.
     */
    private static String payMode = "";
    /**
     * Created and registered in initView; requestPay uses it to send the WeChat payment request.
     */
    private IWXAPI api;
    private ImageView vip_open;
    /**
     * Holds the keys "money" and "id", each an array indexed by plan position; it stays null until
     * loadPlan succeeds, which chooseTime checks.
     */
    private Map<String, String[]> map = null;
    /**
     * Built by alipay and started on a new thread by requestPay, so each Alipay payment runs off
     * the main thread.
     */
    private Runnable payRunnable;
    private boolean open = false;

    @Override
    protected boolean topView() {
        return true;
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_vip;
    }

    @Override
    protected void initView() {
        Plan1 = findViewById(R.id.Plan1);
        Plan2 = findViewById(R.id.Plan2);
        Plan3 = findViewById(R.id.Plan3);
        recyclerView = findViewById(R.id.recyclerView);
        zfb = findViewById(R.id.vip_mode_zfb);
        wx = findViewById(R.id.vip_mode_wx);
        planName1 = findViewById(R.id.planName_1);
        planName2 = findViewById(R.id.planName_2);
        planName3 = findViewById(R.id.planName_3);
        planPrice1 = findViewById(R.id.planPrice_1);
        planPrice2 = findViewById(R.id.planPrice_2);
        planPrice3 = findViewById(R.id.planPrice_3);
        planOp1 = findViewById(R.id.planOp_1);
        planOp2 = findViewById(R.id.planOp_2);
        planOp3 = findViewById(R.id.planOp_3);
        planRenew1 = findViewById(R.id.planRenew_1);
        planRenew2 = findViewById(R.id.planRenew_2);
        planRenew3 = findViewById(R.id.planRenew_3);
        money = findViewById(R.id.money);
        userName = findViewById(R.id.user_name);
        vipTime = findViewById(R.id.vip_time);
        pay = findViewById(R.id.pay);
        //获取颜色
        white = getResources().getColor(R.color.white);
        // Colours are read once here and reused by chooseTime to mark the selected card white and
        // the others grey with an orange price.
        orangeColor = getResources().getColor(R.color.or);
        grey9Color = getResources().getColor(R.color.grey9);
        api = WXAPIFactory.createWXAPI(MyApplication.getContext(), null);
        // Registration uses the key from MyApplication and must happen before sendReq in
        // requestPay.
        api.registerApp(MyApplication.getWXKEY());
    }

    @Override
    protected void AdjustmentUI() {
        titleView.setText("会员中心");
        imgLeft.setImageResource(R.drawable.icon_arrow_left);
    }

    @Override
    protected void setClick() {
        // The left header image closes the page.
        imgLeft.setOnClickListener(view -> finish());
        Plan1.setOnClickListener(view -> chooseTime(1));
        Plan2.setOnClickListener(view -> chooseTime(2));
        Plan3.setOnClickListener(view -> chooseTime(3));
        zfb.setOnClickListener(view -> {
            // Highlights the Alipay button and clears the other; a resource id of 0 removes the
            // background.
            zfb.setBackgroundResource(R.drawable.back_vip_mode_sel);
            wx.setBackgroundResource(0);
            payMode = "aliPay";
        });
        wx.setOnClickListener(view -> {
            zfb.setBackgroundResource(0);
            wx.setBackgroundResource(R.drawable.back_vip_mode_sel);
            payMode = "wxPay";
        });
        pay.setOnClickListener(view -> {
            // Only an empty planId is rejected here; with plans loaded, mdefault has already set
            // planId to the first plan.
            if (planId.equals("")) {
                Toast.makeText(this, "请选择购买套餐", Toast.LENGTH_SHORT).show();
            } else {
                requestPay();
            }
        });
    }

    @Override
    protected void requestData() {
        loadPrivilege();
    }

    //向后台发起请求发起支付
    private void requestPay() {
        Log.d(TAG, "onClick: 套餐编号" + planId);
        // The path depends on payMode, e.g. "aliPay" gives "/pay/aliPay/appPay"; the stored token,
        // app code, channel and planId go with the request.
        NetworkRequestInterface.getInterface().setUrl("/pay/" + payMode + "/appPay", Bean.class)
                .addData("app_sso_token", AppSharedUtil.get(this, "token", "").toString())
                .addData("appCode", MyApplication.getAppCode())
                .addData("channelAbbreviation", MyApplication.getChannel())
                .addData("planId", planId)
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList beanList) {
                        // Only the first returned bean is used; it carries the Alipay order string
                        // or the WeChat order fields.
                        Bean bean = (Bean) beanList.get(0);
                        if (payMode.equals("aliPay")) {
                            // alipay only builds payRunnable from the order string, so it must run
                            // before the thread starts; otherwise the thread would run a null or
                            // earlier runnable.
                            alipay(bean.getPayBody());
                            new Thread(payRunnable).start();
                        } else if (payMode.equals("wxPay")) {
                            PayReq request = new PayReq();
                            request.appId = bean.getAppid();
                            request.partnerId = bean.getPartnerid();
                            request.prepayId = bean.getPrepayid();
                            // This field is a fixed constant, while every other field comes from
                            // the backend response.
                            request.packageValue = "Sign=WXPay";
                            request.nonceStr = bean.getNoncestr();
                            request.timeStamp = bean.getTimestamp();
                            request.sign = bean.getSign();
                            // The boolean only reports whether the request was handed to WeChat
                            // and is just logged; no WeChat payment result is handled in this
                            // class.
                            boolean b = api.sendReq(request);
                            Log.i(TAG, "微信: getAppid == " + bean.getAppid());
                            Log.i(TAG, "微信: getPartnerid == " + bean.getPartnerid());
                            Log.i(TAG, "微信: getPrepayid == " + bean.getPrepayid());
                            Log.i(TAG, "微信: getNoncestr == " + bean.getNoncestr());
                            Log.i(TAG, "微信: getTimestamp == " + bean.getTimestamp());
                            Log.i(TAG, "微信: getSign == " + bean.getSign());
                            Log.i(TAG, "微信: api.sendReq == " + b);
                        }
                    }

                    @Override
                    public void onAbnormal(String code, String msg) {
                        // Backend rejections show the server's message; network failures show a
                        // fixed message below.
                        ToastUtil.showToast(VipActivity.this, msg);
                    }

                    @Override
                    public void onError() {
                        ToastUtil.showToast(VipActivity.this, "支付出错,请检查网络后再试");
                    }
                })
                .requestData();
    }


    /**
     * 支付宝支付业务
     */
    private void alipay(final String orderInfo) {
        payRunnable = () -> {
            // The PayTask is bound to this activity; payV2 returns the result map only after the
            // Alipay flow ends, so it must stay on the worker thread started in requestPay.
            PayTask alipay = new PayTask(this);
            Log.i(TAG, "alipay: " + orderInfo);

            Map<String, String> result = alipay.payV2(orderInfo, true);
            Log.i("msp", result.toString());

            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            // Posting to mHandler moves the result back to the thread that created the handler,
            // where toasts and finish can run.
            mHandler.sendMessage(msg);
        };
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(VipActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // On success the member flag in MyApplication is set to "1" before the
                        // page closes; any other status only shows a failure toast and leaves the
                        // page open.
                        MyApplication.setMemberFlag("1");
                        finish();
                    } else {
                        Toast.makeText(VipActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };


    /**
     * 请求会员特权信息
     */
    private void loadPrivilege() {
        NetworkRequestInterface.getInterface().setUrl("/app/resources/getMemberJurisdiction", Bean.class)
                .addData("appCode", MyApplication.getAppCode())
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList beanlist) {
                        // The same list object is stored under both "id" and "text1", so both keys
                        // hold the privilege contents in server order.
                        HashMap<String, ArrayList<String>> beanMap = new HashMap<>();
                        ArrayList<String> id = new ArrayList<>();
                        for (int i = 0; i < beanlist.size(); i++) {
                            Bean bean = (Bean) beanlist.get(i);
                            id.add(bean.getContent());
                        }
                        beanMap.put("id", id);
                        beanMap.put("text1", id);
                        CommonlyAdapter adapter = new CommonlyAdapter(MyApplication.getContext(), beanMap, R.layout.recy_vip);
                        // Two columns, so privileges fill the grid row by row, two per row.
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(MyApplication.getContext(), 2);
                        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
                        recyclerView.setLayoutManager(gridLayoutManager);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        recyclerView.setAdapter(adapter);
                        adapter.setOnItemClickListener(mapItem -> {

                        });
                        // Plans load only after privileges load and only if a token is stored; if
                        // either fails, map stays null and tapping a card shows an error toast.
                        if (AppSharedUtil.contains(VipActivity.this, "token"))
                            loadPlan();
                        else
                            Toast.makeText(VipActivity.this, "请检查登录状态!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onAbnormal(String code, String msg) {

                    }

                    @Override
                    public void onError() {

                    }
                }).requestData();
    }

    //请求VIP信息
    private void loadPlan() {
        // User name and expiry come from values already held in MyApplication, not from this
        // request.
        userName.setText(MyApplication.getUserName());
        vipTime.setText("VIP有效期至: " + MyApplication.getVipExpirationTime());
        NetworkRequestInterface.getInterface().setUrl("/app/member/getAppMemberPlan", Bean.class)
                .addData("appCode", MyApplication.getAppCode())
                .addData("app_sso_token", AppSharedUtil.get(MyApplication.getContext(), "token", "").toString())
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList beanlist) {
                        // Five parallel arrays share index i, so entry i of each describes the
                        // same plan; only prices and ids go into map because chooseTime needs them
                        // later.
                        int size = beanlist.size();
                        map = new HashMap<>();
                        String[] planName = new String[size];
                        String[] op = new String[size];
                        String[] money = new String[size];
                        String[] renew = new String[size];
                        String[] id = new String[size];
                        for (int i = 0; i < size; i++) {
                            Bean bean = (Bean) beanlist.get(i);
                            planName[i] = bean.getPlanName();
                            money[i] = bean.getActualPrice();
                            op[i] = bean.getProposedPrice();
                            renew[i] = bean.getPlanDescription();
                            id[i] = bean.getPlanId();
                        }
                        // Example: plans A, B, C give id = {A, B, C} by plan id, so tapping the
                        // second card later sets planId to B's id.
                        map.put("money", money);
                        map.put("id", id);
                        // refreshData first sets the amount text to "**", then mdefault calls
                        // chooseTime(1), which replaces it with the first price; in the reverse
                        // order the placeholder would remain.
                        refreshData(planName, money, op, renew);
                        mdefault();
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
     * 会员套餐选择
     */

    public void chooseTime(int i) {
        // A null map means loadPlan has not succeeded yet, so there are no prices or ids to
        // select.
        if (null == map) {
            ToastUtil.showToast(this, "请求出错,请稍后重试!");
            return;
        }
        // Card i reads index i-1 of the arrays; the selected card gets the selected background and
        // white text, the other two the plain background, grey text and an orange price. Values
        // other than 1 to 3 change nothing.
        switch (i) {
            case 1:
                Plan1.setBackgroundResource(R.drawable.back_vip_package_sel);//套餐
                Plan2.setBackgroundResource(R.drawable.back_vip_package);
                Plan3.setBackgroundResource(R.drawable.back_vip_package);

                planName1.setTextColor(white);
                planPrice1.setTextColor(white);
                planOp1.setTextColor(white);
                planRenew1.setTextColor(white);

                planName2.setTextColor(grey9Color);
                planPrice2.setTextColor(orangeColor);
                planOp2.setTextColor(grey9Color);
                planRenew2.setTextColor(grey9Color);

                planName3.setTextColor(grey9Color);
                planPrice3.setTextColor(orangeColor);
                planOp3.setTextColor(grey9Color);
                planRenew3.setTextColor(grey9Color);
                // The amount shown next to the pay button and the planId sent in requestPay both
                // come from the same index, so they always match.
                money.setText(map.get("money")[0]);
                planId = map.get("id")[0];
                break;
            case 2:
                Plan1.setBackgroundResource(R.drawable.back_vip_package);
                Plan2.setBackgroundResource(R.drawable.back_vip_package_sel);
                Plan3.setBackgroundResource(R.drawable.back_vip_package);

                planName1.setTextColor(grey9Color);
                planPrice1.setTextColor(orangeColor);
                planOp1.setTextColor(grey9Color);
                planRenew1.setTextColor(grey9Color);

                planName2.setTextColor(white);
                planPrice2.setTextColor(white);
                planOp2.setTextColor(white);
                planRenew2.setTextColor(white);

                planName3.setTextColor(grey9Color);
                planPrice3.setTextColor(orangeColor);
                planOp3.setTextColor(grey9Color);
                planRenew3.setTextColor(grey9Color);
                money.setText(map.get("money")[1]);
                planId = map.get("id")[1];
                break;
            case 3:
                Plan1.setBackgroundResource(R.drawable.back_vip_package);
                Plan2.setBackgroundResource(R.drawable.back_vip_package);
                Plan3.setBackgroundResource(R.drawable.back_vip_package_sel);

                planName1.setTextColor(grey9Color);
                planPrice1.setTextColor(orangeColor);
                planOp1.setTextColor(grey9Color);
                planRenew1.setTextColor(grey9Color);

                planName2.setTextColor(grey9Color);
                planPrice2.setTextColor(orangeColor);
                planOp2.setTextColor(grey9Color);
                planRenew2.setTextColor(grey9Color);

                planName3.setTextColor(white);
                planPrice3.setTextColor(white);
                planOp3.setTextColor(white);
                planRenew3.setTextColor(white);
                money.setText(map.get("money")[2]);
                planId = map.get("id")[2];
                break;
        }
    }

    private void refreshData(String[] planName, String[] money, String[] op, String[] renew) {
        // Returns before touching any view when the plan list is empty, leaving the layout's own
        // text.
        if (planName.length == 0 || money.length == 0 || op.length == 0 || renew.length == 0)
            return;
        // With fewer than three plans the first out-of-range index throws and is caught, so views
        // already set keep the new text and later views keep the old; e.g. with two plans only
        // planName1 and planName2 change.
        try {
            planName1.setText(planName[0]);
            planName2.setText(planName[1]);
            planName3.setText(planName[2]);
            planPrice1.setText("¥" + money[0]);
            planPrice2.setText("¥" + money[1]);
            planPrice3.setText("¥" + money[2]);
            // Placeholder for the amount until a plan is selected.
            this.money.setText("**");
            planOp1.setText("¥" + op[0]);
            planOp2.setText("¥" + op[1]);
            planOp3.setText("¥" + op[2]);
            // setFlags replaces the paint's flag set with only strike-through, so the original
            // price is drawn crossed out beside the actual price.
            planOp1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            planOp2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            planOp3.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            planRenew1.setText(renew[0]);
            planRenew2.setText(renew[1]);
            planRenew3.setText(renew[2]);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    /**
     * 初始化支付类型
     */
    private void mdefault() {
        // Resets the payment mode to Alipay on every plan load, then selects the first plan so
        // planId and the amount are filled before the user taps pay.
        zfb.setBackgroundResource(R.drawable.back_vip_mode_sel);
        wx.setBackgroundResource(0);
        payMode = "aliPay";
        chooseTime(1);
    }
}
