/*
 * Lets the user pick images from the device's external image store and returns their file paths to
 * the caller. onCreate binds the views before wiring the button, and fills the path list before
 * handing it to a GalleryAdapter on the grid. showSelectButton mirrors the adapter's checked count
 * on the button, and a click on it finishes with the selection as the result.
 */
package com.zenrolor.Activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.zenrolor.R;
import com.zenrolor.adapter.GalleryAdapter;

import java.util.ArrayList;

public class CustomGallery extends AppCompatActivity implements View.OnClickListener {

    private GridView galleryImagesGridView;
    private GalleryAdapter imagesAdapter;
    private ArrayList<String> galleryImageUrls;
    private Button selectImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_gallery);

        initViews();
        setListeners();
        fetchGalleryImages();
        setUpGridView();
    }


    private void initViews() {
        selectImages = findViewById(R.id.selectImagesBtn);
        galleryImagesGridView = findViewById(R.id.galleryImagesGridView);
    }


    private void fetchGalleryImages() {
        final String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
        final String orderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC";
        // managedQuery leaves the cursor's lifecycle to the activity; rows come newest first by
        // DATE_TAKEN, and only the DATA column, the file path, is read.
        Cursor imagecursor = managedQuery(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null,
                null, orderBy);

        galleryImageUrls = new ArrayList<String>();

        for (int i = 0; i < imagecursor.getCount(); i++) {
            imagecursor.moveToPosition(i);
            int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
            galleryImageUrls.add(imagecursor.getString(dataColumnIndex));
        }
    }


    private void setUpGridView() {
        imagesAdapter = new GalleryAdapter(CustomGallery.this, galleryImageUrls, true);
        galleryImagesGridView.setAdapter(imagesAdapter);
        imagesAdapter.notifyDataSetChanged();
    }


    private void setListeners() {
        selectImages.setOnClickListener(this);
    }


    public void showSelectButton() {
        ArrayList<String> selectedItems = imagesAdapter.getCheckedItems();

        // With one or more checked, the button reads, for example, 3 - Images Selected; with none
        // it is hidden.
        if (selectedItems.size() > 0) {
            selectImages.setText(selectedItems.size() + " - Images Selected");
            selectImages.setVisibility(View.VISIBLE);
        } else
            selectImages.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.selectImagesBtn) {
            ArrayList<String> selectedItems = imagesAdapter.getCheckedItems();
            Intent returnIntent = new Intent();
            // The paths travel as one string in ArrayList's toString format, such as [/a.jpg,
            // /b.jpg], under the key ImageArray, so the receiver must parse that text.
            returnIntent.putExtra("ImageArray", selectedItems.toString());
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    }
}
