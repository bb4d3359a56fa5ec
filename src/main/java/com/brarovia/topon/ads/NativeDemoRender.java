/*
 * Renders a feed ad by inflating its layout with the context given to the constructor, ignoring
 * the one passed to createView. renderAdView then fills in the title, text and icon and adds the
 * whole ad view to mClickView, which getClickView hands out. Nothing in this class clears that
 * list, so every rendered view stays in it.
 */
package com.brarovia.topon.ads;

import app.download.util.DownloadUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.anythink.nativead.api.ATNativeAdRenderer;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.vellarex.adlib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a feed ad's icon, title and text. The whole ad view is its click view.
 */
public class NativeDemoRender implements ATNativeAdRenderer<CustomNativeAd> {

    Context mContext;
    List<View> mClickView = new ArrayList<>();

    public NativeDemoRender(Context context) {
        mContext = context;
    }

    @Override
    public View createView(Context context, int networkFirmId) {
        return LayoutInflater.from(mContext).inflate(R.layout.hh_native_demo, null);
    }

    @Override
    public void renderAdView(View view, CustomNativeAd ad) {
        TextView titleView = view.findViewById(R.id.hh_native_title);
        TextView descView = view.findViewById(R.id.hh_native_desc);
        ImageView iconView = view.findViewById(R.id.hh_native_icon);
        titleView.setText(ad.getTitle());
        descView.setText(ad.getDescriptionText());
        DownloadUtils.loadImage(ad.getIconImageUrl()).into(iconView);
        mClickView.add(view);
    }

    public List<View> getClickView() {
        return mClickView;
    }
}
