// Stand-in for the ad SDK (com.anythink): the content of a native ad, read by renderers.
package com.anythink.nativead.unitgroup.api;

import java.util.List;

/**
 * Content is set only by this constructor, whereas the SDK's class has setters through which
 * adapters fill it.
 */
public abstract class CustomNativeAd {
    private final String title;
    private final String descriptionText;
    private final String iconImageUrl;
    private final List<String> imageUrlList;

    protected CustomNativeAd(String title, String descriptionText, String iconImageUrl, List<String> imageUrlList) {
        this.title = title;
        this.descriptionText = descriptionText;
        this.iconImageUrl = iconImageUrl;
        this.imageUrlList = imageUrlList;
    }

    public String getTitle() {
        return title;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public String getIconImageUrl() {
        return iconImageUrl;
    }

    public List<String> getImageUrlList() {
        return imageUrlList;
    }
}
