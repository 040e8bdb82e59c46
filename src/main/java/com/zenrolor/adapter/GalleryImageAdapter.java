/*
 * Adapter for a grid of PaperItem images. Each cell is a plain ImageView, created once with full
 * width, a height of 300 pixels and center crop, then reused, with the item's URL handed to the
 * universal image loader.
 */
package com.zenrolor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenrolor.Model.PaperItem;

import java.util.List;

/**
 * Gallery's grid: one square image a cell.
 */
public class GalleryImageAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<PaperItem> list;

    public GalleryImageAdapter(Context context, List<PaperItem> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The only views offered back for reuse are ImageViews this method created, so the cast
        // holds.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(mContext);
            // The height is 300 pixels rather than dp, so cells look shorter on denser screens.
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        ImageLoader.getInstance().displayImage(list.get(position).getUrl(), imageView);
        return imageView;
    }
}
