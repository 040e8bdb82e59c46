package com.zenrolor;

import static com.zenrolor.FakeSite.imagePost;
import static com.zenrolor.FakeSite.pdfPost;
import static com.zenrolor.FakeSite.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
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
        grid().performItemClick(null, 1, 1);
        waitFor(() -> shown() instanceof EpaperFrag1 && grid().getCount() == 2);
        assertEquals("2 State", AppConst.id + " " + AppConst.title);
        assertEquals("State", activity.getTitle());

        NewsItem first = (NewsItem) grid().getAdapter().getItem(0);
        assertEquals("16-12-2026", first.getDatetitle());
        grid().performItemClick(null, 0, 0);
        assertEquals(ImageViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("22", AppConst.id1);
        grid().performItemClick(null, 1, 1);
        Intent pdf = shadowOf(activity).getNextStartedActivity();
        assertEquals(PdfViewActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("09-11-2026", pdf.getStringExtra("mtitle"));

        back();
        waitFor(() -> shown() instanceof EpaperFrag && grid().getCount() == 2);
        back();
        assertEquals(Home.class, shown().getClass());
    }

    @Test
    public void emptySectionShowsNotFoundAndUnknownSectionAnError() throws Exception {
        site.answer(SECTION + "1", "{'status':'ok','term':{'id':'1'},'posts':[]}")
                .answer(SECTION + "2", "{'status':'ok','term':'','posts':[]}");
        grid().performItemClick(null, 0, 0);
        waitFor(() -> activity.findViewById(R.id.tvempty).getVisibility() == View.VISIBLE);
        assertEquals("Not Found", tvempty());

        back();
        waitFor(() -> shown() instanceof EpaperFrag && grid().getCount() == 2);
        grid().performItemClick(null, 1, 1);
        waitFor(() -> shown() instanceof EpaperFrag1 && activity.findViewById(R.id.tvempty).getVisibility() == View.VISIBLE);
        assertEquals("Something wen't wrong try again", tvempty());
    }
}
