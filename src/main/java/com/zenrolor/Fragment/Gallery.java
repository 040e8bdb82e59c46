/*
 * Fetches the list of gallery images from the server and shows them in a grid through a
 * GalleryImageAdapter. A load runs at view creation when AppConst.isConnected is true, and again
 * on each swipe refresh. Each image record keeps only its id and URL, stored in a shared PaperItem
 * list. The progress bar and the swipe indicator are turned off on success, on a parse error and
 * on a network error. Back replaces the container with Home.
 */
package com.zenrolor.Fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.zenrolor.BuildConfig;
import com.zenrolor.Model.PaperItem;
import com.zenrolor.R;
import com.zenrolor.Uitls.AppConst;
import com.zenrolor.Uitls.AppController;
import com.zenrolor.Uitls.ConnectivityReceiver;
import com.zenrolor.adapter.GalleryImageAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements only the refresh listener, so it reads AppConst.isConnected but never updates it.
 */
public class Gallery extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    ProgressBar pbar;
    GridView gridview;
    ProgressDialog pDialog;
    /**
     * One list instance lives as long as the fragment and is reused by every load.
     */
    List<PaperItem> imagelist = new ArrayList<>();

    /**
     * Taken from the shared singleton and initialised again with a default configuration on each
     * view creation.
     */
    protected ImageLoader imageLoader;
    SwipeRefreshLayout swipeRefreshLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        // The connection state is read once here. Any later change depends on code outside this
        // fragment.
        AppConst.isConnected = ConnectivityReceiver.isConnected();

        getActivity().setTitle("");
        getActivity().setTitle("Gallery");

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

        gridview = view.findViewById(R.id.gridview);
        pbar = view.findViewById(R.id.pb);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // The first load starts directly and shows pbar, not the swipe indicator. When offline the
        // user sees only a short toast and no retry control.
        if (AppConst.isConnected)
            LoadGallery();
        else
            Toast.makeText(getActivity(), getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();

        return view;
    }

    private void LoadGallery() {
        pbar.setVisibility(View.VISIBLE);
        // The same list is cleared here and again by each response before it fills it, so a
        // refresh, even one started while another load is in flight, replaces the images instead
        // of appending to them.
        imagelist.clear();
        // The URL is the base URL plus the gallery path and takes no category id.
        StringRequest request = new StringRequest(Request.Method.GET, BuildConfig.BASEURL + BuildConfig.GALLARYURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pbar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                try {
                    JSONObject mainObject = new JSONObject(response);
                    if (mainObject.getString("status").equalsIgnoreCase("ok")) {
                        // An empty images array or a non-"ok" status leaves the grid's adapter as
                        // it was.
                        if (mainObject.getJSONArray("images").length() > 0) {
                            JSONArray jsonArray = mainObject.getJSONArray("images");
                            imagelist.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                PaperItem paperItem = new PaperItem();
                                paperItem.setId(jsonObject.getString("id"));
                                paperItem.setUrl(jsonObject.getString("url"));
                                imagelist.add(paperItem);
                            }
                            if (imagelist.size() != 0) {
                                // A fresh adapter over the shared list is set after each non-empty
                                // load.
                                GalleryImageAdapter galleryImageAdapter = new GalleryImageAdapter(getActivity(), imagelist);
                                gridview.setAdapter(galleryImageAdapter);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // The indicators are turned off again here, so they end up hidden whichever
                    // path the parse takes.
                    e.printStackTrace();
                    pbar.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("mResponse-Error: ", error.getMessage() + "");
                pbar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        // Allows 5000 ms for the first attempt with Volley's default retries and backoff. Caching
        // is left at Volley's default setting here.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(request, "string_req");
    }

    @Override
    public void onRefresh() {
        if (AppConst.isConnected)
            LoadGallery();
        else {
            // Offline, the indicator the swipe started is stopped at once, because no request will
            // be made to clear it.
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getActivity(), getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view has to be focusable and hold focus, or back presses never reach this key
        // listener.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, final int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            // Back, acted on when the key is released, swaps the container to a
                            // new Home fragment instead of popping the back stack, and returning
                            // true consumes the key.
                            Home newsFrag = new Home();
                            FragmentManager fragmentManager = getFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.contaitner, newsFrag);
                            fragmentTransaction.commit();
                            return true;
                    }
                }
                // Key-down events and every other key pass through unhandled.
                return false;
            }
        });
    }
}
