/*
 * Adapts MusicBySl items to a ListView, each row showing the title, the author and a more button.
 * Items collect in an internal list: addAll appends and refreshes, addPage does the same and
 * advances pageNo, and clear empties the list and sets pageNo back to 1 without refreshing. Rows
 * are inflated once and reused through a holder kept in the view tag. A tap on a row's more button
 * passes that row's position to the OnMoreClickListener, if one is set.
 */
package com.lanterel.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanterel.music.R;
import com.lanterel.music.model.MusicBySl;

import java.util.ArrayList;
import java.util.List;

public class MusicListBySLAdapter extends BaseAdapter {
    private List<MusicBySl> musicBySls = new ArrayList<>();
    private Context context;
    private int pageNo = 1;
    private OnMoreClickListener mListener;

    public MusicListBySLAdapter(Context context) {
        this.context = context;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        mListener = listener;
    }

    public List<MusicBySl> getMusicBySls() {
        // Returns the live list, so edits made through it skip notifyDataSetChanged.
        return musicBySls;
    }

    public void addAll(List<MusicBySl> musics) {
        musicBySls.addAll(musics);
        notifyDataSetChanged();
    }

    public void clear() {
        musicBySls.clear();
        // No notification here, so the view keeps showing the old rows until the next add or an
        // explicit refresh.
        pageNo = 1;
    }

    public void addPage(List<MusicBySl> musicBySls) {
        this.musicBySls.addAll(musicBySls);
        notifyDataSetChanged();
        // Example: after clear, two addPage calls leave getPageNo returning 3; addAll never
        // changes it.
        pageNo++;
    }

    @Override
    public int getCount() {
        return musicBySls.size();
    }

    @Override
    public MusicBySl getItem(int position) {
        return musicBySls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        MusicBySl musicBySl = musicBySls.get(position);
        if (convertView == null) {
            // Inflated without a parent, so layout parameters on the row's XML root are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_sl_music, null);
            viewHolder = new ViewHolder();
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tvAuthor = (TextView) convertView.findViewById(R.id.tv_personName);
            viewHolder.ivMore = (ImageView) convertView.findViewById(R.id.iv_more);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tvTitle.setText(musicBySl.getTitle());
        viewHolder.tvAuthor.setText(musicBySl.getAuthor());
        // The listener is replaced on each bind so a reused row reports its current position;
        // mListener is read at tap time.
        viewHolder.ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onMoreClick(position);
                }
            }
        });

        return convertView;
    }

    class ViewHolder {
        TextView tvTitle;
        TextView tvAuthor;
        ImageView ivMore;
    }
}
