// Stand-in for the ad service's banner view (ads are a service that is not rebuilt here): it fetches
// nothing and, once an ad is requested, shows the plain placeholder text "Ad".
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        setText("Ad");
    }
}
