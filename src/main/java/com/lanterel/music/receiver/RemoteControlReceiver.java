/*
 * Turns media button broadcasts into commands on the running PlayService. It acts only on key-down
 * events, so each press triggers exactly one play/pause, next or previous.
 */
package com.lanterel.music.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.lanterel.music.application.MusicApplication;
import com.lanterel.music.service.PlayService;

/**
 * 耳机线控 / 媒体按键：播放暂停、下一首、上一首。
 */
public class RemoteControlReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // PlayService registers itself in onCreate and clears itself in onDestroy, so null here
        // means nothing is playing and the press is dropped.
        PlayService service = MusicApplication.getPlayService();
        // Key-up events are ignored; otherwise one press would toggle play/pause twice.
        if (event == null || service == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            // A headset hook press toggles playback the same way as the play/pause key.
            case KeyEvent.KEYCODE_HEADSETHOOK:
                service.playPause();
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                service.next();
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                service.prev();
                break;
            default:
                break;
        }
    }
}
