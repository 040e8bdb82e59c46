/*
 * An AsyncTask that opens the URL on a background thread, decodes the stream into a bitmap and
 * wraps it as a drawable using the given context's resources. Callers call execute and should read
 * GetImage only after the task completes. Until then, or after any failure, image stays null.
 */
package com.zenrolor.Uitls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Fetches one image in the background. GetImage() gives it once the task is done, and throws when
 * the fetch failed.
 */
public class FetchImageUrl extends AsyncTask<Void, Void, Void> {

    private final Context mContext;
    private final String url;
    private Drawable image;

    public FetchImageUrl(Context context, String url) {
        this.mContext = context;
        this.url = url;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try (InputStream in = new URL(url).openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream returns null for data it cannot decode, which also leaves image null.
            if (bitmap != null) {
                image = new BitmapDrawable(mContext.getResources(), bitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Drawable GetImage() throws IOException {
        // Also throws when called before the background work has finished.
        if (image == null) {
            throw new IOException("No image at " + url);
        }
        return image;
    }
}
