/*
 * Loads the e-paper issues of one category from the server and shows them newest first in a grid.
 * The category comes from AppConst.id, and AppConst.isConnected decides whether a load runs.
 * LoadEpaper turns each JSON post into a NewsItem and hands the sorted list to an Epaper1Adapter.
 * A load starts from the deferred start-up runnable, the retry button or a swipe. A tap on an
 * image issue hands its details to ImageViewActivity through static AppConst fields, while a tap
 * on any other issue sends PdfViewActivity intent extras.
 */
package com.zenrolor.Fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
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
import com.zenrolor.adapter.Epaper1Adapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the swipe listener for reloads and as the connectivity listener, which keeps
 * AppConst.isConnected current once onResume has registered it.
 */
public class EpaperFrag1 extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ConnectivityReceiver.ConnectivityReceiverListener {

    CoordinatorLayout coordinatelayout;
    LinearLayout noconnection, layoutconnection;
    TextView txtError, tvempty;
    Button btnretry;

    AppConst ac = new AppConst();
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Taken from the library's shared singleton and initialised again with a default configuration
     * on every view creation.
     */
    protected ImageLoader imageLoader;

    ProgressBar mpb;
    GridView gridview;
    /**
     * Replaced by a fresh list at the start of each load, so a response fills only its own list,
     * and that list is what the new adapter receives.
     */
    List<NewsItem> lnewlist;

    /**
     * Copied once per view creation and appended to the request URL, so a later change to
     * AppConst.id takes effect only when the view is rebuilt.
     */
    String id;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_epaper, container, false);
        // The connection state is read once here, and after that it changes only through
        // onNetworkConnectionChanged.
        AppConst.isConnected = ConnectivityReceiver.isConnected();

        getActivity().setTitle("");
        // Concatenating with "" turns a null AppConst.title into the text "null" rather than
        // throwing.
        getActivity().setTitle("" + AppConst.title);

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

        coordinatelayout = view.findViewById(R.id.coordinatelayout);
        layoutconnection = view.findViewById(R.id.layoutconnection);
        btnretry = view.findViewById(R.id.btnretry);
        tvempty = view.findViewById(R.id.tvempty);
        txtError = view.findViewById(R.id.txterror);
        mpb = view.findViewById(R.id.mpb);
        gridview = view.findViewById(R.id.gridview);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);

        id = AppConst.id;

        swipeRefreshLayout.setOnRefreshListener(this);
        // Posting defers the first load until the view is attached, so the refresh indicator that
        // LoadEpaper switches on is actually drawn.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                if (AppConst.isConnected) {
                    layoutconnection.setVisibility(View.GONE);
                    LoadEpaper();
                } else
                    showNetworkSnack();
            }
        });

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The grid's own adapter, so the tap opens the issue shown even while a
                    // reload fills a new list.
                    NewsItem newsItem = (NewsItem) parent.getItemAtPosition(position);
                    // The type is compared ignoring case, and only JPEG and PNG go to the image
                    // viewer. Any exception raised while reading the item is printed by the catch
                    // below, and the tap then does nothing.
                    if (newsItem.getType().equalsIgnoreCase("image/jpeg") || newsItem.getType().equalsIgnoreCase("image/png")) {
                        // The image viewer receives these values through shared static fields
                        // instead of intent extras, so each image tap overwrites them.
                        AppConst.id1 = newsItem.getId();
                        AppConst.title1 = newsItem.getDatetitle();
                        AppConst.sharepaperurl = newsItem.getShareurl();
                        getActivity().startActivity(new Intent(getActivity(), ImageViewActivity.class));
                    } else {
                        Intent i = new Intent(getActivity(), PdfViewActivity.class);
                        // Each extra is prefixed with "", so a missing value arrives as the text
                        // "null" and not as a null extra.
                        i.putExtra("murl", "" + newsItem.getPurl());
                        i.putExtra("mtitle", "" + newsItem.getDatetitle());
                        i.putExtra("shareurl", "" + newsItem.getShareurl());
                        getActivity().startActivity(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btnretry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppConst.isConnected) {
                    layoutconnection.setVisibility(View.GONE);
                    // The retry panel is hidden before the request starts, and the error paths
                    // show only tvempty, not the panel.
                    LoadEpaper();
                } else
                    showNetworkSnack();
            }
        });
        return view;
    }

    private void LoadEpaper() {
        // The indicator is switched off in both the success and the error listener, so every
        // request that finishes clears it.
        swipeRefreshLayout.setRefreshing(true);
        lnewlist = new ArrayList<>();
        // The request URL is the base URL, then the e-paper sub path, then the category id, with
        // no separator added between them.
        StringRequest singleReq = new StringRequest(Request.Method.GET, BuildConfig.BASEURL + BuildConfig.ALLEPAPERSUBURL + id, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                swipeRefreshLayout.setRefreshing(false);
                try {
                    JSONObject mainObject = new JSONObject(response);
                    // When the status is not "ok" the response is ignored: nothing is shown, and
                    // the grid keeps its previous adapter.
                    if (mainObject.getString("status").equalsIgnoreCase("ok")) {

                        // An empty "term" is treated as a failed lookup, so the posts are not read
                        // at all.
                        if (mainObject.getString("term").equals("")) {
                            tvempty.setText("Something wen't wrong try again");
                            tvempty.setVisibility(View.VISIBLE);
                        } else {
                            JSONArray jarr = mainObject.getJSONArray("posts");
                            for (int index = 0; index < jarr.length(); index++) {

                                NewsItem newsItem = new NewsItem();

                                JSONObject post = jarr.getJSONObject(index);
                                newsItem.setId(post.getString("id"));
                                newsItem.setTitle(post.getString("title"));
                                newsItem.setShareurl(post.getString("url"));

                                JSONObject customFields = post.getJSONObject("custom_fields");

                                // The raw first element is stored as the sort key. Because it has
                                // the eight-digit YYYYMMDD shape, comparing it as a string orders
                                // it by date.
                                newsItem.setDate("" + customFields.getJSONArray("date").getString(0));
                                // strip the surrounding ["..."] of the array text, then add slashes after year and month
                                String holder = String.valueOf(customFields.getJSONArray("date")).substring(2);
                                // Drops the closing quote and bracket. Worked shape: ["YYYYMMDD"]
                                // gives YYYYMMDD"] after substring(2), then YYYYMMDD.
                                String mdate = holder.substring(0, holder.length() - 2);
                                StringBuilder sb = new StringBuilder(mdate);
                                // Assumes the date value is eight digits. Worked shape: array text
                                // ["YYYYMMDD"] becomes YYYYMMDD, the first insert gives YYYY/MMDD,
                                // and the second lands after the month to give YYYY/MM/DD, the
                                // form parseDate reads. Shorter text is left as it is, and
                                // parseDate gives null for it.
                                if (sb.length() >= 6) {
                                    sb.insert(4, "/");
                                    sb.insert(7, "/");
                                }

                                newsItem.setDatetitle(parseDate("" + sb));

                                JSONArray attachments = post.getJSONArray("attachments");

                                // Three cases are handled here. A non-empty pdf field with exactly
                                // one attachment supplies the PDF URL, a preview image from
                                // "child" and the MIME type. An empty pdf field, or no pdf field,
                                // with exactly four attachments supplies the first attachment's
                                // full-size image URL and type. Any other attachment count leaves
                                // the URL and type unset.
                                if (customFields.has("pdf")) {
                                    JSONArray l = customFields.optJSONArray("pdf");
                                    // An empty pdf array makes get(0) throw a JSONException, which
                                    // ends the whole parse at the catch below.
                                    String s = l.get(0).toString();
                                    if (s.length() != 0) {
                                        if (attachments.length() == 1) {
                                            JSONObject jobj = attachments.getJSONObject(0);
                                            newsItem.setPurl(jobj.getString("url"));
                                            newsItem.setImageurl("" + jobj.getString("child"));
                                            newsItem.setType(jobj.getString("mime_type"));
                                        }

                                    } else {
                                        if (attachments.length() == 4) {
                                            JSONObject jobj = attachments.getJSONObject(0);
                                            newsItem.setImageurl("" + jobj.getJSONObject("images").getJSONObject("full").getString("url"));
                                            newsItem.setType(jobj.getString("mime_type"));
                                        }
                                    }
                                } else {
                                    if (attachments.length() == 4) {
                                        JSONObject jobj = attachments.getJSONObject(0);
                                        newsItem.setImageurl("" + jobj.getJSONObject("images").getJSONObject("full").getString("url"));
                                        newsItem.setType(jobj.getString("mime_type"));
                                    }

                                }
                                lnewlist.add(newsItem);
                                // The list is re-sorted by the YYYYMMDD date and reversed on
                                // every pass, so only the state after the last item matters:
                                // newest first.
                                Collections.sort(lnewlist, new Comparator<NewsItem>() {
                                    @Override
                                    public int compare(NewsItem o1, NewsItem o2) {
                                        return o1.getDate().compareTo(o2.getDate());
                                    }
                                });
                                Collections.reverse(lnewlist);
                            }

                            // Shows "Not Found" when the posts array was empty; the grid is not
                            // given a new adapter in that case.
                            if (lnewlist.size() == 0) {
                                tvempty.setText("Not Found");
                                tvempty.setVisibility(View.VISIBLE);
                            } else {
                                tvempty.setVisibility(View.GONE);
                                // A new adapter is built on each successful load instead of
                                // updating the old one.
                                Epaper1Adapter epaper1Adapter = new Epaper1Adapter(getActivity(), lnewlist);
                                gridview.setAdapter(epaper1Adapter);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A JSONException at any point abandons the items parsed so far. The grid
                    // keeps its old adapter, and the error text is shown.
                    e.printStackTrace();
                    tvempty.setText("Something wen't wrong try again");
                    tvempty.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The message is concatenated with "", so a null error message is logged as the
                // text "null".
                VolleyLog.d("Error: ", error.getMessage() + "");
                tvempty.setText("Something wen't wrong try again");
                tvempty.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        // The response is kept out of Volley's cache, so every load or refresh goes to the
        // network.
        singleReq.setShouldCache(false);
        // Allows 5000 ms for the first attempt and uses Volley's default retry count and backoff
        // multiplier.
        singleReq.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(singleReq, "string_req");
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Records the new state, which the retry button and onRefresh consult before loading. It
        // does not start a load by itself.
        AppConst.isConnected = isConnected;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered on every resume, so connectivity changes reach this fragment
        // only after it has resumed.
        MyApplication.getInstance().setConnectivityListener(this);
        // The root view must be focusable and focused to receive key events; otherwise the back
        // key would bypass this listener.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, final int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            // Back, acted on when the key is released, swaps the container to a
                            // new EpaperFrag instead of popping the back stack, and returning true
                            // consumes the key.
                            EpaperFrag newsFrag = new EpaperFrag();
                            FragmentManager fragmentManager = getFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.contaitner, newsFrag);
                            fragmentTransaction.commit();
                            return true;
                    }
                }

                // Every other key, and the key-down half of back, is left for normal handling.
                return false;
            }
        });
    }

    public void showNetworkSnack() {
        // Shows the retry panel together with a long snackbar that has yellow text. The panel
        // stays visible until a retry or refresh hides it.
        layoutconnection.setVisibility(View.VISIBLE);
        Snackbar snackbar = Snackbar
                .make(coordinatelayout, "Please check your internet connection!", Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(Color.RED);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    public void showSnack() {
        // Shows the same retry panel, with a "Try again" snackbar in white text.
        layoutconnection.setVisibility(View.VISIBLE);
        Snackbar snackbar = Snackbar
                .make(coordinatelayout, "Try again", Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    @Override
    public void onRefresh() {
        if (AppConst.isConnected) {
            layoutconnection.setVisibility(View.GONE);
            LoadEpaper();
        } else {
            // Offline, no request will clear the indicator the swipe gesture started, so it is
            // stopped here.
            swipeRefreshLayout.setRefreshing(false);
            showNetworkSnack();
        }
    }

    /**
     * Parses the slashed YYYY/MM/DD form and formats it again in day-first order separated by
     * dashes. On a ParseException the trace is printed and null is returned, and that null becomes
     * the item's date title.
     */
    public String parseDate(String inputDate) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy/mm/dd");
        SimpleDateFormat fmtOut = new SimpleDateFormat("dd-mm-yyyy");
        String str = null;
        try {
            str = fmtOut.format(fmt.parse(inputDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
