/*
 * Lists the e-paper sections in a grid and hands the chosen one to the issue list. On creation it
 * records the current connectivity in AppConst.isConnected and posts a first refresh. onRefresh
 * also runs on a swipe or a retry tap, and either loads the sections through Volley or shows the
 * offline bar and a snackbar. While resumed, the fragment is the connectivity listener, so
 * broadcasts keep AppConst.isConnected current. The chosen section's id and title travel through
 * static AppConst fields, not fragment arguments.
 */
package com.zenrolor.Fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.zenrolor.BuildConfig;
import com.zenrolor.Model.NewsItem;
import com.zenrolor.R;
import com.zenrolor.Uitls.AppConst;
import com.zenrolor.Uitls.AppController;
import com.zenrolor.Uitls.ConnectivityReceiver;
import com.zenrolor.Uitls.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The e-paper sections. A tap stores the section in AppConst.id and AppConst.title and shows its
 * issues in EpaperFrag1. Back returns to Home.
 */
public class EpaperFrag extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ConnectivityReceiver.ConnectivityReceiverListener {

    CoordinatorLayout coordinatelayout;
    LinearLayout layoutconnection;
    TextView tvempty;
    Button btnretry;
    SwipeRefreshLayout swipeRefreshLayout;
    GridView gridview;
    /**
     * Rebuilt on each successful load and null before the first one; item clicks index into it by
     * grid position.
     */
    List<NewsItem> sectionlist;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_epaper, container, false);
        // Sets the flag before onResume registers the listener, so the first onRefresh has a value
        // to check.
        AppConst.isConnected = ConnectivityReceiver.isConnected();

        getActivity().setTitle("E-Paper");

        coordinatelayout = view.findViewById(R.id.coordinatelayout);
        layoutconnection = view.findViewById(R.id.layoutconnection);
        btnretry = view.findViewById(R.id.btnretry);
        tvempty = view.findViewById(R.id.tvempty);
        gridview = view.findViewById(R.id.gridview);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Posted so the first load runs after this method has returned the view.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                onRefresh();
            }
        });

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position maps straight into sectionlist because the adapter's titles
                // were built in the same order.
                NewsItem section = sectionlist.get(position);
                AppConst.id = section.getId();
                AppConst.title = section.getTitle();
                ReplaceFragment(new EpaperFrag1());
            }
        });

        btnretry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
        return view;
    }

    private void LoadSections() {
        // Shows the spinner for loads started by the retry button or the first post, not just by a
        // swipe.
        swipeRefreshLayout.setRefreshing(true);
        StringRequest strReq = new StringRequest(Request.Method.GET, BuildConfig.BASEURL + BuildConfig.EPAPERSECTIONURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                swipeRefreshLayout.setRefreshing(false);
                try {
                    JSONObject mainObject = new JSONObject(response);
                    if (mainObject.getString("status").equalsIgnoreCase("ok")) {
                        // Each object in "sections" becomes one NewsItem and one title, in array
                        // order; for example two objects give a two-cell grid.
                        JSONArray jarr = mainObject.getJSONArray("sections");
                        sectionlist = new ArrayList<>();
                        List<String> titles = new ArrayList<>();
                        for (int index = 0; index < jarr.length(); index++) {
                            JSONObject obj = jarr.getJSONObject(index);
                            NewsItem section = new NewsItem();
                            // A missing id or title throws into the catch below, so the grid keeps
                            // its earlier adapter and the error text is shown.
                            section.setId(obj.getString("id"));
                            section.setTitle(obj.getString("title"));
                            sectionlist.add(section);
                            titles.add(section.getTitle());
                        }
                        // The text is visible only when the array is empty; "Not Found" is set
                        // either way but stays hidden otherwise.
                        tvempty.setVisibility(jarr.length() == 0 ? View.VISIBLE : View.GONE);
                        tvempty.setText("Not Found");
                        // simple_list_item_1 shows each section as a plain line of text.
                        gridview.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
                    } else {
                        tvempty.setText("Something wen't wrong try again");
                        tvempty.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    tvempty.setText("Something wen't wrong try again");
                    tvempty.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Appending "" turns a null message into the text "null".
                VolleyLog.d("Error: ", error.getMessage() + "");
                tvempty.setText("Something wen't wrong try again");
                tvempty.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        strReq.setShouldCache(false);
        strReq.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq, "string_req");
    }

    @Override
    public void onRefresh() {
        // Uses the stored flag rather than asking the system, so it reflects the last broadcast or
        // the value set in onCreateView.
        if (AppConst.isConnected) {
            layoutconnection.setVisibility(View.GONE);
            LoadSections();
        } else {
            // Stops the spinner that a swipe starts even when no load will follow.
            swipeRefreshLayout.setRefreshing(false);
            showNetworkSnack();
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only the flag is stored; the sections are not reloaded when the connection comes back.
        AppConst.isConnected = isConnected;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume makes this fragment the single listener, replacing whichever screen set
        // itself before.
        MyApplication.getInstance().setConnectivityListener(this);
        // The view must be focusable and focused for key events to reach the key listener set
        // below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Back, on key up, replaces this screen with Home.
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP makes one press of Back cause one replace.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    ReplaceFragment(new Home());
                    return true;
                }
                // Returning false lets other keys, and the down event of Back, go on to default
                // handling.
                return false;
            }
        });
    }

    public void showNetworkSnack() {
        // The retry layout is shown together with the snackbar, so the user has a button to try
        // again.
        layoutconnection.setVisibility(View.VISIBLE);
        Snackbar snackbar = Snackbar
                .make(coordinatelayout, "Please check your internet connection!", Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        // snackbar_text is the design library's id for the snackbar's message view.
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    private void ReplaceFragment(Fragment someFragment) {
        // The manager that holds this fragment, so replacing R.id.contaitner swaps this fragment
        // itself out; no back stack entry is added.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.contaitner, someFragment);
        transaction.commit();
    }
}
