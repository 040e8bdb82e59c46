/*
 * Robolectric tests of MainActivity's home screen, which run against canned server replies set per
 * URL through the FakeSite rule. setUp gives default replies for the gallery (eight images), the
 * header widget and five posts, one of which is a PDF. Each test builds a fresh activity, waits
 * until the asynchronously loaded views fill, then checks texts, visibilities or the activity a
 * card click starts. Tests that need other replies override them before building the activity or
 * before calling onRefresh.
 */
package com.zenrolor;

import static com.zenrolor.FakeSite.imagePost;
import static com.zenrolor.FakeSite.pdfPost;
import static com.zenrolor.FakeSite.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrolor.Activity.ImageViewActivity;
import com.zenrolor.Activity.MainActivity;
import com.zenrolor.Activity.PdfViewActivity;
import com.zenrolor.Fragment.Home;
import com.zenrolor.Uitls.AppConst;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * URL of the newest-issues list; tests that check empty, error or undated replies override its
     * answer.
     */
    private static final String POSTS = BuildConfig.BASEURL + BuildConfig.HOMEEPAPERURL;

    @Rule
    public final FakeSite site = new FakeSite();

    @Before
    public void setUp() throws Exception {
        // Posts come newest first: 9 (image), 8 (PDF), 7, 6, 5. Only the first four fill cards
        // title1 to title4, so post 5 never shows. The header widget's date span and owner div are
        // expected back as two lines.
        site.answer(BuildConfig.BASEURL + BuildConfig.GALLARYURL, "{'status':'ok','images':["
                        + "{'id':'1','url':'a'},{'id':'2','url':'b'},{'id':'3','url':'c'},{'id':'4','url':'d'},"
                        + "{'id':'5','url':'e'},{'id':'6','url':'f'},{'id':'7','url':'g'},{'id':'8','url':'h'}]}")
                .answer(BuildConfig.BASEURL + BuildConfig.HEADERURL, "{'status':'ok','widgets':[{'widget':"
                        + "'<span class=\\'current-date\\'>16 December 2026</span><div class=\\'owner\\'>Desk</div>'}]}")
                .answer(POSTS, "{'status':'ok','posts':[" + imagePost("9", "20261216") + "," + pdfPost("8", "20261105") + ","
                        + imagePost("7", "20261104") + "," + imagePost("6", "20261103") + "," + imagePost("5", "20261102") + "]}");
    }

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsCarouselNewestIssuesAndHeader() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for both the last card caption and the header text, since they arrive from
        // separate replies.
        waitFor(() -> text(activity, R.id.title4).length() > 0 && text(activity, R.id.txt_HeaderInfo).length() > 0);

        assertEquals("CNA", activity.getTitle());
        assertEquals("16 December 2026\nDesk", text(activity, R.id.txt_HeaderInfo));
        // Post dates given as yyyyMMdd are shown as dd-MM-yyyy, e.g. 20261216 gives 16-12-2026.
        assertEquals("16-12-2026 05-11-2026 04-11-2026 03-11-2026", text(activity, R.id.title1) + " "
                + text(activity, R.id.title2) + " " + text(activity, R.id.title3) + " " + text(activity, R.id.title4));
        // Child 0 of the carousel is the ViewPager the carousel stub adds in its constructor.
        ViewPager pager = (ViewPager) ((ViewGroup) activity.findViewById(R.id.carouselView)).getChildAt(0);
        // Eight gallery images yield six pages, so the home screen shows fewer carousel pages than
        // the reply lists.
        assertEquals(6, pager.getAdapter().getCount());
        // Page 0's image loads asynchronously, so its drawable is polled rather than checked at
        // once.
        waitFor(() -> ((ImageView) pager.getChildAt(0)).getDrawable() != null);
    }

    @Test
    public void showsEmptyAndErrorReplies() throws Exception {
        // Each case pairs a posts reply with the expected tvempty text; the strings are compared
        // literally, spelling included. A null reply is passed to site.answer as a null byte
        // array.
        String[][] cases = {
                {"{'status':'ok','posts':[]}", "No Data Found"},
                {"{'status':'error'}", "Something wen't wrong try again"},
                {"not json", "Something wen't wrong try again"},
                {null, "Something wen't wrong try again"},
        };
        for (String[] c : cases) {
            site.answer(POSTS, c[0] == null ? null : c[0].getBytes());
            // A new activity for each case, so each one starts its own first load.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor(() -> activity.findViewById(R.id.tvempty).getVisibility() == View.VISIBLE);
            assertEquals(c[1], text(activity, R.id.tvempty));
        }
    }

    private static Home home(MainActivity activity) {
        return (Home) activity.getSupportFragmentManager().findFragmentById(R.id.contaitner);
    }

    @Test
    public void aFailedRefreshKeepsTheCarouselPagesAndTheCardsOpening() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> text(activity, R.id.title4).length() > 0);
        // The casts pick the byte[] overload of answer for null. Both the gallery and posts
        // replies fail on the next load.
        site.answer(BuildConfig.BASEURL + BuildConfig.GALLARYURL, (byte[]) null).answer(POSTS, (byte[]) null);
        // Called directly, as a swipe-to-refresh gesture would trigger it.
        home(activity).onRefresh();
        // The error text appearing shows the refresh ran and failed.
        waitFor(() -> activity.findViewById(R.id.tvempty).getVisibility() == View.VISIBLE);

        ((ViewPager) ((ViewGroup) activity.findViewById(R.id.carouselView)).getChildAt(0)).setCurrentItem(5, false);
        activity.findViewById(R.id.imageview1).performClick();
        // Card 1 still opens the image viewer for post 9 from the earlier successful load.
        assertEquals(ImageViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPostWithoutADateShowsWithAnEmptyCaption() throws Exception {
        site.answer(POSTS, "{'status':'ok','posts':[" + imagePost("9", "") + "," + imagePost("8", "20261216") + "]}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits on title2, because title1 stays empty for the undated post.
        waitFor(() -> text(activity, R.id.title2).length() > 0);
        assertEquals("", text(activity, R.id.title1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card1).getVisibility());
    }

    @Test
    public void imageCardOpensImageViewAndPdfCardOpensPdfView() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> text(activity, R.id.title4).length() > 0);

        activity.findViewById(R.id.imageview1).performClick();
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), image.getComponent().getClassName());
        // An image card hands its id, caption and share URL to ImageViewActivity through these
        // AppConst statics, not through intent extras.
        assertEquals("9 16-12-2026 share/9", AppConst.id1 + " " + AppConst.title1 + " " + AppConst.sharepaperurl);

        activity.findViewById(R.id.imageview2).performClick();
        Intent pdf = shadowOf(activity).getNextStartedActivity();
        assertEquals(PdfViewActivity.class.getName(), pdf.getComponent().getClassName());
        // A PDF card instead passes extras: murl is BASEURL plus "8.pdf", mtitle is the caption
        // and shareurl is the share link.
        assertEquals(BuildConfig.BASEURL + "8.pdf 05-11-2026 share/8", pdf.getStringExtra("murl") + " "
                + pdf.getStringExtra("mtitle") + " " + pdf.getStringExtra("shareurl"));
    }

    @Test
    public void offlineShowsConnectionLayoutAndRetryLoadsOnceOnline() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored later; a null active network makes the app see
        // itself as offline.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.layoutconnection).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.root).getVisibility());
        assertNotNull(activity.findViewById(R.id.snackbar_text));
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_layout);
        // onRefresh while offline must stop the spinner instead of starting a load.
        swipe.setRefreshing(true);
        home(activity).onRefresh();
        assertFalse(swipe.isRefreshing());

        shadowOf(cm).setActiveNetworkInfo(online);
        // The connectivity broadcast lets the app notice the restored network and set
        // AppConst.isConnected before retry is pressed.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> AppConst.isConnected);
        // Retry only reloads once the app counts itself connected; otherwise the connection layout
        // would stay.
        activity.findViewById(R.id.btnretry).performClick();
        waitFor(() -> text(activity, R.id.title4).length() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.root).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutconnection).getVisibility());
    }
}
