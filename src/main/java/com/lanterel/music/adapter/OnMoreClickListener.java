/*
 * Callback receiving the list position of a row whose more button was tapped.
 */
package com.lanterel.music.adapter;

public interface OnMoreClickListener {
    void onMoreClick(int position);
}
