/*
 * Hosts four fragments in one FrameLayout and switches between them from a bottom RadioGroup.
 * initView creates the fragment instances and binds the tabs. setFragment, run from onCreate after
 * super.onCreate, relies on those fields. It adds all four fragments once and then only shows or
 * hides them, so each fragment keeps its views while hidden. The third tab appears only when the
 * pay switch is "1". onAttachFragment refills any fragment field that is still null from fragments
 * the manager attaches.
 */
package com.xj.gobang2.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.xj.gobang2.Basics;
import com.xj.gobang2.MyApplication;
import com.xj.gobang2.R;
import com.xj.gobang2.activity.fragment.MainFragment1;
import com.xj.gobang2.activity.fragment.MainFragment2;
import com.xj.gobang2.activity.fragment.MainFragment3;
import com.xj.gobang2.activity.fragment.MainFragment4;

public class MainActivity extends Basics {


    private FrameLayout frameLayout;
    public RadioGroup radioGroup;
    private RadioButton pager1;
    private RadioButton pager2;
    private RadioButton pager3;

    private RadioButton pager4;
    private MainFragment1 fragment1;
    private MainFragment2 fragment2;
    private MainFragment3 fragment3;
    private MainFragment4 fragment4;
    private FragmentManager fragmentManager;
    /**
     * Replaced on every switch, because a committed transaction cannot be committed again.
     */
    private FragmentTransaction fragmentTransaction;

    /**
     * The selected and normal icon pairs are loaded once in setFragment and swapped onto the tabs
     * in switchFragment.
     */
    private Drawable selectedIcon1;
    private Drawable normalIcon1;
    private Drawable selectedIcon2;
    private Drawable normalIcon2;
    private Drawable selectedIcon3;
    private Drawable normalIcon3;
    private Drawable selectedIcon4;
    private Drawable normalIcon4;

    private String TAG="MainActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFragment();
    }

    @Override
    protected void initView() {
        frameLayout=findViewById(R.id.main_frameLayout);
        radioGroup=findViewById(R.id.radioGroup);

        pager1=findViewById(R.id.pager1);
        pager2=findViewById(R.id.pager2);
        pager3=findViewById(R.id.pager3);
        pager4=findViewById(R.id.pager4);

        fragment1=new MainFragment1();
        fragment2=new MainFragment2();
        fragment3=new MainFragment3();
        fragment4=new MainFragment4();
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void requestData() {

    }

    @Override
    protected void setClick() {

    }

    @Override
    protected boolean topView() {
        return false;
    }

    @Override
    protected void AdjustmentUI() {
        // Any value other than "1" hides the third tab, so index 2 cannot be reached from the
        // group.
        if (MyApplication.getPaySwitch().equals("1")) {
            pager3.setVisibility(View.VISIBLE);
        } else {
            pager3.setVisibility(View.GONE);
        }

    }

    private void setFragment() {
        fragmentManager=getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        selectedIcon1 = this.getResources().getDrawable(R.drawable.icon_main_bot_1_sel);
        selectedIcon2 = this.getResources().getDrawable(R.drawable.icon_main_bot_2_sel);
        selectedIcon3 = this.getResources().getDrawable(R.drawable.icon_main_bot_3_sel);
        selectedIcon4 = this.getResources().getDrawable(R.drawable.icon_main_bot_4_sel);
        normalIcon1 = this.getResources().getDrawable(R.drawable.icon_main_bot_1);
        normalIcon2 = this.getResources().getDrawable(R.drawable.icon_main_bot_2);
        normalIcon3 = this.getResources().getDrawable(R.drawable.icon_main_bot_3);
        normalIcon4 = this.getResources().getDrawable(R.drawable.icon_main_bot_4);


        // All four are added to the same container, and only the first is left visible; later
        // switches never add or remove fragments.
        fragmentTransaction.add(R.id.main_frameLayout, fragment1);
        fragmentTransaction.add(R.id.main_frameLayout, fragment2);
        fragmentTransaction.add(R.id.main_frameLayout, fragment3);
        fragmentTransaction.add(R.id.main_frameLayout, fragment4);
        fragmentTransaction.show(fragment1)
                .hide(fragment2)
                .hide(fragment3)
                .hide(fragment4);
        fragmentTransaction.commit();

        // Maps each tab id to an index from 0 to 3; an unlisted id matches no case and changes
        // nothing.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.pager1:
                    switchFragment(0);
                    break;
                case R.id.pager2:
                    switchFragment(1);
                    break;
                case R.id.pager3:
                    switchFragment(2);
                    break;
                case R.id.pager4:
                    switchFragment(3);
                    break;

            }
        });
    }

    /**
     * Each case gives the chosen tab its selected icon, resets the other three to normal, and
     * shows one fragment while hiding three. For example, index 2 highlights pager3 and shows
     * fragment3. An index outside 0 to 3 begins a transaction that is never committed, so nothing
     * changes.
     */
    public void switchFragment(int index) {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction .TRANSIT_FRAGMENT_FADE);

        switch (index) {
            case 0:
                pager1.setCompoundDrawablesWithIntrinsicBounds(null, selectedIcon1, null, null);
                pager2.setCompoundDrawablesWithIntrinsicBounds(null, normalIcon2, null, null);
                pager3.setCompoundDrawablesWithIntrinsicBounds(null, normalIcon3, null, null);
                pager4.setCompoundDrawablesWithIntrinsicBounds(null, normalIcon4, null, null);


                fragmentTransaction.show(fragment1).hide(fragment2).hide(fragment3).hide(fragment4);
                fragmentTransaction.commit();

                break;
            case 1:
                pager1.setCompoundDrawablesWithIntrinsicBounds(null, normalIcon1, null, null);
                pager2.setCompoundDrawablesWithIntrinsicBounds(null, selectedIcon2, null, null);
                pager3.setCompoundDrawablesWithIntrinsicBounds(null, normalIcon3, null, null);
                pager4.setCompoundDrawablesWithIntrinsicBounds(null, normalIcon4, null, null);


                fragmentTransaction.show(fragment2).hide(fragment1).hide(fragment3).hide(fragment4);
                fragmentTransaction.commit();

                break;

            case 2:
                pager1.setCompoundDrawablesWithIntrinsicBounds(null, normalIcon1, null, null);
                pager2.setCompoundDrawablesWithIntrinsicBounds(null, normalIcon2, null, null);
                pager3.setCompoundDrawablesWithIntrinsicBounds(null, selectedIcon3, null, null);
                pager4.setCompoundDrawablesWithIntrinsicBounds(null, normalIcon4, null, null);


                fragmentTransaction.show(fragment3).hide(fragment2).hide(fragment1).hide(fragment4);
                fragmentTransaction.commit();
                break;
            case 3:
                pager1.setCompoundDrawablesWithIntrinsicBounds(null, normalIcon1, null, null);
                pager2.setCompoundDrawablesWithIntrinsicBounds(null, normalIcon2, null, null);
                pager3.setCompoundDrawablesWithIntrinsicBounds(null, normalIcon3, null, null);
                pager4.setCompoundDrawablesWithIntrinsicBounds(null, selectedIcon4, null, null);

                fragmentTransaction.show(fragment4).hide(fragment2).hide( fragment3).hide(fragment1);
                fragmentTransaction.commit();
                break;
        }
    }

    /**
     * 状态栏透明
     */
    public static void setTranslucentStatus(Activity activity) {
        // On API 21 and above the layout flags let content draw under the status bar, and the
        // status bar is painted transparent. API 19 and 20 fall back to the translucent flag.
        // Older versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            //取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            //设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//19
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

    }
    @Override
    public void changStatusIconCollor(boolean setDark){
        // LIGHT_STATUS_BAR exists only from API 23, so older versions keep their icon color.
        if(Build.VERSION.SDK_INT>=23){
            View decorView = getWindow().getDecorView();
            if(decorView!=null){
                // Reads the current visibility bits and changes only the light-status-bar bit, so
                // the fullscreen and stable layout flags set elsewhere survive. setDark true sets
                // the bit for dark icons, and false clears it.
                int vis = decorView.getSystemUiVisibility();
                if(setDark){
                    vis|=View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }else{
                    vis&=~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(vis);
            }
        }
    }

    /**
     * Empty and without a super call, so the activity writes no saved state into outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // A field that already holds an instance is kept; only an empty field takes the attached
        // fragment of its type.
        if (this.fragment1 == null && fragment instanceof MainFragment1) {
            this.fragment1 = (MainFragment1)fragment;
        }
        if (this.fragment3 == null && fragment instanceof MainFragment3) {
            this.fragment3 = (MainFragment3)fragment;
        }
        if (this.fragment2 == null && fragment instanceof MainFragment2) {
            this.fragment2 = (MainFragment2)fragment;
        }
        if (this.fragment4 == null && fragment instanceof MainFragment4) {
            this.fragment4 = (MainFragment4)fragment;
        }
    }
}
