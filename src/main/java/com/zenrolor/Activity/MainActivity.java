/*
 * Hosts the top-level screens under a toolbar whose menu has five text items. A selection is
 * matched by its title and either swaps a fragment into R.id.contaitner or starts another
 * activity. Home is placed only on the first creation; after a recreate, the fragment manager
 * restores whatever fragment was shown.
 */
package com.zenrolor.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.zenrolor.Fragment.EpaperFrag;
import com.zenrolor.Fragment.Gallery;
import com.zenrolor.Fragment.Home;
import com.zenrolor.R;

/**
 * The launcher: a toolbar over the container R.id.contaitner, which shows Home first. Its menu
 * swaps in Home, E-Paper or Gallery, or starts About Us or Contact Us.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        // Skipped when state is restored, because the fragment manager re-adds the previous
        // fragment and another replace would discard it.
        if (savedInstanceState == null) {
            ReplaceFragment(new Home());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The items get no ids, so onOptionsItemSelected matches these exact titles; renaming one
        // here needs the same change in the switch.
        menu.add("Home");
        menu.add("E-Paper");
        menu.add("Gallery");
        menu.add("About Us");
        menu.add("Contact Us");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getTitle().toString()) {
            case "Home":
                ReplaceFragment(new Home());
                return true;
            case "E-Paper":
                ReplaceFragment(new EpaperFrag());
                return true;
            case "Gallery":
                ReplaceFragment(new Gallery());
                return true;
            case "About Us":
                startActivity(new Intent(this, AboutUsActivity.class));
                return true;
            case "Contact Us":
                startActivity(new Intent(this, ContactUsActivity.class));
                return true;
        }
        // Any title not in the switch falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    private void ReplaceFragment(Fragment fragment) {
        // The replace is not added to the back stack, so Back does not return to the previous
        // fragment through the manager.
        getSupportFragmentManager().beginTransaction().replace(R.id.contaitner, fragment).commit();
    }
}
