/*
 * Shows a fixed about and disclaimer text, written as HTML, in the text view of the activity_about
 * layout.
 */
package com.lanterel.music.activity;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.lanterel.music.R;
import com.lanterel.music.application.AppConfig;

import java.util.Random;

public class AboutActivity extends BaseActivity {
    /**
     * Html.fromHtml turns the br tags into line breaks and the font tags into red text.
     */
    private String info="华语音乐，为海外华人留学工作者、台湾、香港、马来西亚、新加坡等海外侨胞提供音乐歌曲，全部免费下载和收听。<br/><br/><br/><br/><font color='red'>免责声明：</font><br/>应用内所有音乐和MV数据资源，均采集于互联网，华语音乐供用户娱乐使用，均可免费收听和下载，下载的音乐为加密文件，只能通过本应用读取和播放，防止原文件传播牵扯版权问题。<font color='red'>如出现互联网侵权问题，开发者不承担法律责任。</font>";
    private Random random = new Random();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView tv_aboat= (TextView) findViewById(R.id.tv_aboat);
        tv_aboat.setText(Html.fromHtml(info));
    }

    private void initShowAD() {
        // nextInt returns 0 to AD_POPUP_NUM - 1, so an ad loads on about one call in that many.
        // With 4, only 0 of 0 to 3 loads.
        int num = random.nextInt(AppConfig.AD_POPUP_NUM);
        if (num == 0) {
            loadAD();
        }
    }
}
