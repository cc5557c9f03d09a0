/*
 * Adapts song-list names to a ListView, each row showing the name, how many songs the list holds,
 * a cover and a divider. For each row, getView asks SongListUtils for that list's songs, takes the
 * count from them, and loads the cover from the first song's album file path. Names collect
 * through addAll and addPage, and addPage also advances pageNo. clear empties the names and sets
 * pageNo back to 1 without refreshing. The divider is hidden only on the last row.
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
import com.lanterel.music.model.Music;
import com.lanterel.music.utils.BitmapUtils;
import com.lanterel.music.utils.FileUtils;
import com.lanterel.music.utils.SongListUtils;

import java.util.ArrayList;
import java.util.List;

public class MySongListAdapter extends BaseAdapter {

    private List<String> songListNames = new ArrayList<>();
    private Context context;
    private int pageNo = 1;

    private OnMoreClickListener mListener;

    public MySongListAdapter(Context context) {
        this.context = context;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        mListener = listener;
    }

    public List<String> getSongListNames() {
        // Returns the live list, so edits made through it skip notifyDataSetChanged.
        return songListNames;
    }

    public void addAll(List<String> songListNames) {
        this.songListNames.addAll(songListNames);
        notifyDataSetChanged();
    }

    public void clear() {
        songListNames.clear();
        // No notification here, so the view keeps showing the old rows until the next add or an
        // explicit refresh.
        pageNo = 1;
    }

    public void addPage(List<String> songListNames) {
        this.songListNames.addAll(songListNames);
        notifyDataSetChanged();
        // Example: after clear, two addPage calls leave getPageNo returning 3.
        pageNo++;
    }

    @Override
    public int getCount() {
        return songListNames.size();
    }

    @Override
    public String getItem(int position) {
        return songListNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        String songListName = songListNames.get(position);

        if (convertView == null) {
            // Inflated without a parent, so layout parameters on the row's XML root are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_mysonglist, null);
            viewHolder = new ViewHolder();
            viewHolder.tvSongName = (TextView) convertView.findViewById(R.id.tv_songname);
            viewHolder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
            viewHolder.ivCover = (ImageView) convertView.findViewById(R.id.iv_cover);
            // Held as a plain View because only its visibility is changed.
            viewHolder.iv_line = convertView.findViewById(R.id.iv_divider);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Looked up on every bind. A null or empty result counts as 0 and shows the default cover.
        List<Music> musicList = SongListUtils.getMusicListBySongListName(songListName);
        int count = 0;
        if (musicList != null && !musicList.isEmpty()) {
            count = musicList.size();
        }
        viewHolder.tvSongName.setText(songListName);
        // The count is followed by the text of R.string.shou; for example, 5 songs show "5"
        // directly followed by that string.
        viewHolder.tvCount.setText(count+context.getResources().getString(R.string.shou));

        if (musicList != null && !musicList.isEmpty()) {
            // The cover path comes from the album file of the list's first song.
            BitmapUtils.displayImage(viewHolder.ivCover, FileUtils.getAlbumFilePath(musicList.get(0)));
        } else {
            viewHolder.ivCover.setImageResource(R.drawable.default_cover);
        }
        // Example: with 4 names, position 3 hides the divider and positions 0 to 2 show it; both
        // branches are needed because a reused row keeps its last visibility.
        if (getCount() == position + 1) {
            viewHolder.iv_line.setVisibility(View.GONE);
        } else {
            viewHolder.iv_line.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    class ViewHolder {
        TextView tvSongName;
        TextView tvCount;
        ImageView ivCover;
        View iv_line;
    }
}
