/*
 * Checks that CustomGallery lists device images from the media store and shows the count of
 * checked boxes on its select button. It also checks that the button is hidden when nothing is
 * checked, and that the checked paths are returned as RESULT_OK with an ImageArray extra. Images
 * is registered under MediaStore.AUTHORITY, so the gallery's queries land on its three fixed rows.
 */
package com.zenrolor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.zenrolor.Activity.CustomGallery;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CustomGalleryTest {

    /** The device's media store: three images, taken in the order a, b, c. */
    public static class Images extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The columns come from the caller's projection, but each row supplies two values.
            // This assumes a projection of a path column followed by an id column.
            MatrixCursor cursor = new MatrixCursor(projection);
            List<String> paths = Arrays.asList("/sdcard/a.png", "/sdcard/b.png", "/sdcard/c.png");
            // Only the exact DATE_TAKEN DESC order reverses the list, giving c, b, a. Any other
            // order yields a, b, c.
            if (sortOrder.equals(MediaStore.Images.Media.DATE_TAKEN + " DESC")) {
                Collections.reverse(paths);
            }
            for (String path : paths) {
                // Each row's id is derived from its path with hashCode.
                cursor.addRow(new Object[] {path, path.hashCode()});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void checkedImagesAreReturnedToTheCaller() {
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        // Creating the provider with this authority routes MediaStore queries to Images. It must
        // happen before the activity is built, because the grid is filled during setup.
        Robolectric.buildContentProvider(Images.class).create(info);
        CustomGallery activity = Robolectric.buildActivity(CustomGallery.class).setup().get();
        GridView grid = activity.findViewById(R.id.galleryImagesGridView);
        Button select = activity.findViewById(R.id.selectImagesBtn);
        // Three children mean every row from the provider was laid out.
        assertEquals(3, grid.getChildCount());

        for (int cell : new int[] {0, 2}) {
            grid.getChildAt(cell).findViewById(R.id.checkbox).performClick();
        }
        assertEquals("2 - Images Selected", select.getText().toString());
        // Unchecking both boxes brings the count back to zero, which must hide the button.
        grid.getChildAt(0).findViewById(R.id.checkbox).performClick();
        grid.getChildAt(2).findViewById(R.id.checkbox).performClick();
        assertEquals(View.GONE, select.getVisibility());
        // This checks cell 1 before cell 0. Under DESC order they are b and c, yet the expected
        // extra lists c before b, so the result follows grid position, not click order.
        grid.getChildAt(1).findViewById(R.id.checkbox).performClick();
        grid.getChildAt(0).findViewById(R.id.checkbox).performClick();
        assertEquals(View.VISIBLE, select.getVisibility());

        select.performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("[/sdcard/c.png, /sdcard/b.png]", shadow.getResultIntent().getStringExtra("ImageArray"));
    }
}
