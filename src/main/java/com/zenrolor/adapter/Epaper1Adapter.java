/*
 * Adapter behind a grid of NewsItem issues. Each cell is inflated from item_epaper once and then
 * reused, with the date title set as its text and the thumbnail URL handed to the universal image
 * loader. It keeps the list it was given rather than a copy, so changes to that list appear after
 * notifyDataSetChanged.
 */
package com.zenrolor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenrolor.Model.NewsItem;
import com.zenrolor.R;

import java.util.List;

/**
 * EpaperFrag1's grid: one cell an issue, its thumbnail above its date title.
 */
public class Epaper1Adapter extends BaseAdapter {

    private final Context mContext;
    private final List<NewsItem> list;

    public Epaper1Adapter(Context context, List<NewsItem> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, because the items have no stable ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled cell is offered; a reused cell has both of its views
        // overwritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_epaper, parent, false);
        }
        NewsItem newsItem = list.get(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(newsItem.getDatetitle());
        // The loader is not initialised here, so it must be set up before this grid draws, as
        // ImageViewActivity and GalleryAdapter do.
        ImageLoader.getInstance().displayImage(newsItem.getImageurl(),
                (ImageView) convertView.findViewById(R.id.imageview));
        return convertView;
    }
}
