/*
 * Shows the MV list: a screen with a left title whose container R.id.master is filled with a
 * single YinYueMVFragment, created when the activity object is constructed.
 */
package com.lanterel.music.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lanterel.music.R;
import com.lanterel.music.fragment.YinYueMVFragment;

public class MvListActivity extends BaseActivity {
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private YinYueMVFragment yinyueFragment;

    public MvListActivity() {
        yinyueFragment = new YinYueMVFragment();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mv_list);
        setLeftTitle(getString(R.string.title_mv));
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes whatever already sits in the container, so this fragment is shown alone.
        fragmentTransaction.replace(R.id.master, yinyueFragment);
        fragmentTransaction.commit();
    }
}
