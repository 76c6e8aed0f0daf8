package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.model.LineItem;

import java.util.HashMap;

/**
 * What the factory hands to a slot controller that it creates.
 */
public class BaseAdSlotControllerParameters {
    public String mSlotName;
    public LineItem.AdSlotType mSlotType;
    public AdRemoteService mRemoteService;
    public AdReportService mReportService;
    public AdConfiguration mConfiguration;
    public ClientConfigOptions mClientConfigurationOptions;
    public String mAppId;
    public int mClientId;
    public HashMap<String, AdService> mAdServiceMap;
    /**
     * The factory that created the controller: its AdsDelegate, global targeting, credit queue and
     * local storage.
     */
    public DefaultAdFactory mFactory;
    /**
     * Size limits of a banner, in pixels; -1 for none.
     */
    public int mMaxWidth = -1;
    public int mMaxHeight = -1;
}
