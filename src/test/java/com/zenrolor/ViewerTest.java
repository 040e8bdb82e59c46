/*
 * Robolectric tests of the two issue viewers. ImageViewActivity is fed through AppConst statics
 * and a post reply, and PdfViewActivity through intent extras and a downloaded file. Each test
 * checks the pages shown, the title, the hidden empty view and the share intent, then feeds a
 * failing input and waits for tvempty to appear.
 */
package com.zenrolor;

import static com.zenrolor.FakeSite.imagePost;
import static com.zenrolor.FakeSite.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenrolor.Activity.ImageViewActivity;
import com.zenrolor.Activity.PdfViewActivity;
import com.zenrolor.Uitls.AppConst;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    @Rule
    public final FakeSite site = new FakeSite();

    /**
     * Picks the Share option, then unwraps the chooser's EXTRA_INTENT. Returns the action and the
     * shared text joined by one space, e.g. "android.intent.action.SEND share/22".
     */
    private static String shared(Activity activity) {
        FakeSite.choose(activity, "Share");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return send.getAction() + " " + send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void imageViewShowsEachPageOfTheIssueAndSharesIt() throws Exception {
        // The page file is read relative to the working directory, so the test must run from the
        // project root.
        site.answer(BuildConfig.BASEURL + BuildConfig.POSTURL + "22", "{'status':'ok','post':" + imagePost("22", "20261216") + "}")
                .answer(BuildConfig.BASEURL + "p22.png", Files.readAllBytes(new File("stubs/site/files/page1.png").toPath()));
        // ImageViewActivity reads these statics the way a home card click leaves them.
        AppConst.id1 = "22";
        AppConst.title1 = "16-12-2026";
        AppConst.sharepaperurl = "share/22";
        ImageViewActivity activity = Robolectric.buildActivity(ImageViewActivity.class).setup().get();
        LinearLayout pages = activity.findViewById(R.id.pages);
        // One post gives four page views; waits until even the last page's drawable has loaded.
        waitFor(() -> pages.getChildCount() == 4 && ((ImageView) pages.getChildAt(3)).getDrawable() != null);

        assertEquals("16-12-2026", activity.getTitle());
        assertEquals(View.GONE, activity.findViewById(R.id.tvempty).getVisibility());
        assertEquals(Intent.ACTION_SEND + " share/22", shared(activity));

        // No reply is configured for id 404, so this viewer must end with the empty text shown.
        AppConst.id1 = "404";
        ImageViewActivity missing = Robolectric.buildActivity(ImageViewActivity.class).setup().get();
        waitFor(() -> missing.findViewById(R.id.tvempty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void pdfViewShowsEachPageOfTheDownloadedIssueAndSharesIt() throws Exception {
        site.answer(BuildConfig.BASEURL + "8.pdf", Files.readAllBytes(new File("stubs/site/files/issue.pdf").toPath()))
                .answer(BuildConfig.BASEURL + "9.pdf", Files.readAllBytes(new File("stubs/site/files/page1.png").toPath()));
        Intent intent = new Intent().putExtra("murl", BuildConfig.BASEURL + "8.pdf")
                .putExtra("mtitle", "05-11-2026").putExtra("shareurl", "share/8");
        // The intent passed here is what the activity gets from getIntent().
        PdfViewActivity activity = Robolectric.buildActivity(PdfViewActivity.class, intent).setup().get();
        // The progress bar going away marks the end of download and rendering.
        waitFor(() -> activity.findViewById(R.id.mpb).getVisibility() == View.GONE);

        LinearLayout pages = activity.findViewById(R.id.pages);
        assertEquals(3, pages.getChildCount());
        // Page size comes from the file's MediaBox via ShadowPdfProcessor, which draws nothing, so
        // only the bitmap's 600-pixel width is checked, not its content.
        assertEquals(600, ((ImageView) pages.getChildAt(2)).getDrawable().getIntrinsicWidth());
        assertEquals(View.GONE, activity.findViewById(R.id.tvempty).getVisibility());
        assertEquals("05-11-2026", activity.getTitle());
        assertEquals(Intent.ACTION_SEND + " share/8", shared(activity));

        // Both a non-PDF body and a URL with no reply must leave zero pages and show tvempty. Only
        // murl changes on the reused intent.
        for (String url : new String[] {"9.pdf", "missing.pdf"}) {
            intent.putExtra("murl", BuildConfig.BASEURL + url);
            PdfViewActivity failed = Robolectric.buildActivity(PdfViewActivity.class, intent).setup().get();
            waitFor(() -> failed.findViewById(R.id.tvempty).getVisibility() == View.VISIBLE);
            assertEquals(0, ((LinearLayout) failed.findViewById(R.id.pages)).getChildCount());
        }
    }
}
