/*
 * Exercises the E-Paper flow through MainActivity. setUp serves a two-section list, picks E-Paper
 * from the toolbar menu and waits for both sections in the grid. Picking a section swaps in
 * EpaperFrag1, which fetches SECTION plus the section id and lists its issues; clicking an issue
 * starts ImageViewActivity or PdfViewActivity. The tests read the state the fragments publish in
 * AppConst and in the container fragment, and back() walks from EpaperFrag1 to EpaperFrag and then
 * to Home. Both screens use R.id.gridview, so grid() returns whichever one is showing.
 */
package com.zenrolor;

import static com.zenrolor.FakeSite.imagePost;
import static com.zenrolor.FakeSite.pdfPost;
import static com.zenrolor.FakeSite.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zenrolor.Activity.ImageViewActivity;
import com.zenrolor.Activity.MainActivity;
import com.zenrolor.Activity.PdfViewActivity;
import com.zenrolor.Fragment.EpaperFrag;
import com.zenrolor.Fragment.EpaperFrag1;
import com.zenrolor.Fragment.Home;
import com.zenrolor.Model.NewsItem;
import com.zenrolor.Uitls.AppConst;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EpaperTest {

    /**
     * A section's issue URL is this prefix with the section id appended, for example "2" for
     * State.
     */
    private static final String SECTION = BuildConfig.BASEURL + BuildConfig.ALLEPAPERSUBURL;

    @Rule
    public final FakeSite site = new FakeSite();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        site.answer(BuildConfig.BASEURL + BuildConfig.EPAPERSECTIONURL,
                "{'status':'ok','sections':[{'id':'1','title':'City'},{'id':'2','title':'State'}]}");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FakeSite.choose(activity, "E-Paper");
        waitFor(() -> grid().getCount() == 2);
    }

    private GridView grid() {
        return activity.findViewById(R.id.gridview);
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.contaitner);
    }

    private void back() {
        // Only ACTION_UP is sent. Idling the main looper afterwards lets the fragment transaction
        // run before the next check.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private String tvempty() {
        return ((TextView) activity.findViewById(R.id.tvempty)).getText().toString();
    }

    @Test
    public void sectionShowsItsIssuesWhichOpenTheirViewers() throws Exception {
        site.answer(SECTION + "2", "{'status':'ok','term':{'id':'2'},'posts':[" + pdfPost("21", "20261109") + ","
                + imagePost("22", "20261216") + "]}");
        // Position 1 is State, whose id is 2.
        grid().performItemClick(null, 1, 1);
        // The section list also has two items, so waiting on the fragment type as well as the
        // count keeps the test from reading the old grid.
        waitFor(() -> shown() instanceof EpaperFrag1 && grid().getCount() == 2);
        assertEquals("2 State", AppConst.id + " " + AppConst.title);
        assertEquals("State", activity.getTitle());

        // The image post carries the later date, yet it comes first, because issues are listed
        // newest first. Its yyyyMMdd field is shown as dd-MM-yyyy.
        NewsItem first = (NewsItem) grid().getAdapter().getItem(0);
        assertEquals("16-12-2026", first.getDatetitle());
        grid().performItemClick(null, 0, 0);
        assertEquals(ImageViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Clicking an issue records its post id in AppConst.id1.
        assertEquals("22", AppConst.id1);
        grid().performItemClick(null, 1, 1);
        Intent pdf = shadowOf(activity).getNextStartedActivity();
        assertEquals(PdfViewActivity.class.getName(), pdf.getComponent().getClassName());
        // The PDF issue's formatted date reaches the viewer as the mtitle extra.
        assertEquals("09-11-2026", pdf.getStringExtra("mtitle"));

        // A null body removes the answer, so the refresh gets a 404. The grid still opens the
        // image issue afterwards, which shows that a failed refresh keeps the earlier items while
        // tvempty is shown.
        site.answer(SECTION + "2", (byte[]) null);
        ((EpaperFrag1) shown()).onRefresh();
        waitFor(() -> activity.findViewById(R.id.tvempty).getVisibility() == View.VISIBLE);
        grid().performItemClick(null, 0, 0);
        assertEquals(ImageViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        back();
        // The first back must return to the section list with both sections before the second back
        // goes to Home.
        waitFor(() -> shown() instanceof EpaperFrag && grid().getCount() == 2);
        back();
        assertEquals(Home.class, shown().getClass());
    }

    @Test
    public void issuesAreNewestFirstAcrossMonthsAndAnUndatedOneLast() throws Exception {
        // The expected order is newest first across months, whatever the post type. The issue with
        // an empty date sorts last, and its datetitle is null.
        site.answer(SECTION + "1", "{'status':'ok','term':{'id':'1'},'posts':[" + imagePost("1", "20261020") + ","
                + imagePost("2", "") + "," + imagePost("3", "20261201") + "," + pdfPost("4", "20261105") + "]}");
        grid().performItemClick(null, 0, 0);
        waitFor(() -> shown() instanceof EpaperFrag1 && grid().getCount() == 4);
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            order.append(((NewsItem) grid().getAdapter().getItem(i)).getDatetitle()).append(' ');
        }
        assertEquals("01-12-2026 05-11-2026 20-10-2026 null ", order.toString());
    }

    @Test
    public void refreshOfflineStopsTheSpinner() throws Exception {
        site.answer(SECTION + "1", "{'status':'ok','term':{'id':'1'},'posts':[" + imagePost("1", "20261020") + "]}");
        grid().performItemClick(null, 0, 0);
        waitFor(() -> shown() instanceof EpaperFrag1 && grid().getCount() == 1);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed and the change is broadcast, so the app treats itself as offline
        // before the refresh.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_layout);
        // The spinner is forced on, so the assertion proves that onRefresh turned it off rather
        // than that it never started.
        swipe.setRefreshing(true);
        ((EpaperFrag1) shown()).onRefresh();
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void emptySectionShowsNotFoundAndUnknownSectionAnError() throws Exception {
        // Section 1 parses with an empty post list, while section 2's term is a string instead of
        // an object.
        site.answer(SECTION + "1", "{'status':'ok','term':{'id':'1'},'posts':[]}")
                .answer(SECTION + "2", "{'status':'ok','term':'','posts':[]}");
        grid().performItemClick(null, 0, 0);
        waitFor(() -> activity.findViewById(R.id.tvempty).getVisibility() == View.VISIBLE);
        // An empty list gives "Not Found", whereas the malformed term below gives the generic
        // error text.
        assertEquals("Not Found", tvempty());

        back();
        waitFor(() -> shown() instanceof EpaperFrag && grid().getCount() == 2);
        grid().performItemClick(null, 1, 1);
        waitFor(() -> shown() instanceof EpaperFrag1 && activity.findViewById(R.id.tvempty).getVisibility() == View.VISIBLE);
        assertEquals("Something wen't wrong try again", tvempty());
    }
}
