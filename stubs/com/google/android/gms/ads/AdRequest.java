/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members that the app calls. */
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class AdRequest {
    /** The error code of a load that failed for want of a network. */
    static final int ERROR_CODE_NETWORK_ERROR = 2;

    public interface Answer {
        void loaded();
        void failed(int errorCode);
    }

    /**
     * Answers on the main thread after the caller has returned: loaded when the device has a
     * connected network, else failed with the network-error code.
     */
    public void load(final Context context, final Answer answer) {
        // Only connectivity decides the outcome here, unlike the SDK, which fetches an ad over the
        // network and can fail for other reasons.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo network = manager.getActiveNetworkInfo();
                if (network != null && network.isConnected()) {
                    answer.loaded();
                } else {
                    answer.failed(ERROR_CODE_NETWORK_ERROR);
                }
            }
        });
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
