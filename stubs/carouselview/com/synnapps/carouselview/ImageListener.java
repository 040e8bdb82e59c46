/*
 * Stand-in for com.synnapps:carouselview (not served): the callback that fills one page.
 */
package com.synnapps.carouselview;

import android.widget.ImageView;

public interface ImageListener {
    void setImageForPosition(int position, ImageView imageView);
}
