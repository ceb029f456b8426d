/*
 * Shows the reward screen's layout, with view injection as its only setup.
 */
package com.pelvano.expertfavor.activity;

import android.os.Bundle;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.pelvano.expertfavor.R;

@ContentView(R.layout.activity_reward)
public class RewardActivity extends BasicActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
    }


}
