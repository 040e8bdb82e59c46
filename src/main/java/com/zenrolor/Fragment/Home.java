/*
 * Builds a home screen that fetches three JSON feeds over Volley and shows them: a header line, an
 * image carousel and up to four issue cards. onCreateView binds the views, sets up Universal Image
 * Loader and posts a first load. The retry button and swipe-to-refresh repeat the same Loadbanner,
 * LoadEpaper, LoadHeader sequence, each gated on the static AppConst.isConnected flag, which the
 * connectivity callback keeps current once onResume registers it. The three requests run
 * independently and each updates only its own views from its callback, so the order in which
 * replies arrive does not matter. Parsed issues land in paperlist, whose positions 0 to 3 tie each
 * card to the item opened when its image is tapped.
 */
package com.zenrolor.Fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.zenrolor.Activity.ImageViewActivity;
import com.zenrolor.Activity.PdfViewActivity;
import com.zenrolor.BuildConfig;
import com.zenrolor.Model.NewsItem;
import com.zenrolor.R;
import com.zenrolor.Uitls.AppConst;
import com.zenrolor.Uitls.AppController;
import com.zenrolor.Uitls.ConnectivityReceiver;
import com.zenrolor.Uitls.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Acts as its own refresh, connectivity and click listener; onClick serves only the four card
 * images, while the carousel gets its pages through the imageListener field instead.
 */
public class Home extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ConnectivityReceiver.ConnectivityReceiverListener, View.OnClickListener {


    /**
     * tvempty carries the status text of the issue request, either a no-data message or a failure
     * message; txtError is bound here but never written in this class.
     */
    TextView tvempty, txtError;
    /**
     * root is hidden whenever a load is refused for lack of connection and is shown again only
     * when an issue reply yields at least one entry.
     */
    LinearLayout root, noconnection;
    /**
     * layoutconnection holds the retry button; both snack methods make it visible and every load
     * that starts while connected hides it again. layoutroot is bound to the same view id as root.
     */
    LinearLayout layoutconnection, layoutroot;
    Button btnretry;
    SwipeRefreshLayout swipeRefreshLayout;
    AppConst ac = new AppConst();

    /**
     * One option set shared by every displayImage call here, both for the carousel pages and for
     * the four cards, so caching and placeholder rules stay the same everywhere.
     */
    private DisplayImageOptions options;
    ProgressBar pbar;
    /**
     * pbar is bound but never used below; progress is a single bar shared by all carousel pages,
     * so whichever page loads last decides its state.
     */
    ProgressBar progress;

    CardView cardbanner, card1, card2, card3, card4;

    CoordinatorLayout coordinatelayout;

    CarouselView carouselView;
    TextView title1, title2, title3, title4, txtHeaderInfo;
    ImageView image1, image2, image3, image4;

    protected ImageLoader imageLoader;
    /**
     * One progress bar per card, each shown and hidden only by the matching SetImageView method.
     */
    ProgressBar pb1, pb2, pb3, pb4;

    CardView imgbanner;
    /**
     * Stays null until the first reply with status ok, so a tap before that throws inside
     * onClick's try block and is only printed.
     */
    List<NewsItem> paperlist;
    /**
     * Every image URL from the latest banner reply, in the order the array lists them.
     */
    List<String> imageurls;
    /**
     * The carousel's source list, read by position in imageListener; it is replaced only when a
     * banner reply holds at least one image.
     */
    List<String> tempurl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view to the container itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        getActivity().setTitle("");
        getActivity().setTitle("CNA");
        // Takes a snapshot of connectivity once, so the first load can decide right away instead
        // of waiting for a connectivity callback that may never come.
        AppConst.isConnected = ConnectivityReceiver.isConnected();

        imageLoader = ImageLoader.getInstance();
        // A default configuration built from the activity context, initialised again each time the
        // view is created.
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(getActivity());
        imageLoader.init(config);
        // RGB_565 stores 2 bytes per pixel instead of 4, halving bitmap memory at the cost of
        // alpha. The placeholder appears both for a failed load and for an empty URI.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnFail(R.drawable.placeholder)
                .showImageForEmptyUri(R.drawable.placeholder)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        coordinatelayout = view.findViewById(R.id.coordinatelayout);

        layoutconnection = view.findViewById(R.id.layoutconnection);
        btnretry = view.findViewById(R.id.btnretry);
        tvempty = view.findViewById(R.id.tvempty);
        root = view.findViewById(R.id.root);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        cardbanner = view.findViewById(R.id.cardbanner);
        card1 = view.findViewById(R.id.card1);
        card2 = view.findViewById(R.id.card2);
        card3 = view.findViewById(R.id.card3);
        card4 = view.findViewById(R.id.card4);

        layoutroot = view.findViewById(R.id.root);
        txtError = view.findViewById(R.id.txtError);

        carouselView = view.findViewById(R.id.carouselView);

        image1 = view.findViewById(R.id.imageview1);
        image2 = view.findViewById(R.id.imageview2);
        image3 = view.findViewById(R.id.imageview3);
        image4 = view.findViewById(R.id.imageview4);

        title1 = view.findViewById(R.id.title1);
        title2 = view.findViewById(R.id.title2);
        title3 = view.findViewById(R.id.title3);
        title4 = view.findViewById(R.id.title4);
        txtHeaderInfo = view.findViewById(R.id.txt_HeaderInfo);

        pbar = view.findViewById(R.id.pb);
        progress = view.findViewById(R.id.progress);

        pb1 = view.findViewById(R.id.progressbar1);
        pb2 = view.findViewById(R.id.progressbar2);
        pb3 = view.findViewById(R.id.progressbar3);
        pb4 = view.findViewById(R.id.progressbar4);


        // A missing or unreadable font asset throws; the exception is swallowed, so the header
        // simply keeps its default typeface.
        try {
            Typeface tpg = Typeface.createFromAsset(getActivity().getAssets(),
                    "fonts/Lohit-Gujarati.ttf");

            if (tpg != null) {
                txtHeaderInfo.setTypeface(tpg);
            }
        } catch (Exception e) {
        }


        // Posting the runnable defers the first load until the layout is attached, so the
        // setRefreshing(true) call in LoadEpaper acts on a layout that is already on screen.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // The connected path hides the retry panel and fires all three requests; the
                // offline path shows the snack and the retry panel and hides the content.
                if (AppConst.isConnected) {
                    layoutconnection.setVisibility(View.GONE);
                    Loadbanner();
                    LoadEpaper();
                    LoadHeader();
                } else {
                    showNetworkSnack();
                    root.setVisibility(View.GONE);
                }
            }
        });

        // Repeats the first-load decision on demand, reading AppConst.isConnected at click time,
        // which the connectivity callback may have changed since the view was created.
        btnretry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppConst.isConnected) {
                    layoutconnection.setVisibility(View.GONE);
                    Loadbanner();
                    LoadEpaper();
                    LoadHeader();
                } else {
                    showNetworkSnack();
                    root.setVisibility(View.GONE);
                }
            }
        });


        // tempurl is still null at this point; Loadbanner fills it before calling setPageCount,
        // and only then does the carousel have pages to ask this listener for.
        carouselView.setImageListener(imageListener);
        // All four card images share onClick, which tells them apart by view id.
        image1.setOnClickListener(this);
        image2.setOnClickListener(this);
        image3.setOnClickListener(this);
        image4.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        // The four cases differ only in the paperlist index: imageview1 to imageview4 open entries
        // 0 to 3, matching the order in which LoadEpaper fills card1 to card4.
        switch (view.getId()) {
            case R.id.imageview1:
                try {
                    // Throws IndexOutOfBoundsException when fewer items were parsed than this
                    // card's position; the catch below absorbs it.
                    NewsItem newsItem = paperlist.get(0);
                    String t = newsItem.getType();
                    // Only the JPEG and PNG MIME types, compared without regard to case, go to the
                    // image viewer; every other type, PDF included, goes to PdfViewActivity.
                    if (t.equalsIgnoreCase("image/jpeg") || t.equalsIgnoreCase("image/png")) {
                        // The image viewer receives the item through static AppConst fields set
                        // just before it starts, with type set to 1, rather than through intent
                        // extras.
                        AppConst.id1 = newsItem.getId();
                        AppConst.type = 1;
                        AppConst.title1 = newsItem.getDatetitle();
                        AppConst.sharepaperurl = newsItem.getShareurl();
                        Intent i = new Intent(getActivity(), ImageViewActivity.class);
                        startActivity(i);

                    } else {
                        // The PDF viewer receives the file URL, the date title and the share URL
                        // as intent extras.
                        Intent i = new Intent(getActivity(), PdfViewActivity.class);
                        // The empty-string prefix turns a null getter result into the text null
                        // rather than a null extra.
                        i.putExtra("murl", "" + newsItem.getPurl());
                        i.putExtra("mtitle", "" + newsItem.getDatetitle());
                        i.putExtra("shareurl", "" + newsItem.getShareurl());
                        startActivity(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Same handling as imageview1, using paperlist index 1.
            case R.id.imageview2:
                try {
                    NewsItem newsItem = paperlist.get(1);
                    String t = newsItem.getType();
                    if (t.equalsIgnoreCase("image/jpeg") || t.equalsIgnoreCase("image/png")) {
                        AppConst.id1 = newsItem.getId();
                        AppConst.type = 1;
                        AppConst.title1 = newsItem.getDatetitle();
                        AppConst.sharepaperurl = newsItem.getShareurl();
                        Intent i = new Intent(getActivity(), ImageViewActivity.class);
                        startActivity(i);

                    } else {
                        Intent i = new Intent(getActivity(), PdfViewActivity.class);
                        i.putExtra("murl", "" + newsItem.getPurl());
                        i.putExtra("mtitle", "" + newsItem.getDatetitle());
                        i.putExtra("shareurl", "" + newsItem.getShareurl());
                        startActivity(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Same handling as imageview1, using paperlist index 2.
            case R.id.imageview3:
                try {
                    NewsItem newsItem = paperlist.get(2);
                    String t = newsItem.getType();
                    if (t.equalsIgnoreCase("image/jpeg") || t.equalsIgnoreCase("image/png")) {
                        AppConst.id1 = newsItem.getId();
                        AppConst.type = 1;
                        AppConst.title1 = newsItem.getDatetitle();
                        AppConst.sharepaperurl = newsItem.getShareurl();
                        Intent i = new Intent(getActivity(), ImageViewActivity.class);
                        startActivity(i);

                    } else {
                        Intent i = new Intent(getActivity(), PdfViewActivity.class);
                        i.putExtra("murl", "" + newsItem.getPurl());
                        i.putExtra("mtitle", "" + newsItem.getDatetitle());
                        i.putExtra("shareurl", "" + newsItem.getShareurl());
                        startActivity(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Same handling as imageview1, using paperlist index 3.
            case R.id.imageview4:
                try {
                    NewsItem newsItem = paperlist.get(3);
                    String t = newsItem.getType();
                    if (t.equalsIgnoreCase("image/jpeg") || t.equalsIgnoreCase("image/png")) {
                        AppConst.id1 = newsItem.getId();
                        AppConst.type = 1;
                        AppConst.title1 = newsItem.getDatetitle();
                        AppConst.sharepaperurl = newsItem.getShareurl();
                        Intent i = new Intent(getActivity(), ImageViewActivity.class);
                        startActivity(i);

                    } else {
                        Intent i = new Intent(getActivity(), PdfViewActivity.class);
                        i.putExtra("murl", "" + newsItem.getPurl());
                        i.putExtra("mtitle", "" + newsItem.getDatetitle());
                        i.putExtra("shareurl", "" + newsItem.getShareurl());
                        startActivity(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    /**
     * Supplies each carousel page on demand; the position runs from 0 to tempurl.size() minus one
     * because that size is the page count passed to setPageCount.
     */
    ImageListener imageListener = new ImageListener() {
        @Override
        public void setImageForPosition(int position, final ImageView imageView) {
            // Loads the page image with the shared options, so pages already fetched come back
            // from the memory or disk cache.
            imageLoader.displayImage(tempurl.get(position), imageView, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // The single shared bar is shown on start and hidden on either failure or
                    // completion.
                    progress.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    progress.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    progress.setVisibility(View.GONE);

                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    // Converts bytes read so far into a percentage; for example, 300 of 1200 bytes
                    // gives 100 × 300 / 1200 = 25.
                    progress.setProgress(Math.round(100.0f * current / total));
                }
            });
        }
    };

    /**
     * Fetches the header widget with a GET request. Unlike the other two requests it keeps
     * Volley's default response caching, and on failure it only logs, so the header keeps whatever
     * text it showed before.
     */
    private void LoadHeader() {
        try {
            StringRequest strReq = new StringRequest(Request.Method.GET,
                    BuildConfig.BASEURL + BuildConfig.HEADERURL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    ParseHeaderDataJson(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("mResponse-Error: ", "" + error.getMessage());
                }
            });

            // Allows 5000 ms before the first timeout, with Volley's default retry count and
            // backoff multiplier; the other two requests use the same policy.
            strReq.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // All three requests are queued under the same tag.
            AppController.getInstance().addToRequestQueue(strReq, "string_req");
        } catch (Exception e) {
        }

    }

    /**
     * Expects a body with status and a widgets array of objects that each carry widget HTML; any
     * missing key throws, and the catch logs it.
     */
    private void ParseHeaderDataJson(String response) {
        try {

            JSONObject jsonObj = new JSONObject(response);

            String status = jsonObj.getString("status");

            // Compares the status with exact case here, whereas the banner and issue parsers
            // accept ok in any case.
            if (status.equals("ok")) {
                JSONArray array = jsonObj.getJSONArray("widgets");
                // Only the first widget is used; an empty array leaves the header unchanged.
                if (array.length() > 0) {
                    JSONObject obj = array.getJSONObject(0);
                    String html = obj.getString("widget");
                    // The rendered HTML is replaced two lines later, so what remains on screen is
                    // the plain date and owner text.
                    txtHeaderInfo.setText(Html.fromHtml("" + html));
                    Document doc = Jsoup.parse(html);
                    // Jsoup returns empty text when a selector matches nothing, so with neither
                    // element present the header becomes a single line break.
                    String date = doc.select("span.current-date").text();
                    String blog = doc.select("div.owner").text();
                    txtHeaderInfo.setText(date + "\n" + blog);
                }

            }
        } catch (Exception e) {
            Log.e("error", "" + e.getMessage().toString());
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The title is set before the URL check, so a card with no image still shows its date. A null
     * URL hides the bar and skips loading, leaving whatever image1 displayed before.
     */
    private void SetImageView1(String tit, String url) {
        try {
            title1.setText(tit);
            if (url == null) {
                pb1.setVisibility(View.GONE);
            } else {
                // The byte-progress callback below is empty; pb1 is only shown and hidden, never
                // advanced.
                imageLoader.displayImage(url, image1, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        pb1.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        pb1.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        pb1.setVisibility(View.GONE);
                    }
                }, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {

                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same as SetImageView1, but for title2, image2 and pb2.
     */
    private void SetImageView2(String tit, String url) {
        try {
            title2.setText(tit);
            if (url == null) {
                pb2.setVisibility(View.GONE);
            } else {
                imageLoader.displayImage(url, image2, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        pb2.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        pb2.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        pb2.setVisibility(View.GONE);
                    }
                }, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {

                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same as SetImageView1, but for title3, image3 and pb3.
     */
    private void SetImageView3(String tit, String url) {
        try {
            title3.setText(tit);
            if (url == null) {
                pb3.setVisibility(View.GONE);
            } else {
                imageLoader.displayImage(url, image3, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        pb3.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        pb3.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        pb3.setVisibility(View.GONE);
                    }
                }, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {

                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same as SetImageView1, but for title4, image4 and pb4.
     */
    private void SetImageView4(String tit, String url) {
        try {
            title4.setText(tit);
            if (url == null) {
                pb4.setVisibility(View.GONE);
            } else {
                imageLoader.displayImage(url, image4, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        pb4.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        pb4.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        pb4.setVisibility(View.GONE);
                    }
                }, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {

                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //Replacing the fragment shown in the container
    public void ReplaceFragment(Fragment someFragment) {
        // commit() schedules the swap rather than running it at once, and it throws if called
        // after the activity has saved its state.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.contaitner, someFragment);
        transaction.commit();
    }

    /**
     * A fresh imageurls on every call, so a refresh never adds to the images of an earlier load.
     * tempurl is replaced together with the carousel page count, which only changes when the
     * response has at least one image. An error, a status other than "ok" or an empty array
     * leaves the carousel and its list as they were.
     */
    private void Loadbanner() {
        imageurls = new ArrayList<>();

        try {
            // Requests the gallery feed; the reply must carry status and an images array of
            // objects that each hold a url.
            StringRequest strReq = new StringRequest(Request.Method.GET,
                    BuildConfig.BASEURL + BuildConfig.GALLARYURL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // Any status other than ok, compared without regard to case, leaves the
                        // carousel untouched.
                        if (obj.getString("status").equalsIgnoreCase("ok")) {
                            JSONArray array = obj.getJSONArray("images");
                            if (array.length() > 0) {
                                for (int z = 0; z < array.length(); z++) {
                                    final JSONObject obj1 = array.getJSONObject(z);
                                    // A missing url key throws JSONException, caught below, which
                                    // leaves imageurls partly filled and tempurl unchanged.
                                    imageurls.add(obj1.getString("url"));
                                }
                                if (imageurls.size() != 0) {
                                    tempurl = new ArrayList<>();
                                    // the carousel shows at most the first six images
                                    for (int l = 0; l < 6 && l < imageurls.size(); l++) {
                                        tempurl.add(imageurls.get(l));
                                    }
                                    // Changing the page count makes the carousel ask imageListener
                                    // for each page again, so tempurl must be assigned before this
                                    // call.
                                    carouselView.setPageCount(tempurl.size());
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("mResponse-Error: ", "" + error.getMessage());
                }
            });
            // Turns off Volley's response cache so each refresh fetches the gallery from the
            // network.
            strReq.setShouldCache(false);
            strReq.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(strReq, "string_req");
        } catch (Exception e) {

        }

    }

    /**
     * Fetches the issue list, turns each post with attachments into a NewsItem in paperlist, then
     * fills up to four cards from it.
     */
    private void LoadEpaper() {

        // The spinner is stopped by both the success listener and the error listener, so every
        // reply clears it.
        swipeRefreshLayout.setRefreshing(true);

        try {
            StringRequest strReq = new StringRequest(Request.Method.GET,
                    BuildConfig.BASEURL + BuildConfig.HOMEEPAPERURL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("epaper-response", response);
                    // Stopped before parsing so that a parse failure cannot leave the spinner
                    // running.
                    swipeRefreshLayout.setRefreshing(false);
                    try {
                        JSONObject jobject = new JSONObject(response);
                        // Any status other than ok shows the failure text and returns before the
                        // cards are touched.
                        if (jobject.getString("status").equalsIgnoreCase("ok")) {
                            // Replaced only by a reply, so until then the cards open the issues
                            // they show.
                            paperlist = new ArrayList<>();
                            JSONArray posts = jobject.getJSONArray("posts");
                            if (posts.length() > 0) {
                                for (int i = 0; i < posts.length(); i++) {
                                    NewsItem pdf = new NewsItem();
                                    JSONObject obj = posts.getJSONObject(i);
                                    JSONArray attachments = obj.getJSONArray("attachments");
                                    // Posts with no attachments are skipped, so a paperlist index
                                    // can be smaller than the post index; for posts 0, 1 and 2
                                    // with post 1 empty, paperlist holds post 0 and post 2.
                                    if (attachments.length() != 0) {
                                        // A post without custom_fields or a date array throws
                                        // JSONException, which ends the loop, skips the card
                                        // update below and shows the failure text.
                                        JSONObject custom_fields = obj.getJSONObject("custom_fields");
                                        JSONArray date = custom_fields.getJSONArray("date");
                                        String datestring = date.getString(0);
                                        pdf.setId("" + obj.getString("id"));
                                        pdf.setTitle("" + obj.getString("title"));
                                        pdf.setShareurl("" + obj.getString("url"));
                                        // Strips the JSON framing from the date array's text form:
                                        // ["12345678"] loses its first two characters in
                                        // substring(2) and its last two in the next step, leaving
                                        // 12345678.
                                        String mDate = String.valueOf(custom_fields.getJSONArray("date"));
                                        String noEx = mDate.substring(2);
                                        String mDateFinal = noEx.substring(0, noEx.length() - 2);
                                        StringBuilder MyString = new StringBuilder(mDateFinal);
                                        // The second index counts the slash inserted first, so
                                        // 12345678 becomes 1234/5678 and then 1234/56/78. Text
                                        // shorter than 6 digits is left as it is.
                                        if (MyString.length() >= 6) {
                                            MyString.insert(4, "/");
                                            MyString.insert(7, "/");
                                        }
                                        // The slash-separated text goes through parseDate, whose
                                        // result, possibly null, becomes the card title.
                                        String fDate = parseDate("" + MyString);
                                        pdf.setDatetitle(fDate);
                                        // Picks the source of the card image: an empty first pdf
                                        // entry, or no pdf key at all, means an image post whose
                                        // picture is attachments[0].images.full.url.
                                        if (custom_fields.has("pdf")) {
                                            // optJSONArray returns null when pdf is not an array,
                                            // and get(0) throws on an empty one; only the text
                                            // length of the first entry decides the branch.
                                            boolean isempty = custom_fields.optJSONArray("pdf").get(0).toString().length() == 0;
                                            if (isempty) {
                                                JSONObject attachmentobj = attachments.getJSONObject(0);
                                                JSONObject images = attachmentobj.getJSONObject("images");
                                                JSONObject full = images.getJSONObject("full");
                                                pdf.setImageurl("" + full.getString("url"));
                                                pdf.setType("" + attachmentobj.getString("mime_type"));
                                            } else {
                                                // For a PDF post the attachment's url becomes the
                                                // file to open and its child field the preview
                                                // image.
                                                JSONObject attachmentobj = attachments.getJSONObject(0);
                                                pdf.setPurl("" + attachmentobj.getString("url"));
                                                pdf.setImageurl("" + attachmentobj.getString("child"));
                                                pdf.setType("" + attachmentobj.getString("mime_type"));
                                            }
                                        } else {
                                            // Without a pdf key the post is handled exactly like
                                            // the empty-pdf case above.
                                            JSONObject attachmentobj = attachments.getJSONObject(0);
                                            JSONObject images = attachmentobj.getJSONObject("images");
                                            JSONObject full = images.getJSONObject("full");
                                            pdf.setImageurl("" + full.getString("url"));
                                            pdf.setType("" + attachmentobj.getString("mime_type"));
                                        }
                                        paperlist.add(pdf);
                                    }
                                }
                            } else {
                                // An empty posts array shows the no-data text here, and the
                                // empty-list check below then sets the same text again.
                                Log.d("data length zero", "");
                                tvempty.setText("No Data Found");
                                tvempty.setVisibility(View.VISIBLE);

                            }
                        } else {
                            tvempty.setText("Something wen't wrong try again");
                            tvempty.setVisibility(View.VISIBLE);
                            return;
                        }

                        // Only the first four items reach the cards, each item at index j filling
                        // card j plus one; cards beyond the list size keep their earlier
                        // visibility and content.
                        if (paperlist.size() != 0) {
                            root.setVisibility(View.VISIBLE);
                            tvempty.setVisibility(View.GONE);
                            for (int j = 0; j < paperlist.size(); j++) {
                                NewsItem cl = paperlist.get(j);
                                if (j == 0) {
                                    card1.setVisibility(View.VISIBLE);
                                    SetImageView1(cl.getDatetitle(), cl.getImageurl());
                                } else if (j == 1) {
                                    card2.setVisibility(View.VISIBLE);
                                    SetImageView2(cl.getDatetitle(), cl.getImageurl());
                                } else if (j == 2) {
                                    card3.setVisibility(View.VISIBLE);
                                    SetImageView3(cl.getDatetitle(), cl.getImageurl());
                                } else if (j == 3) {
                                    card4.setVisibility(View.VISIBLE);
                                    SetImageView4(cl.getDatetitle(), cl.getImageurl());
                                }
                            }

                        } else {
                            tvempty.setText("No Data Found");
                            tvempty.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        tvempty.setText("Something wen't wrong try again");
                        tvempty.setVisibility(View.VISIBLE);
                    }
                }
            }, new Response.ErrorListener() {
                // Network or server errors log the message, show the failure text and stop the
                // spinner; paperlist and the cards keep their earlier content.
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("mResponse-Error: ", "" + error.getMessage());
                    tvempty.setText("Something wen't wrong try again");
                    tvempty.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
            // Disables Volley's response cache, as for the gallery, so a refresh never shows a
            // stale issue list.
            strReq.setShouldCache(false);
            strReq.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(strReq, "string_req");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registering on every resume makes this fragment the listener again after another screen
        // may have replaced it.
        MyApplication.getInstance().setConnectivityListener(this);
    }


    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only records the new state; nothing reloads here, and the next retry, refresh or first
        // load reads the flag.
        AppConst.isConnected = isConnected;
    }


    /**
     * Swipe-to-refresh runs the same three loads; offline it must stop the spinner itself, since
     * no request will come back to clear it.
     */
    @Override
    public void onRefresh() {
        if (AppConst.isConnected) {
            layoutconnection.setVisibility(View.GONE);
            Loadbanner();
            LoadEpaper();
            LoadHeader();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            showNetworkSnack();
            root.setVisibility(View.GONE);

        }

    }

    // Showing the network status in Snackbar
    public void showNetworkSnack() {
        // Reveals the retry panel alongside the long-duration message, so the user has a way back
        // once the connection returns.
        layoutconnection.setVisibility(View.VISIBLE);
        Snackbar snackbar = Snackbar
                .make(coordinatelayout, "Please check your internet connection!",
                        Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(Color.RED);
        View sbView = snackbar.getView();
        // snackbar_text is the message view inside the design library's Snackbar layout; it is
        // recoloured yellow here.
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();

    }

    //showing simple "Try again" snack
    public void showSnack() {
        // Like showNetworkSnack but with a plain Try again message in white and no action colour.
        layoutconnection.setVisibility(View.VISIBLE);
        Snackbar snackbar = Snackbar
                .make(coordinatelayout, "Try again",
                        Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Parses the input with the slash pattern and formats the result with the dash pattern; a
     * ParseException is printed and the method returns null.
     */
    public String parseDate(String inputDate) {
        SimpleDateFormat inputParser = new SimpleDateFormat("yyyy/mm/dd");
        SimpleDateFormat outputParser = new SimpleDateFormat("dd-mm-yyyy");
        String outputDate = null;
        java.util.Date date = null;

        try {
            date = inputParser.parse(inputDate);
            outputDate = outputParser.format(date);
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        return outputDate;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
