/*
 * Hosts LocalMusicFragment in R.id.local_music and tells it, through a "download_tab" boolean
 * argument, which tab to show. The flag is copied from the launching intent's extras, and the
 * fragment is added only on a fresh start; after recreation the fragment manager restores the
 * earlier one.
 */
package com.lanterel.music.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.lanterel.music.R;
import com.lanterel.music.application.AppConfig;
import com.lanterel.music.fragment.LocalMusicFragment;
import com.lanterel.music.service.OnPlayerEventListener;
import com.lanterel.music.utils.binding.Bind;

import java.util.Random;

public class LocalMusicActivity extends BaseMusicActivity implements OnPlayerEventListener {
    @Bind(R.id.ib_toolbar_left)
    private ImageView ivBack  ;
    @Bind(R.id.ib_toolbar_right)
    private View ivSearch;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private Random random = new Random();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_music);

        //获取Bundle
        boolean isDownloadTab = true;
        Intent intent = getIntent();
        Bundle bun = intent.getExtras();
        if (bun != null) {
            // If extras exist but lack "download_tab", getBoolean returns false. Only an intent
            // with no extras at all keeps the default of true.
            isDownloadTab = bun.getBoolean("download_tab");
        }

        // Built on every onCreate but added only when there is no saved state.
        LocalMusicFragment localMusicFragment = new LocalMusicFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("download_tab", isDownloadTab);
        localMusicFragment.setArguments(bundle);


        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        if (savedInstanceState == null) {
            transaction.add(R.id.local_music, localMusicFragment);
            //提交
            transaction.commit();
        }
    }

    /**
     * Calls loadAD with a chance of one in AD_POPUP_NUM: nextInt picks from 0 to AD_POPUP_NUM
     * minus one, and only 0 triggers it. For example, a value of 4 gives one in four. AD_POPUP_NUM
     * must be positive, or nextInt throws.
     */
    private void initShowAD() {
        int num = random.nextInt(AppConfig.AD_POPUP_NUM);
        if (num == 0) {
            loadAD();
        }

    }
}
