/*
 * Shows the about-us page fetched from the server as HTML, or an offline panel when there is no
 * connection. onCreate seeds the shared AppConst.isConnected flag and sets up the toolbar, font
 * and screen size. It then calls LoadAboutUs or showNetworkSnack, and the retry button repeats
 * that choice. LoadAboutUs sends one Volley GET, checks the JSON reply and renders its HTML on a
 * worker thread through the Images getter, which sizes inline images from ScreenW. onResume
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
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

public class AboutUsActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {
    Context mContext;
    ProgressDialog pDialog;
    TextView txtText;
    CoordinatorLayout coordinatelayout;
    LinearLayout layoutconnection;
    /**
     * tvempty carries the one error message shown for every failed load: network error, non-ok
     * status, empty page or unparsable JSON.
     */
    TextView tvempty, txtnetcheck;
    ProgressBar mpb;
    Button btnretry;

    int ScreenH;
    int ScreenW;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        // A direct check seeds the shared flag for the first load choice below; later changes
        // reach it only through onNetworkConnectionChanged.
        AppConst.isConnected = ConnectivityReceiver.isConnected();
        mContext = AboutUsActivity.this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("About Us");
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
        mpb = findViewById(R.id.mpb);
        txtText = findViewById(R.id.text);
        txtnetcheck =  findViewById(R.id.checknetwork);
        // If the font asset fails to load, the exception is printed and txtText keeps its default
        // typeface.
        try {
            Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/Lohit-Gujarati.ttf");
            if (tf != null) {
                txtText.setTypeface(tf);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // ScreenW must be set before LoadAboutUs runs, because the Images getter reads it when
        // sizing inline images.
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        ScreenW = displaymetrics.widthPixels;
        ScreenH = displaymetrics.heightPixels;

        // Offline, nothing is requested until the retry button is pressed while the flag reads
        // true.
        if (AppConst.isConnected) {
            layoutconnection.setVisibility(View.GONE);
            LoadAboutUs();
        } else {
            showNetworkSnack();
        }

        btnretry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the flag as last set by onNetworkConnectionChanged, so a connection
                // regained while the panel shows is picked up here. Each press while connected
                // starts a new request with its own dialog.
                if (AppConst.isConnected) {
                    layoutconnection.setVisibility(View.GONE);
                    LoadAboutUs();
                } else {
                    showNetworkSnack();
                }
            }
        });
    }

    private void LoadAboutUs() {
        // A new dialog is built on every call; being non-cancelable, it stays up until one of the
        // Volley callbacks dismisses it.
        pDialog = new ProgressDialog(mContext, R.style.MyProgressDialog);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        pDialog.show();

        StringRequest strReq = new StringRequest(Request.Method.GET, BuildConfig.ABOUTURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pDialog.dismiss();
                        try {
                            // Expects an object with a status string and a page object whose
                            // content is an HTML string. A missing key, or a page that is a
                            // non-empty string, throws JSONException and is handled by the catch
                            // below.
                            JSONObject jSONObject = new JSONObject(response);
                            // Compared ignoring case, so ok and OK both pass.
                            if (jSONObject.getString("status").equalsIgnoreCase("ok")) {
                                // On Android getString returns an object value as its JSON text,
                                // so this branch matches only a page sent as an empty string.
                                if (jSONObject.getString("page").equals("")) {
                                    tvempty.setText("Something wen't wrong try again");
                                    tvempty.setVisibility(View.VISIBLE);
                                } else {
                                    JSONObject jObj = jSONObject.getJSONObject("page");
                                    final String strHtml =  jObj.getString("content");

                                    // fromHtml calls Images once for each img tag, and Images waits
                                    // for each image, so it runs on its own thread and the text is
                                    // set back on the main thread. Any rendering exception is
                                    // swallowed and txtText keeps its previous text.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                final Spanned html = Html.fromHtml(strHtml, Images, null);
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        txtText.setText(html);
                                                    }
                                                });
                                            } catch (Exception e) {

                                            }
                                        }
                                    }).start();
                                    // Set at once on the main thread, before rendering ends, so
                                    // links become clickable as soon as the worker sets the text.
                                    txtText.setMovementMethod(LinkMovementMethod.getInstance());
                                }
                            } else {
                                tvempty.setText("Something wen't wrong try again");
                                tvempty.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            pDialog.dismiss();
                            tvempty.setText("Something wen't wrong try again");
                            tvempty.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error: ", error.getMessage() + "");
                tvempty.setText("Something wen't wrong try again");
                tvempty.setVisibility(View.VISIBLE);
                pDialog.dismiss();
            }
        });
        // Skips Volley's response cache so every load fetches the page anew.
        strReq.setShouldCache(false);
        // The first attempt times out after 5000 ms; retry count and backoff multiplier are
        // Volley's defaults.
        strReq.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the app-wide queue under the tag string_req; one of the two listeners above
        // handles the outcome.
        AppController.getInstance().addToRequestQueue(strReq, "string_req");
    }

    // Loads inline HTML images and scales them to the screen width, keeping the aspect ratio.
    private Html.ImageGetter Images = new Html.ImageGetter() {

        // Runs inside fromHtml on the rendering thread and waits on get() for each image.
        public Drawable getDrawable(String source) {
            Drawable d = null;
            FetchImageUrl f = new FetchImageUrl(mContext, source);
            // Any failure while fetching or waiting falls back to the app launcher icon, so
            // fromHtml still gets a drawable.
            try {
                f.execute().get();
                d = f.GetImage();
            } catch (Exception e) {
                d = getResources().getDrawable(R.mipmap.ic_launcher);
            }

            int imgHeight = d.getIntrinsicHeight();
            int imgWidth = d.getIntrinsicWidth();
            // Images run from x = 20 to ScreenW - 40, and the height scales lastXCord by height
            // over width. Example: ScreenW 1080 gives lastXCord 1040, and a 500 by 250 image gets
            // height 250 * 1040 / 500 = 520. Multiplying first keeps integer precision, and the
            // result is truncated.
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
        // Registers again each time the activity returns to the foreground, so connectivity
        // callbacks reach this screen.
        MyApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only updates the flag; no reload starts here, so the user still has to press retry.
        AppConst.isConnected = isConnected;
    }

    public void showNetworkSnack() {
        // Shows the offline panel with the retry button and a long snackbar with yellow text.
        layoutconnection.setVisibility(View.VISIBLE);
        Snackbar snackbar = Snackbar.make(coordinatelayout, "Please check your internet connection!", Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(Color.RED);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    public void showSnack() {
        // Same panel as showNetworkSnack, with a white Try again message.
        layoutconnection.setVisibility(View.VISIBLE);
        Snackbar snackbar = Snackbar.make(coordinatelayout, "Try again", Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }
}
