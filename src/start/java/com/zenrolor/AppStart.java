/*
 * A Robolectric test that drives the app the way a user would and prints each screen as text.
 * screens is a stack of activities: the top one receives each step, activities it starts are built
 * and pushed, and Back pops the top once it is finishing. Each step is tried first as a toolbar
 * menu title, then as Back, then as visible text to tap. print runs the main looper and polls
 * until the description stops changing. describe walks the visible view tree, printing texts and
 * grid or pager sizes and counting shown images.
 */
package com.zenrolor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrolor.Activity.MainActivity;

import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, against the running site stand-in (README):
 *   mvn -q test -Dtest=AppStart [-Dchoose="E-Paper>City Edition>16-12-2026"]
 * Starts the launcher, waits until the screen settles and prints what it shows. Each step of
 * "choose" is a menu item's title, "Back", or a text on the screen to tap; the screen is printed
 * after each.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * The top is the screen the next step acts on; MainActivity stays at the bottom.
     */
    private final Deque<Activity> screens = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        screens.push(Robolectric.buildActivity(MainActivity.class).setup().get());
        print();
        // For example, "E-Paper>City Edition" gives two steps; an unset property gives one blank
        // step, which is skipped, so only the first screen is printed.
        for (String step : System.getProperty("choose", "").split(">")) {
            if (!step.isBlank()) {
                System.out.println("-> " + step.trim());
                choose(step.trim());
                print();
            }
        }
    }

    private void choose(String step) {
        Activity top = screens.peek();
        Menu menu = menu(top);
        // Titles must match exactly; a step that equals a menu title is never looked for as text
        // on the screen.
        for (int i = 0; menu != null && i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(step)) {
                top.onOptionsItemSelected(menu.getItem(i));
                follow(top);
                return;
            }
        }
        if (step.equals("Back")) {
            // Down and then up are sent because the activity's back handling acts on the up that
            // follows a down, and EpaperFrag's key listener reacts only to the up.
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            // Only an activity that is finishing leaves the stack; a fragment swap keeps the same
            // screen on top.
            if (top.isFinishing()) {
                screens.pop();
            }
            return;
        }
        // The search starts at the decor view, so the toolbar's title text can also match.
        View view = find(top.getWindow().getDecorView(), step);
        if (view == null) {
            // Stops the run so that a mistyped step is not silently ignored.
            throw new IllegalArgumentException("Nothing on the screen reads \"" + step + "\"");
        }
        tap(view);
        follow(top);
    }

    // Taps a grid cell through its grid, anything else through the nearest clickable view beside it.
    private static void tap(View view) {
        // Climbs from the matched text toward the root: an AdapterView parent gets an item click,
        // otherwise the first shown view with a click listener anywhere under that parent is
        // clicked. If none is found up to the root, nothing happens.
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
            View parent = (View) child.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> grid = (AdapterView<?>) parent;
                // The position of the grid cell that contains the matched text.
                int position = grid.getPositionForView(child);
                // performItemClick runs the grid's item listener, as a real tap on that cell
                // would.
                grid.performItemClick(child, position, grid.getItemIdAtPosition(position));
                return;
            }
            View clickable = clickable(parent);
            if (clickable != null) {
                clickable.performClick();
                return;
            }
        }
    }

    private static Menu menu(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Screens without this toolbar id give null, so menu steps do not apply to them.
        return toolbar == null ? null : toolbar.getMenu();
    }

    private static View clickable(View view) {
        // A depth-first search that returns the first shown view with a click listener, starting
        // with the view itself.
        if (view.isShown() && view.hasOnClickListeners()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = clickable(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        // Compares the trimmed text exactly; views that are not shown never match.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // An activity of the app that the step started becomes the screen; anything else is printed.
    private void follow(Activity from) {
        // Robolectric records started intents instead of launching them; only the next recorded
        // one is taken per step.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return;
        }
        // An explicit component names an app activity, which is built with the same intent so its
        // extras are available to it.
        if (next.getComponent() != null) {
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screens.push(Robolectric.buildActivity(type, next).setup().get());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        } else {
            // A chooser wraps the real intent in EXTRA_INTENT; for Share this prints ACTION_SEND
            // and the shared link.
            Intent inner = next.getParcelableExtra(Intent.EXTRA_INTENT);
            Intent sent = inner != null ? inner : next;
            System.out.println("   started " + sent.getAction() + ": " + sent.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    // Waits until the screen has not changed for two seconds (30 s at most), then prints it.
    private void print() throws InterruptedException {
        String shown = "";
        long stableSince = System.currentTimeMillis();
        long deadline = stableSince + 30_000;
        // Ends 30 s after the start, or once the description has stayed the same for 2 s; a screen
        // that last changes at 1.1 s ends at about 3.1 s.
        while (System.currentTimeMillis() < deadline && System.currentTimeMillis() - stableSince < 2_000) {
            // Runs queued main-thread work, such as Volley responses and AsyncTask completions,
            // before each check.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            // Describes the current top, which may be an activity that follow just pushed.
            String now = describe(screens.peek());
            if (!now.equals(shown)) {
                shown = now;
                stableSince = System.currentTimeMillis();
            }
        }
        System.out.print(shown);
    }

    private static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle() + "\n");
        Menu menu = menu(activity);
        for (int i = 0; menu != null && i < menu.size(); i++) {
            // Joins the titles on one line separated by " | ", with a newline after the last.
            out.append(i == 0 ? "   menu: " : " | ").append(menu.getItem(i).getTitle()).append(i == menu.size() - 1 ? "\n" : "");
        }
        // A one-element array so the recursive describe can add to the count.
        int[] images = {0};
        describe(activity.getWindow().getDecorView(), out, images);
        return out.append("   [images shown: ").append(images[0]).append("]\n").toString();
    }

    private static void describe(View view, StringBuilder out, int[] images) {
        // A hidden view's whole subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("   ").append(((TextView) view).getText().toString().trim().replace("\n", "\n   ")).append("\n");
        } else if (view instanceof ImageView && !(view instanceof ImageButton) && ((ImageView) view).getDrawable() != null) {
            images[0]++;
        }
        // Reports the adapter's count, which includes cells that are not on screen.
        if (view instanceof AdapterView) {
            out.append("   [grid: ").append(((AdapterView<?>) view).getCount()).append(" items]\n");
        } else if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null) {
            out.append("   [pager: ").append(((ViewPager) view).getAdapter().getCount()).append(" pages]\n");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            describe(((ViewGroup) view).getChildAt(i), out, images);
        }
    }
}
