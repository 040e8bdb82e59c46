package com.zenrolor.Uitls;

import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * The application: registers ConnectivityReceiver for connectivity changes and hands them to the
 * screen that set itself as the listener.
 */
public class MyApplication extends AppController {

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(new ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized MyApplication getInstance() {
        return (MyApplication) AppController.getInstance();
    }

    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }
}
