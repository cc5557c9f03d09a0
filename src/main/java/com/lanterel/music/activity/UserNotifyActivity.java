/*
 * Shows the message passed in the intent's msg extra as HTML-formatted text in a single TextView.
 */
package com.lanterel.music.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.widget.TextView;

import com.lanterel.music.R;

/**
 *  用户通知的显示
 */

public class UserNotifyActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_notify);

        //获取要显示的信息
        String msg=getIntent().getStringExtra("msg");
        TextView tv_text=(TextView)findViewById(R.id.tv_text);
        // Html.fromHtml renders tags in the message as styled text instead of showing them
        // literally.
        tv_text.setText(Html.fromHtml(msg));
    }
}
