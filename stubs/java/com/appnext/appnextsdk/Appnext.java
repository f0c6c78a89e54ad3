package com.appnext.appnextsdk;

import android.content.Context;

/**
 * Stand-in for the Appnext ad SDK, which no registry here serves: it only keeps whether the ad
 * bubble shows, and shows no ad.
 */
public class Appnext {
    private boolean bubbleVisible = false;

    public Appnext(Context context) {
    }

    /**
     * The ID is ignored here, while the real SDK uses it for ad requests.
     */
    public void setAppID(String appID) {
    }

    public void showBubble() {
        bubbleVisible = true;
    }

    public boolean isBubbleVisible() {
        return bubbleVisible;
    }

    public void hideBubble() {
        bubbleVisible = false;
    }
}
