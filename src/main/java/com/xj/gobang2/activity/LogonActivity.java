/*
 * Runs one screen for two phone-number flows, picked by the "key" string extra: "zc" means
 * registration, and any other value means password reset. initView reads key and binds the views.
 * AdjustmentUI and setClick rely on those fields and both branch on the same key, so the activity
 * must be started with that extra. In reset mode the code row is shown, while the password_layout
 * block and the agreement row are hidden; registration does the reverse. Asking for a verification
 * code starts a 60-second countdown held in timer, and onDestroy cancels it.
 */
package com.xj.gobang2.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xj.gobang2.Basics;
import com.xj.gobang2.MyApplication;
import com.xj.gobang2.R;
import com.xj.gobang2.tools.MaskUtil;
import com.xj.gobang2.tools.ToastUtil;
import com.xj.gobang2.tools.net.Bean;
import com.xj.gobang2.tools.net.NetworkRequestInterface;

import java.util.ArrayList;

public class LogonActivity extends Basics {

    private EditText phone;
    private EditText password;
    private EditText password2;
    private EditText code;
    private Button button;
    private ImageView see;
    private ImageView see2;
    private CheckBox agr;
    private TextView yhxy;
    private TextView ysty;
    /**
     * Mode selector taken from the intent; stays null when the extra is absent.
     */
    private String key;
    private LinearLayout agreement;
    private LinearLayout passwordLayout ;
    private LinearLayout codeLayout;
    private ProgressDialog progressDialog;
    /**
     * True means password is shown as plain text; each tap of see flips it.
     */
    private boolean isHide;//默认隐藏密码
    private boolean isHide2;//默认隐藏密码
    TextView codeBut;
    /**
     * Created only after a code is sent successfully, so it stays null until then.
     */
    private CountDownTimer timer;

    private String TAG="LogonActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        if (getIntent().hasExtra("key")) {
            key = getIntent().getStringExtra("key");
        }
        phone=findViewById(R.id.phone);
        password=findViewById(R.id.password);
        password2=findViewById(R.id.password2);

        code=findViewById(R.id.code);
        see=findViewById(R.id.see);
        see2=findViewById(R.id.see2);
        codeBut=findViewById(R.id.codeBut);
        button=findViewById(R.id.button);

        agreement = findViewById(R.id.agreement);
        agr=findViewById(R.id.agr_checkBox);
        yhxy=findViewById(R.id.yhxy);
        ysty=findViewById(R.id.ysty);

        passwordLayout=findViewById(R.id.password_layout);
        codeLayout=findViewById(R.id.code_layout);

    }

    @Override
    public void AdjustmentUI() {
        imgLeft.setImageResource(R.drawable.icon_arrow_left);
        // Register mode hides the code row; the else branch hides password_layout and the
        // agreement row, which toReset later checks through agreement's visibility.
        if (key.equals("zc")) {
            codeLayout.setVisibility(View.GONE);
            button.setText("立即注册");
            titleView.setText("注册");

        } else {
            passwordLayout.setVisibility(View.GONE);
            button.setText("确定重置");
            titleView.setText("忘记密码");
            agreement.setVisibility(View.GONE);
        }

    }


    @Override
    public void setClick() {
        imgLeft.setOnClickListener(view -> {
            finish();
        });
        yhxy.setOnClickListener(view -> {
            startActivity(new Intent(LogonActivity.this,OtherActivity.class).putExtra("title","用户协议"));
        });
        ysty.setOnClickListener(view -> {
            startActivity(new Intent(LogonActivity.this,OtherActivity.class).putExtra("title","隐私条款"));
        });

        // From the hidden state a tap sets isHide to true, shows the display icon and swaps in
        // HideReturnsTransformationMethod so the text appears; the next tap reverses all three.
        see.setOnClickListener(view -> {
            if (!isHide) {
                isHide = true;
                see.setImageResource(R.drawable.icon_login_display);
                password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                isHide = false;
                see.setImageResource(R.drawable.icon_login_hide);
                password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // Puts the cursor back at the end of the text after the transformation method changes.
            password.setSelection(password.length());
        });
        // Same toggle as above, for the second password field and its own flag.
        see2.setOnClickListener(view -> {
            if (!isHide2) {
                isHide2 = true;
                see2.setImageResource(R.drawable.icon_login_display);
                password2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                isHide2 = false;
                see2.setImageResource(R.drawable.icon_login_hide);
                password2.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            password2.setSelection(password2.length());
        });

        // Dispatches on the same key that AdjustmentUI used, so the button always matches the
        // fields on screen.
        button.setOnClickListener(view -> {
            if (key.equals("zc")) {
               toRegister();
            }else{
               toReset();
            }
        });


        codeBut.setOnClickListener(v -> {
            String phoneStr = phone.getText().toString();
            // Only the length is checked, so a 10-character entry is rejected but any 11
            // characters pass.
            if (phoneStr.length() != 11) {
                ToastUtil.showToast(this, "请正确填写手机号");
                return;
            }
            NetworkRequestInterface.getInterface().setUrl("/app/resources/sendAuthCode", Bean.class)
                    .addData("appCode", MyApplication.getAppCode())
                    .addData("phonenumber", phoneStr)
                    .getState(new NetworkRequestInterface.State() {
                        @Override
                        public void onSuccess(ArrayList list) {
                            ToastUtil.showToast(LogonActivity.this, "发送成功");
                            // Disabled before the timer starts so a second request cannot be sent
                            // during the countdown.
                            codeBut.setEnabled(false);
                            // Runs 60000 ms with a tick every 1000 ms; onTick shows whole seconds
                            // left by integer division, e.g. 59400 ms becomes "59".
                            timer = new CountDownTimer(60000, 1000) {
                                @Override
                                public void onTick(long milliSecond) {
                                    codeBut.setText("" + (milliSecond / 1000));
                                }

                                @Override
                                public void onFinish() {
                                    // Re-enables the button and restores its label once the
                                    // countdown ends.
                                    codeBut.setEnabled(true);
                                    codeBut.setText("获取验证码");
                                }
                            }.start();//这个是已经倒计时了，所以要重写onTick和onFinish,倒计时结束后会调用onFinish()方法

                        }

                        @Override
                        public void onAbnormal(String cd, String msg) {
                            ToastUtil.showToast(LogonActivity.this, msg);
                        }

                        @Override
                        public void onError() {
                            ToastUtil.showToast(LogonActivity.this, "发送失败");
                        }
                    }).requestData();

        });

    }
    /**
     * Each check shows a toast and returns at the first failure, in this order: phone length,
     * empty password, mismatched confirmation, unticked agreement. The dialog and request only
     * happen if all pass.
     */
    private void toRegister(){
        String phoneStr = phone.getText().toString();
        String passwordStr = password.getText().toString();
        String password2Str = password2.getText().toString();

        if (phoneStr.length() != 11) {
            Toast.makeText(this, "请正确填写手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (passwordStr.length() == 0) {
            Toast.makeText(this, "请填写密码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!passwordStr.equals(password2Str)) {
            Toast.makeText(this, "再次输入密码不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!agr.isChecked()) {
            Toast.makeText(this, "请勾选 同意用户协议和隐私条约", Toast.LENGTH_SHORT).show();
            return;
        }

        // Kept in a field so every one of the three callbacks can dismiss it.
        progressDialog = MaskUtil.showProgressDialog("注册中", LogonActivity.this);

        // Fills the channel before the request reads it through getChannel, so an empty value is
        // not sent on first use.
        if (MyApplication.getChannel().length() == 0) {
            MyApplication.setChannel();//保存渠道信息
        }
        NetworkRequestInterface.getInterface().setUrl("/app/sso/registered", Bean.class)
                .addData("appCode", MyApplication.getAppCode())
                .addData("phonenumber", phoneStr)
                .addData("password", passwordStr)
                .addData("repassword", password2Str)
                .addData("channelAbbreviation", MyApplication.getChannel())
                .addData("deviceUniqueCode", MyApplication.getDeviceUniqueCode())
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList list) {
                        // Registration closes this screen on success, unlike the reset flow.
                        progressDialog.dismiss();
                        ToastUtil.showToast(LogonActivity.this, "注册成功");
                        finish();
                    }

                    @Override
                    public void onAbnormal(String code, String msg) {
                        progressDialog.dismiss();
                        ToastUtil.showToast(LogonActivity.this, "注册失败:  "+msg);
                        Log.e(TAG,"code:"+code+"   msg:"+msg);
                    }

                    @Override
                    public void onError() {
                        progressDialog.dismiss();
                        ToastUtil.showToast(LogonActivity.this, "登录失败");
                    }
                }).requestData();
    }
    /**
     * Sends phone, password and code to forgetPassword. The same early-return checks apply (the
     * agreement only where it is shown), and no request or dialog happens if one fails.
     */
    private void toReset(){
        String phoneStr = phone.getText().toString();
        String passwordStr = password.getText().toString();
        String codeStr = code.getText().toString();

        if (phoneStr.length() != 11) {
            Toast.makeText(this, "请正确填写手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (passwordStr.length() == 0) {
            Toast.makeText(this, "请填写密码", Toast.LENGTH_SHORT).show();
            return;
        }
        // Reads the length straight from the code field; codeStr, read above, holds the same text
        // and is what gets sent.
        if (code.length() == 0) {
            Toast.makeText(this, "验证码不得为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // In reset mode AdjustmentUI sets agreement to GONE, so this check passes without looking
        // at the checkbox.
        if (agreement.getVisibility() == View.VISIBLE && !agr.isChecked()) {
            Toast.makeText(this, "请勾选 同意用户协议和隐私条约", Toast.LENGTH_SHORT).show();
            return;
        }

        progressDialog = MaskUtil.showProgressDialog("修改中", LogonActivity.this);
        NetworkRequestInterface.getInterface().setUrl("/app/member/forgetPassword", Bean.class)
                .addData("appCode", MyApplication.getAppCode())
                .addData("phonenumber", phoneStr)
                .addData("password", passwordStr)
                .addData("code", codeStr)
                .getState(new NetworkRequestInterface.State() {
                    @Override
                    public void onSuccess(ArrayList list) {
                        // The screen stays open after a successful reset; only the dialog is
                        // dismissed.
                        progressDialog.dismiss();
                        ToastUtil.showToast(LogonActivity.this, "修改成功");
                    }

                    @Override
                    public void onAbnormal(String code, String msg) {
                        progressDialog.dismiss();
                        Log.e(TAG,"code:"+code+"   msg:"+msg);
                        ToastUtil.showToast(LogonActivity.this, "修改失败"+msg);
                    }

                    @Override
                    public void onError() {
                        progressDialog.dismiss();
                        ToastUtil.showToast(LogonActivity.this, "修改失败");
                    }
                }).requestData();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so they no longer update codeBut after the activity is destroyed;
        // null means no code was ever sent.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_logon;
    }

    @Override
    public void requestData() {

    }

    @Override
    protected boolean topView() {
        return true;
    }
}
