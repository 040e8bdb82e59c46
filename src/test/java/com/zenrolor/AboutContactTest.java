/*
 * Drives the About Us and Contact Us pages end to end under Robolectric. Each test loads replies
 * into the FakeSite rule, opens the page through MainActivity's toolbar menu, and then polls the
 * main looper until the rendered HTML reaches the view. The helpers are meant to be used in order:
 * start launches whatever activity the menu choice fired, open also waits for the loading dialog
 * to close, and rendered waits for non-empty text. Only after that should a test assert on
 * content. Together the tests cover links, image scaling and its fallback, slow images, broken
 * replies, and the offline retry path, which a connectivity broadcast unblocks.
 */
package com.zenrolor;

import static com.zenrolor.FakeSite.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenrolor.Activity.MainActivity;
import com.zenrolor.Uitls.AppConst;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutContactTest {

    /**
     * FakeSite.answer swaps single quotes for double quotes, but the backslash before each inner
     * quote survives that swap. This leaves an escaped double quote inside the JSON content
     * string, so the HTML attributes stay quoted. The image URL points back at the fake site, so
     * each test decides whether the image loads.
     */
    private static final String ABOUT = "{'status':'ok','page':{'content':'<p>We print <a href=\\'https://cna.example\\'>daily</a>.</p>"
            + "<img src=\\'" + BuildConfig.BASEURL + "about.png\\'>'}}";
    @Rule
    public final FakeSite site = new FakeSite();

    /** Starts the page from the launcher's menu. */
    private static Activity start(String title) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FakeSite.choose(main, title);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The page's class is read from the started intent and the page is built with that same
        // intent, so any extras the menu put on it reach the page.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** Starts the page and waits for its progress dialog to go. */
    private static Activity open(String title) throws Exception {
        Activity page = start(title);
        // Without this wait, the assertions could run while the page's reply is still being
        // fetched.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return page;
    }

    /** Waits for the page's rendering thread to set the view's text. */
    private static TextView rendered(Activity activity, int id) throws InterruptedException {
        TextView text = activity.findViewById(id);
        // The text stays empty until rendering finishes, and
        // pagesWaitForTheirImagesOffTheMainThread relies on that when it first asserts an empty
        // string.
        waitFor(() -> text.length() > 0);
        return text;
    }

    private static Rect imageBounds(Activity activity) throws InterruptedException {
        Spanned text = (Spanned) rendered(activity, R.id.text).getText();
        // Only the first ImageSpan is read, so this fails with an index error if the page rendered
        // no image.
        return text.getSpans(0, text.length(), ImageSpan.class)[0].getDrawable().getBounds();
    }

    @Test
    public void aboutUsShowsThePageWithLinksAndTheImageScaledToTheScreen() throws Exception {
        // The PNG is read from stubs/site/files, a path resolved against the working directory of
        // the test run.
        site.answer(BuildConfig.ABOUTURL, ABOUT)
                .answer(BuildConfig.BASEURL + "about.png", Files.readAllBytes(new File("stubs/site/files/about.png").toPath()));
        Activity activity = open("About Us");
        TextView text = rendered(activity, R.id.text);

        assertEquals("About Us", activity.getTitle());
        assertTrue(text.getText().toString().startsWith("We print daily."));
        assertEquals("https://cna.example", ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class)[0].getURL());
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
        // The page text must use the custom font from assets, not the default typeface.
        assertEquals("fonts/Lohit-Gujarati.ttf", shadowOf(text.getTypeface()).getFontDescription().getFamilyName());
        // The image is inset with left at 20 and right at the screen width minus 40, and its
        // height is 200/400 of right. For example, a width of 480 gives right 440 and bottom 220.
        int right = activity.getResources().getDisplayMetrics().widthPixels - 40;
        assertEquals(new Rect(20, 0, right, 200 * right / 400), imageBounds(activity));
    }

    @Test
    public void anUnreachableImageFallsBackToTheLauncherIcon() throws Exception {
        // Nothing answers the image URL, so FakeSite replies 404 and the page must fall back.
        site.answer(BuildConfig.ABOUTURL, ABOUT);
        Activity activity = open("About Us");
        int right = activity.getResources().getDisplayMetrics().widthPixels - 40;
        // With the fallback, bottom equals right, which makes the image square. For example, a
        // width of 480 gives Rect(20, 0, 440, 440).
        assertEquals(new Rect(20, 0, right, right), imageBounds(activity));
    }

    @Test
    public void contactUsShowsOnlyTheAddressAndItsBackArrowCloses() throws Exception {
        // The reply carries an Address:- prefix, a mailto link and a second Fax paragraph. The
        // assertion below shows that the prefix and the second paragraph are left out of
        // txtLocation, while the link text stays.
        site.answer(BuildConfig.CONTACTUSURL, "{'status':'ok','page':{'content':"
                + "'<p>Address:- 12 Station Road <a href=\\'mailto:desk@cna.example\\'>Write</a></p><p>Fax</p>'}}");
        Activity activity = open("Contact Us");
        assertEquals("Contact Us", activity.getTitle());
        assertEquals("12 Station Road Write", rendered(activity, R.id.txtLocation).getText().toString().trim());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar's navigation arrow is an ImageButton child, and clicking every ImageButton
        // child reaches it without knowing its index.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pagesWithNoImageAndNoLinkStillShow() throws Exception {
        site.answer(BuildConfig.ABOUTURL, "{'status':'ok','page':{'content':'<p>We print daily.</p>'}}")
                .answer(BuildConfig.CONTACTUSURL, "{'status':'ok','page':{'content':'Address:- 12 Station Road'}}");
        // Each open call builds its own MainActivity, so the two pages load independently within
        // one test.
        assertEquals("We print daily.", rendered(open("About Us"), R.id.text).getText().toString().trim());
        assertEquals("12 Station Road", rendered(open("Contact Us"), R.id.txtLocation).getText().toString().trim());
    }

    @Test
    public void pagesWaitForTheirImagesOffTheMainThread() throws Exception {
        String image = BuildConfig.BASEURL + "about.png";
        // The image is held back 1.5 seconds, so the loading dialog can be gone while the image is
        // still pending. The Contact reply embeds the same slow image, so both pages are checked
        // under the same delay.
        site.answer(BuildConfig.ABOUTURL, ABOUT).answer(image, Files.readAllBytes(new File("stubs/site/files/about.png").toPath()))
                .slow(image, 1500)
                .answer(BuildConfig.CONTACTUSURL, "{'status':'ok','page':{'content':'Address:- <img src=\\'" + image + "\\'> Anand'}}");
        for (String title : new String[] {"About Us", "Contact Us"}) {
            Activity activity = open(title);
            int id = title.equals("About Us") ? R.id.text : R.id.txtLocation;
            // The empty text here shows that rendering has not set anything while the image is
            // still on its way.
            assertEquals("", ((TextView) activity.findViewById(id)).getText().toString());
            Spanned text = (Spanned) rendered(activity, id).getText();
            // Exactly one span per page shows the image was placed once the delayed answer
            // arrived.
            assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
        }
    }

    @Test
    public void emptyPageOrBrokenReplyShowsTheError() throws Exception {
        // About returns page as an empty string. Contact's reply is cut off before its closing
        // brace, so it cannot parse.
        site.answer(BuildConfig.ABOUTURL, "{'status':'ok','page':''}").answer(BuildConfig.CONTACTUSURL, "{'status':'ok'");
        for (String title : new String[] {"About Us", "Contact Us"}) {
            TextView tvempty = open(title).findViewById(R.id.tvempty);
            assertEquals(View.VISIBLE, tvempty.getVisibility());
            assertEquals("Something wen't wrong try again", tvempty.getText().toString());
        }
    }

    @Test
    public void offlineShowsTheConnectionLayoutAndRetryLoadsOnceOnline() throws Exception {
        site.answer(BuildConfig.ABOUTURL, ABOUT);
        // The current network is saved here so it can be put back later, once the offline state
        // has been checked.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // start is used rather than open, so the offline layout is checked without waiting on a
        // loading dialog.
        Activity activity = start("About Us");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutconnection).getVisibility());
        assertNotNull(activity.findViewById(R.id.snackbar_text));

        shadowOf(cm).setActiveNetworkInfo(online);
        // The broadcast lets the app's receiver see the restored network, and the wait confirms
        // AppConst.isConnected has turned true before retry is clicked.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> AppConst.isConnected);
        activity.findViewById(R.id.btnretry).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutconnection).getVisibility());
        assertTrue(rendered(activity, R.id.text).getText().toString().startsWith("We print daily."));
    }
}
