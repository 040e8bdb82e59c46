/*
 * Covers the Gallery screen reached from MainActivity's menu. setUp serves three images and waits
 * until the grid has an adapter, which only happens once the reply is handled. refresh calls the
 * container fragment through its SwipeRefreshLayout.OnRefreshListener, just as a pull gesture
 * would. The tests check item contents, back navigation to Home, that a refresh installs a new
 * adapter, and the offline toast.
 */
package com.zenrolor;

import static com.zenrolor.FakeSite.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.widget.GridView;

import com.zenrolor.Activity.MainActivity;
import com.zenrolor.Fragment.Home;
import com.zenrolor.Model.PaperItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Rule
    public final FakeSite site = new FakeSite();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        site.answer(BuildConfig.BASEURL + BuildConfig.GALLARYURL,
                "{'status':'ok','images':[{'id':'1','url':'a'},{'id':'2','url':'b'},{'id':'3','url':'c'}]}");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FakeSite.choose(activity, "Gallery");
        // The grid itself is checked for null because it may not be in the layout yet when the
        // first poll runs.
        waitFor(() -> grid() != null && grid().getAdapter() != null);
    }

    private GridView grid() {
        return activity.findViewById(R.id.gridview);
    }

    private void refresh() {
        ((SwipeRefreshLayout.OnRefreshListener) activity.getSupportFragmentManager().findFragmentById(R.id.contaitner)).onRefresh();
    }

    @Test
    public void showsEveryImageAndBackGoesHome() throws Exception {
        assertEquals("Gallery", activity.getTitle());
        assertEquals(3, grid().getCount());
        // Item 1 is "b", so the grid keeps the server's order.
        assertEquals("b", ((PaperItem) grid().getAdapter().getItem(1)).getUrl());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Home.class, activity.getSupportFragmentManager().findFragmentById(R.id.contaitner).getClass());
    }

    @Test
    public void refreshReplacesTheImages() throws Exception {
        Object before = grid().getAdapter();
        refresh();
        // The count is the same after a refresh, so only a different adapter object shows that the
        // reload happened.
        waitFor(() -> grid().getAdapter() != before);
        assertEquals(3, grid().getCount());
    }

    @Test
    public void refreshOfflineShowsTheToastAndStopsTheSpinner() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling lets the connectivity receiver record the offline state before the refresh. The
        // toast and the stopped spinner are then checked without waiting.
        shadowOf(Looper.getMainLooper()).idle();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_layout);
        swipe.setRefreshing(true);
        refresh();
        assertEquals(activity.getString(R.string.check_internet), ShadowToast.getTextOfLatestToast());
        assertFalse(swipe.isRefreshing());
    }
}
