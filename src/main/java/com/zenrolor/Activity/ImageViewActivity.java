/*
 * Shows one image issue as a vertical stack of pages. onCreate sets up the toolbar, finds the page
 * container, the empty text and the progress bar, then calls LoadIssue, which a subclass may
 * override to fill the same views another way. The base LoadIssue reads the issue id, title and
 * share link from static AppConst fields. It fetches the post JSON through the shared Volley queue
 * and adds one ImageView for each image attachment, loaded by the universal image loader. The
 * share item sends whatever shareurl holds when it is tapped, so LoadIssue has to set it.
 */
package com.zenrolor.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zenrolor.BuildConfig;
import com.zenrolor.R;
import com.zenrolor.Uitls.AppConst;
import com.zenrolor.Uitls.AppController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pages of the image issue in AppConst.id1, titled AppConst.title1. Share sends
 * AppConst.sharepaperurl. PdfViewActivity reuses its toolbar, pages and share.
 */
public class ImageViewActivity extends AppCompatActivity {

    /**
     * These fields are package-visible so PdfViewActivity's background task can add pages and
     * toggle the empty text and the spinner.
     */
    LinearLayout pages;
    TextView tvempty;
    ProgressBar mpb;
    /**
     * The link sent by the share action; it stays null until LoadIssue assigns it.
     */
    String shareurl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewer);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        pages = findViewById(R.id.pages);
        tvempty = findViewById(R.id.tvempty);
        mpb = findViewById(R.id.mpb);
        // Called last because LoadIssue and its overrides use pages, tvempty and mpb, which are
        // only assigned on the lines above.
        LoadIssue();
    }

    /**
     * AppConst.id1 must already hold the post id when this screen starts, since it is read here
     * and not passed in the intent.
     */
    protected void LoadIssue() {
        setTitle(AppConst.title1);
        shareurl = AppConst.sharepaperurl;
        // Sets up the image loader's singleton before displayImage is called in the response
        // handler below.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        // The request URL is the base address, then the post path ending in "?id=", then id1 as
        // the query value.
        StringRequest strReq = new StringRequest(Request.Method.GET, BuildConfig.BASEURL + BuildConfig.POSTURL + AppConst.id1, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The spinner is hidden on every response, whether or not the body parses.
                mpb.setVisibility(View.GONE);
                try {
                    JSONObject mainObject = new JSONObject(response);
                    // A status other than "ok" (in any letter case) adds no pages, so the empty
                    // text is shown further down.
                    if (mainObject.getString("status").equalsIgnoreCase("ok")) {
                        JSONArray attachments = mainObject.getJSONObject("post").getJSONArray("attachments");
                        for (int i = 0; i < attachments.length(); i++) {
                            JSONObject attachment = attachments.getJSONObject(i);
                            // Only attachments whose mime_type starts with "image/" become pages,
                            // in attachment order; any other type is skipped.
                            if (attachment.getString("mime_type").startsWith("image/")) {
                                ImageView page = new ImageView(ImageViewActivity.this);
                                // Keeps each page's aspect ratio as it is scaled to the container.
                                page.setAdjustViewBounds(true);
                                pages.addView(page);
                                // A missing "images", "full" or "url" key throws into the catch
                                // and ends the loop, but pages already added stay.
                                ImageLoader.getInstance().displayImage(attachment.getJSONObject("images").getJSONObject("full").getString("url"), page);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The empty text appears when no page was added: a non-ok status, no image
                // attachments, or a parse failure before the first image.
                if (pages.getChildCount() == 0) {
                    tvempty.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Appending "" turns a null message into the text "null" instead of passing null.
                VolleyLog.d("Error: ", error.getMessage() + "");
                mpb.setVisibility(View.GONE);
                tvempty.setVisibility(View.VISIBLE);
            }
        });
        strReq.setShouldCache(false);
        // Each attempt times out after 5000 ms, with Volley's default retry count and backoff
        // multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq, "string_req");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The only item; onOptionsItemSelected does not check which item was chosen and treats
        // every selection as Share.
        menu.add("Share").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A plain-text ACTION_SEND carrying shareurl, wrapped in a chooser titled "Share".
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, shareurl);
        startActivity(Intent.createChooser(share, "Share"));
        return true;
    }
}
