/*
 * Backs a grid of local image paths, each shown through the universal image loader as a file URI,
 * with a check box when isCustomGalleryActivity is set. Checked state is kept by position in a
 * SparseBooleanArray, apart from the recycled views, so scrolling neither loses nor moves checks.
 * getCheckedItems reads that state back in path order. The context must be a CustomGallery,
 * because each check change calls its showSelectButton.
 */
package com.zenrolor.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zenrolor.Activity.CustomGallery;
import com.zenrolor.R;

import java.util.ArrayList;

/**
 * CustomGallery's grid of device images. With isCustomGalleryActivity each cell has a check box;
 * every check change is passed to CustomGallery.showSelectButton().
 */
public class GalleryAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<String> imageUrls;
    private final boolean isCustomGalleryActivity;
    /**
     * Maps a position to whether it is checked; a position with no entry reads as false.
     */
    private final SparseBooleanArray mSparseBooleanArray = new SparseBooleanArray();

    public GalleryAdapter(Context context, ArrayList<String> imageUrls, boolean isCustomGalleryActivity) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.isCustomGalleryActivity = isCustomGalleryActivity;
        // Sets up the loader's singleton with default settings before any cell is drawn.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
    }

    // The checked paths, in grid order.
    public ArrayList<String> getCheckedItems() {
        ArrayList<String> mTempArry = new ArrayList<String>();
        for (int i = 0; i < imageUrls.size(); i++) {
            // For example, paths [a, b, c] with positions 0 and 2 checked give [a, c].
            if (mSparseBooleanArray.get(i)) {
                mTempArry.add(imageUrls.get(i));
            }
        }
        return mTempArry;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public Object getItem(int i) {
        return imageUrls.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.custom_gallery_item, viewGroup, false);
        }
        ImageLoader.getInstance().displayImage("file://" + imageUrls.get(position),
                (ImageView) view.findViewById(R.id.galleryImageView));
        CheckBox mCheckBox = view.findViewById(R.id.checkbox);
        mCheckBox.setVisibility(isCustomGalleryActivity ? View.VISIBLE : View.GONE);
        // The old listener is cleared before setChecked; otherwise a recycled box would report the
        // restored state under the position it showed before.
        mCheckBox.setOnCheckedChangeListener(null);
        mCheckBox.setChecked(mSparseBooleanArray.get(position));
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // position is captured each time the cell is bound, so the listener records the
                // cell the box currently shows.
                mSparseBooleanArray.put(position, isChecked);
                ((CustomGallery) context).showSelectButton();
            }
        });
        return view;
    }
}
