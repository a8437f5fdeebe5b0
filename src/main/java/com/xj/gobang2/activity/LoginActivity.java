/*
 * Signs the user in with phone number and password and then loads the member's profile. toLogin
 * checks the input locally, sends the login request and, on success, stores the returned token
 * under "token" in AppSharedUtil before calling getInf; getInf fetches member info with that
 * token, copies name, member flag, VIP expiry and phone into MyApplication and closes the screen.
 * Other links open LogonActivity with key "zc" or "mm", or OtherActivity with a document title. A
 * progress dialog covers each request and is dismissed in every callback.
 */
package com.xj.gobang2.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.xj.gobang2.Basics;
import com.xj.gobang2.MyApplication;
import com.xj.gobang2.R;
import com.xj.gobang2.tools.AppSharedUtil;
import com.xj.gobang2.tools.MaskUtil;
import com.xj.gobang2.tools.ToastUtil;
import com.xj.gobang2.tools.net.Bean;
import com.xj.gobang2.tools.net.NetworkRequestInterface;

import java.util.ArrayList;

public class LoginActivity extends Basics {

    private Button login;
    private TextView yhxy;
    private TextView ysty;
    private TextView title;
    private ImageView see;
    private EditText phone;
    private EditText password;
    /**
     * Holds the dialog of the request in flight; getInf replaces it with a new one.
     */
    private ProgressDialog progressDialog;
    private TextView zc;
    private TextView wjmm;
    private CheckBox checkBox; //协议框
    /**
     * True while the password is shown as plain text; it starts false, matching the masked field.
     */
    private boolean isHide = false;
    private boolean isHide2 = false;
    private String TAG = "LoginActivity";
    private int state = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_login;
    }

    @Override
    protected boolean topView() {
        return true;
    }


    @Override
    public void initView() {
        login = findViewById(R.id.login_button);
        yhxy = findViewById(R.id.yhxy);
        ysty = findViewById(R.id.ysty);
        see = findViewById(R.id.see);
        phone = findViewById(R.id.login_phone);
        password = findViewById(R.id.login_password);
        zc = findViewById(R.id.zc);
        wjmm = findViewById(R.id.wjmm);
        checkBox = findViewById(R.id.agr_checkBox);
    }

    @Override
    public void AdjustmentUI() {
        titleView.setText("登录");
        imgLeft.setBackgroundResource(R.drawable.icon_arrow_left);

    }

    @Override
    public void setClick() {

        zc.setOnClickListener(v -> {
            startActivity(new Intent(this, LogonActivity.class).putExtra("key", "zc"));
        });

        wjmm.setOnClickListener(v -> {
            startActivity(new Intent(this, LogonActivity.class).putExtra("key", "mm"));
        });

        imgLeft.setOnClickListener(v -> {
            finish();
        });

        // 闭眼或睁眼
        see.setOnClickListener(v -> {
            // On the first tap false becomes true, the display icon is set and the text is shown
            // unmasked; the next tap masks it again.
            if (!isHide) {
                isHide = true;
                see.setImageResource(R.drawable.icon_login_display);
                password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else { //闭眼
                isHide = false;
                see.setImageResource(R.drawable.icon_login_hide);
                password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // Changing the transformation method can move the cursor, so it is put back at the end
            // of the text.
            password.setSelection(password.length());
        });
        yhxy.setOnClickListener(view -> {
            startActivity(new Intent(this, OtherActivity.class).putExtra("title", "用户协议"));
        });

        ysty.setOnClickListener(view -> {
            startActivity(new Intent(this, OtherActivity.class).putExtra("title", "隐私条款"));
        });
        // 登录
        login.setOnClickListener(v -> {
            toLogin();
        });
    }


    private void toLogin() {
        String phoneText = phone.getText().toString();
        String passwordText = password.getText().toString();

        // Checks run in order and the first failure only shows a toast, with no request sent. Only
        // the length is tested, so any 11 characters pass while a 10-character entry is rejected.
        if (phoneText.length() != 11) {
            Toast.makeText(this, "请正确填写手机号", Toast.LENGTH_SHORT).show();
        } else if (passwordText.length() == 0) {
            Toast.makeText(this, "请填写密码", Toast.LENGTH_SHORT).show();
        } else if (!checkBox.isChecked()) {
            Toast.makeText(this, "请勾选 同意用户协议和隐私条约", Toast.LENGTH_SHORT).show();
        } else {
            // The dialog is shown before the request and every callback dismisses it, so a failed
            // login also frees the screen.
            progressDialog = MaskUtil.showProgressDialog("登录中", this);
            //发送请求
            NetworkRequestInterface.getInterface()
                    .setUrl("/app/sso/login", Bean.class)
                    .addData("appCode", MyApplication.getAppCode())
                    .addData("phonenumber", phoneText)
                    .addData("password", passwordText)
                    .getState(new NetworkRequestInterface.State() {
                        @Override
                        public void onSuccess(ArrayList list) {
                            // The login dialog is dismissed before getInf opens its own dialog
                            // into the same field; otherwise its reference would be overwritten
                            // and it would stay on screen.
                            progressDialog.dismiss();
                            // Only the first Bean is read; it carries the token.
                            Bean bean = (Bean) list.get(0);
                            Log.i(TAG, "登录成功");
                            // The token is saved before the profile request, so the list screen
                            // treats the user as logged in even if getInf then fails.
                            AppSharedUtil.put(LoginActivity.this, "token", bean.getApp_sso_token());
                            getInf(bean.getApp_sso_token());
                        }

                        @Override
                        public void onAbnormal(String code, String msg) {
                            ToastUtil.showToast(LoginActivity.this, "登录失败 :" + msg);
                            Log.e(TAG, "code:" + code + "   msg:" + msg);
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onError() {
                            ToastUtil.showToast(LoginActivity.this, "登录失败");
                            progressDialog.dismiss();
                        }
                    }).requestData();
        }
    }

    private void getInf(String token) {
        progressDialog = MaskUtil.showProgressDialog("获取用户信息", this);
        //发送请求
        NetworkRequestInterface.getInterface()
                .setUrl("/app/member/getMemberInfo", Bean.class)
                .addData("app_sso_token", token)
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList list) {
                        // All three outcomes dismiss the dialog and finish, so the login screen
                        // closes whether or not the profile loaded; on failure MyApplication keeps
                        // its previous values.
                        Bean bean = (Bean) list.get(0);
                        progressDialog.dismiss();
                        MyApplication.setUserName(bean.getUserName());
                        MyApplication.setMemberFlag(bean.getMemberFlag());
                        MyApplication.setVipExpirationTime(bean.getVipExpirationTime());
                        MyApplication.setPhonenumber(bean.getPhonenumber());
                        Log.i(TAG, "获取用户信息  : " + bean.getUserInf());
                        finish();
                    }

                    @Override
                    public void onAbnormal(String code, String msg) {
                        Log.e(TAG, "code:" + code + "   msg:" + msg);
                        progressDialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onError() {
                        progressDialog.dismiss();
                        finish();
                    }
                }).requestData();
    }

    @Override
    public void requestData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The MobclickAgent analytics calls are paired in onResume and onPause so each visit to
        // this screen is opened and closed.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
