/*
 * Shows the play tab: onCreateView inflates the fragment_3 layout and wires the view with id paly
 * to start GameActivity, the fragment's only behaviour.
 */
package com.xj.gobang2.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.xj.gobang2.R;
import com.xj.gobang2.activity.GameActivity;

public class MainFragment3 extends Fragment {


    private View v;


    private String TAG="MeFragment";
    private ImageView paly;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_3, container, false);

        v.findViewById(R.id.paly).setOnClickListener(
                (view)-> startActivity(new Intent(getActivity(),GameActivity.class))
        );

        return v;
    }
}
