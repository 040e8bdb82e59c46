/*
 * Reuses ImageViewActivity's layout, toolbar and share item, but fills the page stack from a PDF
 * instead of a post's image attachments. LoadIssue reads the title, share link and document URL
 * from the starting intent's extras. A background task then copies the document into a fixed cache
 * file. When the copy finishes, the UI thread renders each page to a bitmap and appends it as an
 * ImageView.
 */
package com.zenrolor.Activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * A PDF issue: downloads the "murl" extra into the cache and shows each page of it, titled
 * "mtitle". Share sends "shareurl".
 */
public class PdfViewActivity extends ImageViewActivity {

    File pdfFile;

    @Override
    protected void LoadIssue() {
        setTitle(getIntent().getStringExtra("mtitle"));
        shareurl = getIntent().getStringExtra("shareurl");
        // A fixed name, so each load overwrites the copy left by the previous issue.
        pdfFile = new File(getCacheDir(), "issue.pdf");
        new DownloadPdf().execute(getIntent().getStringExtra("murl"));
    }

    // A failed download leaves no file, so the renderer's open fails into the error text.
    private class DownloadPdf extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... urls) {
            try (InputStream in = new URL(urls[0]).openStream();
                 OutputStream out = new FileOutputStream(pdfFile)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read reports the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                e.printStackTrace();
                pdfFile.delete();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the UI thread after the copy, so the views can be changed
            // here.
            mpb.setVisibility(View.GONE);
            try {
                PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY));
                for (int i = 0; i < renderer.getPageCount(); i++) {
                    PdfRenderer.Page page = renderer.openPage(i);
                    // The bitmap is twice the page size in each dimension: a 595 × 842 page gives
                    // 1190 × 1684 pixels, at 4 bytes a pixel about 8 MB.
                    Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * 2, page.getHeight() * 2, Bitmap.Config.ARGB_8888);
                    // Filled white first, because render draws onto the bitmap as it is and areas
                    // without content would otherwise stay transparent.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    // Each page is closed before the next openPage, because the renderer allows
                    // only one page open at a time.
                    page.close();
                    ImageView imageView = new ImageView(PdfViewActivity.this);
                    imageView.setAdjustViewBounds(true);
                    imageView.setImageBitmap(bitmap);
                    pages.addView(imageView);
                }
                renderer.close();
            } catch (Exception e) {
                e.printStackTrace();
                tvempty.setVisibility(View.VISIBLE);
            }
        }
    }
}
