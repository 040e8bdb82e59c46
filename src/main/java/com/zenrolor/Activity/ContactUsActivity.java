/*
 * Shows the contact address fetched from the server as HTML, or an offline panel with a retry
 * button. onCreate seeds the shared AppConst.isConnected flag and sets up the toolbar, font and
 * screen size. It then calls LoadContactUs or showNetworkSnack, and retry repeats that choice.
 * LoadContactUs sends one Volley GET, cuts the page content down to the address and renders it on
 * a worker thread through the Images getter, which sizes inline images from ScreenW. onResume
 * registers the activity so onNetworkConnectionChanged keeps the flag current.
 */
package com.zenrolor.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.zenrolor.BuildConfig;
import com.zenrolor.R;
import com.zenrolor.Uitls.AppConst;
import com.zenrolor.Uitls.AppController;
import com.zenrolor.Uitls.ConnectivityReceiver;
import com.zenrolor.Uitls.FetchImageUrl;
import com.zenrolor.Uitls.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsActivity  extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener{
    Context mContext;
    ProgressDialog pDialog;
    TextView txtLocation;
    CoordinatorLayout coordinatelayout;
    LinearLayout layoutconnection;
    /**
     * tvempty holds the single error message used for every failed load.
     */
    TextView tvempty, txtnetcheck;
    Button btnretry;
    int ScreenH;
    int ScreenW;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactus);
        // A direct check seeds the flag for the first load choice below.
        AppConst.isConnected = ConnectivityReceiver.isConnected();
        mContext = ContactUsActivity.this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Contact Us");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        coordinatelayout = findViewById(R.id.coordinatelayout);
        layoutconnection = findViewById(R.id.layoutconnection);
        btnretry = findViewById(R.id.btnretry);
        tvempty = findViewById(R.id.tvempty);
        txtLocation = findViewById(R.id.txtLocation);
        txtnetcheck =  findViewById(R.id.checknetwork);
        // On a font load failure the exception is printed and txtLocation keeps its default
        // typeface.
        try {
            Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/Lohit-Gujarati.ttf");
            if (tf != null) {
                txtLocation.setTypeface(tf);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // ScreenW is read here, before LoadContactUs, because the Images getter uses it to size
        // inline images.
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        ScreenW = displaymetrics.widthPixels;
        ScreenH = displaymetrics.heightPixels;

        // Offline, nothing loads until retry is pressed while the flag reads true.
        if (AppConst.isConnected) {
            layoutconnection.setVisibility(View.GONE);
            LoadContactUs();
        } else {
            showNetworkSnack();
        }

        btnretry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the flag as last set by onNetworkConnectionChanged; each press while
                // connected sends a fresh request with its own dialog.
                if (AppConst.isConnected) {
                    layoutconnection.setVisibility(View.GONE);
                    LoadContactUs();
                } else {
                    showNetworkSnack();
                }
            }
        });
    }

    private void LoadContactUs() {
        // A new non-cancelable dialog per call, closed only by the Volley callbacks.
        pDialog = new ProgressDialog(mContext, R.style.MyProgressDialog);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        pDialog.show();

        StringRequest strReq = new StringRequest(Request.Method.GET, BuildConfig.CONTACTUSURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Logs the whole raw reply under the tag response before parsing.
                        Log.d("response", response);
                        pDialog.dismiss();
                        try {
                            // A missing status or page key, or a page that is a non-empty string
                            // rather than an object, throws JSONException and reaches the catch
                            // below.
                            JSONObject jSONObject = new JSONObject(response);
                            if (jSONObject.getString("status").equalsIgnoreCase("ok")) {
                                // On Android getString also returns an object as its JSON text, so
                                // only a page sent as an empty string takes this branch.
                                if (jSONObject.getString("page").equals("")) {
                                    tvempty.setText("Something wen't wrong try again");
                                    tvempty.setVisibility(View.VISIBLE);
                                } else {
                                    JSONObject jObj = jSONObject.getJSONObject("page");
                                    // Keep only the address part, up to the first closing link tag
                                    String content = jObj.getString("content").replace("Address:-", "");
                                    // With no closing link tag, strarray[0] is the whole content.
                                    // Example: Address:-12 Main Road<a href=x>Map</a>Phone becomes
                                    // 12 Main Road<a href=x>Map, losing the closing tag and
                                    // everything after it.
                                    String[] strarray = content.split("</a>");
                                    final String address = strarray[0];
                                    // Images waits for each image, so rendering runs on its own
                                    // thread and the text is set back on the main thread.
                                    // Rendering exceptions are swallowed and txtLocation keeps its
                                    // previous text.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                final Spanned html = Html.fromHtml(address, Images, null);
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        txtLocation.setText(html);
                                                    }
                                                });
                                            } catch (Exception e) {
                                            }
                                        }
                                    }).start();
                                    // Set at once on the main thread so links work as soon as the
                                    // worker sets the text.
                                    txtLocation.setMovementMethod(LinkMovementMethod.getInstance());
                                }
                            } else {
                                tvempty.setText("Something wen't wrong try again");
                                tvempty.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            tvempty.setText("Something wen't wrong try again");
                            tvempty.setVisibility(View.VISIBLE);
                            pDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A null error message is logged as the text null.
                VolleyLog.d("Error: ", error.getMessage() + "");
                pDialog.dismiss();
                tvempty.setText("Something wen't wrong try again");
                tvempty.setVisibility(View.VISIBLE);
            }
        });
        // Bypasses Volley's cache so each load fetches the current page.
        strReq.setShouldCache(false);
        // 5000 ms first timeout, with Volley's default retry count and backoff multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the app-wide queue under the tag string_req.
        AppController.getInstance().addToRequestQueue(strReq, "string_req");
    }

    // Loads inline HTML images and scales them to the screen width, keeping the aspect ratio.
    private Html.ImageGetter Images = new Html.ImageGetter() {
        // Blocks the rendering thread on get() inside fromHtml for every image.
        public Drawable getDrawable(String source) {
            Drawable d = null;
            FetchImageUrl f = new FetchImageUrl(mContext, source);
            // Any failure fetching or waiting substitutes the launcher icon, so rendering
            // continues with a placeholder.
            try {
                f.execute().get();
                d = f.GetImage();
            } catch (Exception e) {
                d = getResources().getDrawable(R.mipmap.ic_launcher);
            }

            int imgHeight = d.getIntrinsicHeight();
            int imgWidth = d.getIntrinsicWidth();
            // The image spans x = 20 to ScreenW - 40, with its height scaled by the image's aspect
            // ratio. Example: ScreenW 720 gives lastXCord 680, and a 400 by 300 image gets height
            // 300 * 680 / 400 = 510, truncated to an int.
            int lastXCord = ScreenW - 40;

            d.setBounds(20, 0, lastXCord, imgHeight * lastXCord / imgWidth);
            return d;
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers on each return to the foreground so connectivity changes reach
        // onNetworkConnectionChanged.
        MyApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only records the new state; the screen reloads only when retry is pressed.
        AppConst.isConnected = isConnected;
    }

    public void showNetworkSnack() {
        // Reveals the offline panel with its retry button and shows a long snackbar with yellow
        // text.
        layoutconnection.setVisibility(View.VISIBLE);
        Snackbar snackbar = Snackbar.make(coordinatelayout, "Please check your internet connection!", Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(Color.RED);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }
}
