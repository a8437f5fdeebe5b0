/*
 * Runs the launch screen: it shows a terms dialog on first launch, then checks the phone-state
 * permission, reports the app open to the server, loads the signed-in user's info, fetches the
 * control switches, and ends on a splash ad or MainActivity. The steps are chained through
 * callbacks. agree() leads to openPhone(), whose report success calls getloginInf(), which always
 * goes on to getControlInfo(). Shared-preference keys "open", "jurisdiction" and "token" decide
 * which steps run, and results are kept in MyApplication's static state. An abnormal reply or
 * error from the open report jumps straight to toMain(), skipping the later requests.
 */
package com.xj.gobang2.activity;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.umeng.commonsdk.UMConfigure;
import com.xj.gobang2.Basics;
import com.xj.gobang2.Csj;
import com.xj.gobang2.MyApplication;
import com.xj.gobang2.R;
import com.xj.gobang2.tools.AppSharedUtil;
import com.xj.gobang2.tools.DeviceIdUtil;
import com.xj.gobang2.tools.ToastUtil;
import com.xj.gobang2.tools.net.Bean;
import com.xj.gobang2.tools.net.NetworkRequestInterface;

import java.util.ArrayList;
import java.util.List;

public class OpenActivity extends Basics {
    private String      TAG = "OpenActivity";
    private TextView    edition, textView;
    private LinearLayout mSplashHalfSizeLayout;
    private FrameLayout  mSplashSplashContainer;

    @Override
    protected boolean topView() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature is only accepted before the window has content, so the title bar
        // and full-screen flags are set ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        //第一次进入app弹框
        if (!hasEnteredApp()) {
            startDialog();
        } else {
            agree();
        }
    }
    @Override
    protected int initLayout() {
        return R.layout.activity_open;
    }

    @Override
    protected void initView() {
        // The version label reads "V." plus the version name, for example "V.1.0" when
        // getVersionName() returns "1.0".
        edition = findViewById(R.id.edition);
        textView = findViewById(R.id.textView);
        edition.setText("V." + MyApplication.getVersionName());
        textView.setText(MyApplication.getAppName());
        // These two views are kept because getControlInfo passes them to Csj().open when the
        // splash ad is shown.
        mSplashHalfSizeLayout = findViewById(R.id.splash_half_size_layout);
        mSplashSplashContainer = findViewById(R.id.splash_container_half_size);
    }

    @Override
    protected void setClick() {

    }

    @Override
    protected void AdjustmentUI() {

    }

    @Override
    protected void requestData() {

    }

    /**
     * True when the "open" key is stored, meaning the user has already agreed. onCreate shows the
     * dialog when it returns false.
     */
    private boolean hasEnteredApp() {
        return AppSharedUtil.contains(MyApplication.getContext(), "open");
    }

    private void startDialog() {
        // show() comes before setting the content view, because a dialog installs its own layout
        // when first shown, which would replace a layout set earlier.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        // Back and outside taps cannot dismiss the dialog, so the user must answer with the agree
        // or cancel button.
        dialog.setCancelable(false);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.open_dialog);
            window.setGravity(Gravity.CENTER);
            TextView textContent = window.findViewById(R.id.tv_content);
            TextView textCancel = window.findViewById(R.id.tv_cancel);
            TextView textAgree = window.findViewById(R.id.tv_agree);


            String TEXT = "亲，感谢您对" + MyApplication.getAppName() + "一直以来的信任 \n" +
                    "您在使用我们产品或服务前，请认真阅读并充分理解相关用户条款、" +
                    "平台规则及隐私政策。\n" +
                    "当您点击同意相关条款，并开始使用产品或服务，即表示您已经理" +
                    "解并同意该条款，该条款将构成对您具有法律约束力的文件。\n" +
                    "用户隐私政策主要包含以下内容：\n" +
                    "1.个人信息（包括设备MAC地址、唯一设备识别码、IP地址等）的收集使用规则" +
                    "及设备权限的调用情况。 \n" +
                    "2.您确认当前页面并不会直接开启相关权限，我们会就具体" +
                    "权限开启另行征得您的同意。 \n" +
                    "  《用户协议》\n" +
                    "  《隐私政策》";

            SpannableStringBuilder style = new SpannableStringBuilder();
            style.append(TEXT);

            // The text contains "《" exactly twice, so indexOf finds the user agreement title and
            // lastIndexOf finds the privacy policy title.
            int first = TEXT.indexOf("《");
            // Each span covers 6 characters: the title in book-title marks, such as 《用户协议》, is 《
            // plus 4 characters plus 》, which is 6.
            style.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    /**
                     *  点击的点击事件
                     */
                    Intent intent = new Intent(MyApplication.getContext(), OtherActivity.class);
                    // The "title" extra tells OtherActivity which document to show; the privacy
                    // span sends "隐私条款".
                    intent.putExtra("title", "用户协议");
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    /**
                     * 设置文字颜色
                     */
                    ds.setColor(getResources().getColor(R.color.blue));
                    /**
                     * 不显示下划线
                     */
                    ds.setUnderlineText(false);
                }

            }, first, first + 6, 0);

            /**
             * 第二个关键字 的起始坐标
             */
            int second = TEXT.lastIndexOf("《");

            style.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(MyApplication.getContext(), OtherActivity.class);
                    intent.putExtra("title", "隐私条款");
                    startActivity(intent);

                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.blue));
                    /**
                     * 不显示下划线
                     */
                    ds.setUnderlineText(false);
                }

            }, second, second + 6, 0);

            /**
             * 设置点击事件
             */
            textContent.setMovementMethod(LinkMovementMethod.getInstance());

            /**
             * 设置文本的富文本
             */
            textContent.setText(style, TextView.BufferType.SPANNABLE);


            // Cancel does not close the first dialog; it opens a second one where "同意并继续" does the
            // same as the agree button and "不同意" ends the process with System.exit(0).
            textCancel.setOnClickListener(v -> new AlertDialog.Builder(OpenActivity.this)
                    .setMessage("不同意将无法使用我们的产品和服务，并会退出APP！")
                    .setPositiveButton("同意并继续", (dialogInterface, i) -> {
                        dialog.cancel();
                        agree();
                        // agree() starts the chain before "open" is stored. getControlInfo later
                        // checks "open" before it shows the splash ad.
                        saveFirstEnterApp();
                    }).setNegativeButton("不同意", (dialogInterface, i) -> System.exit(0)).create().show());

            textAgree.setOnClickListener(view -> {
                dialog.cancel();
                agree();
                saveFirstEnterApp();
            });
        }
    }

    /**
     * 记录已进入过 app
     */
    private void saveFirstEnterApp() {
        // Only the presence of the "open" key is checked, so the stored value "1" itself is never
        // read.
        AppSharedUtil.put(MyApplication.getContext(), "open", "1");
    }

    private void requestPhonePermission() {
        Log.i(TAG, "requestPhonePermission: 开始申请权限");
        // The list gathers only permissions not yet granted, so requestPermissions asks just for
        // what is missing.
        List<String> mPermissionList = new ArrayList<>();
        String[] permissions = new String[]{
                Manifest.permission.READ_PHONE_STATE,
        };

        mPermissionList.clear();//清空权限列表

        //判断多个权限是否开启
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(MyApplication.getContext(), permissions[i]) != PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);//添加未授予的权限到列表
            }
        }
        //申请权限
        if (mPermissionList.isEmpty()) {//未授予的权限为空，表示都授予了。
            // With READ_PHONE_STATE already granted, no system dialog appears and the flow goes
            // straight to the open report.
            openPhone();
        } else {
            //请求没有授予的权限
            String[] permissionsArray = mPermissionList.toArray(new String[mPermissionList.size()]);//将list转换为String[]
            // The request code 2 is not checked in onRequestPermissionsResult, which handles every
            // result the same way.
            ActivityCompat.requestPermissions(OpenActivity.this, permissionsArray, 2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult: " + requestCode);
        // "jurisdiction" is stored whatever grantResults contains, so later launches skip the
        // request. openPhone then runs whether or not the permission was granted.
        AppSharedUtil.put(MyApplication.getContext(), "jurisdiction", "1");
        openPhone();
    }

    private void agree() {
        // The permission request is asynchronous, so the UMConfigure and Csj setup below runs
        // without waiting for the user's answer.
        if (!AppSharedUtil.contains(MyApplication.getContext(), "jurisdiction")) {
            requestPhonePermission();
        } else {
            openPhone();
        }

        // 初始化友盟统计
        UMConfigure.init(MyApplication.getContext(), "YOUR_UMENG_APP_KEY", MyApplication.getChannel(), UMConfigure.DEVICE_TYPE_PHONE, "");
        UMConfigure.setLogEnabled(false);
        Csj.init(this);

    }

    private void openPhone() {
        // The device code is read here, after the permission step, and sent with the open report
        // below.
        MyApplication.deviceUniqueCode = DeviceIdUtil.getDeviceId(MyApplication.getContext());

        // The channel is filled in only when it is empty, so a value that is already set is kept.
        if (MyApplication.getChannel().length() == 0)
            MyApplication.setChannel();  //设置渠道标识

        //开屏上报
        NetworkRequestInterface.getInterface()
                .setUrl("/app/resources/appOpenScreenDataReport", Bean.class)
                .addData("appCode", MyApplication.getAppCode())               //app唯一标识
                .addData("appVersionCode", MyApplication.getVersionCode())    //版本号
                .addData("channelAbbreviation", MyApplication.getChannel())   //渠道标识
                .addData("deviceUniqueCode", MyApplication.getDeviceUniqueCode())   //设备唯一码
                .addData("advertisingAbbreviation", MyApplication.getAdvertisingAbbreviation())   //广告商标识
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList returnBean) {
                        Log.i(TAG, "开屏上报 :   成功      \n" +
                                "渠道：" + MyApplication.getChannel() +
                                "   \n版本号：" + MyApplication.getVersionCode() +
                                "   \napp标识：" + MyApplication.getAppCode() +
                                "   \n广告商：" + MyApplication.getAdvertisingAbbreviation() +
                                "   \n设备唯一码：" + MyApplication.getDeviceUniqueCode()

                        );
                        // Only a successful open report continues to the user and control
                        // requests; the other two outcomes go to MainActivity.
                        getloginInf();
                    }

                    @Override
                    public void onAbnormal(String code, String msg) {
                        ToastUtil.showToast(OpenActivity.this, msg);
                        toMain();
                    }

                    @Override
                    public void onError() {
                        ToastUtil.showToast(OpenActivity.this, "加载失败");
                        toMain();
                    }
                }).requestData();

    }

    private void getloginInf() {

        // Without a stored "token" the user-info request is skipped and control info is fetched at
        // once.
        if (AppSharedUtil.contains(this, "token")) {

            NetworkRequestInterface.getInterface()
                    .setUrl("/app/member/getMemberInfo",Bean.class)
                    .addData("app_sso_token",AppSharedUtil.get(this, "token","").toString())
                    .getState(new NetworkRequestInterface.State() {
                        @Override
                        public void onSuccess(ArrayList returnBean) {
                            // The first element of the returned list is cast to Bean and holds the
                            // member fields copied into MyApplication.
                            Bean userInf = (Bean) returnBean.get(0);
                            MyApplication.setUserName(userInf.getUserName());
                            MyApplication.setMemberFlag(userInf.getMemberFlag());
                            MyApplication.setVipExpirationTime(userInf.getVipExpirationTime());
                            MyApplication.setPhonenumber(userInf.getPhonenumber());
                            Log.i(TAG, "获取用户信息  : " + userInf.getUserInf());
                            getControlInfo();//获取控制信息
                        }

                        @Override
                        public void onAbnormal(String code, String msg) {
                            // Success, an abnormal reply and an error all continue to
                            // getControlInfo, so a failed user lookup never blocks the launch.
                            getControlInfo();
                            Log.e(TAG, "code:" + code + "   msg:" + msg);
                        }

                        @Override
                        public void onError() {
                            getControlInfo();//获取控制信息
                        }
                    }).requestData();
        } else {
            getControlInfo();//获取控制信息
        }
    }

    private void getControlInfo() {  //获取支付控制信息
        Log.i(TAG, "getControlInfo: 获取控制信息");
        NetworkRequestInterface.getInterface()
                .setUrl("/app/resources/getAppControlInfo", Bean.class)
                .addData("appCode", MyApplication.getAppCode())               //app唯一标识
                .addData("appVersionCode", MyApplication.getVersionCode())    //版本号
                .addData("channelAbbreviation", MyApplication.getChannel())   //渠道标识
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList returnBean) {
                        Bean bean = (Bean) returnBean.get(0);
                        // Both switches are stored before the advertising switch is compared,
                        // because the check below reads it back from MyApplication.
                        MyApplication.setPaySwitch(bean.getPaySwitch());   //支付开关

                        MyApplication.setAdvertisingSwitch(bean.getAdvertisingSwitch());   //广告开关

                        // The splash ad shows only when the advertising switch equals "1" and the
                        // "open" key exists; any other value, for example "0", opens MainActivity
                        // directly.
                        if (MyApplication.getAdvertisingSwitch().equals("1")
                                && AppSharedUtil.contains(MyApplication.getContext(), "open")) {     //开屏广告

                            // In this branch toMain is not called from here; the Csj instance gets
                            // this activity and the two splash views and takes over from this
                            // point.
                            new Csj().open(OpenActivity.this, mSplashHalfSizeLayout, mSplashSplashContainer);
                        } else {
                            toMain();//返回主页
                        }
                    }

                    @Override
                    public void onAbnormal(String code, String msg) {
                        // Any failure to fetch control info still leads to MainActivity, so the
                        // launch never stops on this screen.
                        toMain();//返回主页
                        Log.e(TAG, "code:" + code + "   msg:" + msg);  //错误信息
                    }

                    @Override
                    public void onError() {
                        toMain();
                        ToastUtil.showToast(OpenActivity.this, "获取数据失败,请稍后重试!");
                    }
                })
                .requestData();
    }

    private void toMain() {
        //返回主页
        startActivity(new Intent(OpenActivity.this, MainActivity.class));
        // finish() removes the launch screen from the back stack, so Back from MainActivity does
        // not return to it.
        finish();
    }


}
