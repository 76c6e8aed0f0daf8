/*
 * Holds the shared state and helpers of an ad slot controller. This covers the slot's name and
 * type, the services and configuration taken from a parameters object, local targeting key/values,
 * and per-load tracking flags and timings. validateAdModel and isClientTargetingValid check a
 * returned line item. getUnfulfilledMask then merges the server's bitmask with the client-side
 * failure flags, and getImpressionId picks a non-null id for reporting. Each creative-adapter
 * lifecycle hook is fanned out to the services in the copied service map that implement
 * AdLifeCycleService.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.AdSlotResult;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.IntentHelper;

import java.util.HashMap;
import java.util.UUID;

public abstract class BaseAdSlotController
{
  private final String mSlotName;
  private final LineItem.AdSlotType mSlotType;
  private final AdTargetingParameters mLocalTargeting;
  private final Context mActivityContext;
  private final AdRemoteService mRemoteService;
  private final AdReportService mReportService;
  private final AdConfiguration mConfiguration;
  private final ClientConfigOptions mClientConfigOptions;
  /**
   * A private copy of the map passed in, or null when that map was null or empty, so every reader
   * must null-check it as forEachLifeCycleService does.
   */
  private final HashMap<String, AdService> mAdServiceMap;
  final protected int mClientId;
  final protected String mAppId;
  private final Handler mHandler;
  
  // "cause" information
  protected boolean mClientTargetingFailed;
  /**
   * Read with mClientTargetingFailed by getUnfulfilledMask to add cause codes; both are cleared by
   * setInternalAdParametersToInitial.
   */
  protected boolean mProviderFailed;
  // "result" information
  protected int mCreativesAttempted;
  // "request"/latency/load times
  protected long mLoadStartTime;
  /**
   * Both load timestamps start at 0 and go back to 0 on every reset.
   */
  protected long mLoadCompleteTime;
  
  public AdConfiguration getConfiguration()
  {
    return mConfiguration;
  }

  public AdRemoteService getRemoteService()
  {
    return this.mRemoteService;
  }

  public AdReportService getReportService()
  {
    return this.mReportService;
  }

  public BaseAdSlotController(Context context, BaseAdSlotControllerParameters parameters)
  {
    // This runs before any final field is assigned. An overriding subclass version would run
    // before the subclass's own fields are initialised, so it must not rely on them.
    this.setInternalAdParametersToInitial();
    
    this.mActivityContext = context;
    this.mSlotName = parameters.mSlotName;
    this.mSlotType = parameters.mSlotType;
    this.mRemoteService = parameters.mRemoteService;
    this.mReportService = parameters.mReportService;
    // The targeting set starts empty and belongs to this controller. The add/remove methods change
    // it in place, and getLocalTargetingParameters hands out this same instance.
    this.mLocalTargeting = new AdTargetingParameters();
    this.mConfiguration = parameters.mConfiguration;
    this.mClientConfigOptions = parameters.mClientConfigurationOptions;
    this.mAppId = parameters.mAppId;
    this.mClientId = parameters.mClientId;

    HashMap<String, AdService> adServiceMap = parameters.mAdServiceMap;
    // The entries are copied so later changes to the caller's map do not reach this controller; an
    // empty map is normalised to null.
    if ((adServiceMap != null) && (!adServiceMap.isEmpty()))
    {
      this.mAdServiceMap = new HashMap<String, AdService>();
      this.mAdServiceMap.putAll(adServiceMap);
    }
    else
    {
      this.mAdServiceMap = null;
    }

    // Bound to the context's main looper, so work posted through getHandler runs on the UI thread
    // whatever thread posts it.
    this.mHandler = new Handler(context.getMainLooper());
  }
  
  public Context getActivityContext()
  {
    return this.mActivityContext;
  }

  public String getAdSlotName()
  {
    return this.mSlotName;
  }

  public LineItem.AdSlotType getAdSlotType()
  {
      return this.mSlotType;
  }

  public Handler getHandler()
  {
    return this.mHandler;
  }
  
  public ClientConfigOptions getClientConfigOptions()
  {
    return this.mClientConfigOptions;
  }

  public void addTargetingParameter(String name, AdTargetingValue value)
  {
    this.mLocalTargeting.add(name, value);
  }
  
  public void removeTargetingParameter(String key)
  {
    this.mLocalTargeting.remove(key);
  }
  
  public void removeAllTargetingParameters()
  {
    this.mLocalTargeting.removeAll();
  }
  
  public AdTargetingParameters getLocalTargetingParameters()
  {
    return this.mLocalTargeting;
  }

  public HashMap<String, AdService> getAdServiceMap()
  {
    return this.mAdServiceMap;
  }

  public boolean openURL(String url)
  {
    return IntentHelper.launchBrowser(this.mActivityContext, url);
  }
  
  /**
   * Performs some basic checks to see if the ad object is what we expect
   */
  protected AdValidation validateAdModel(LineItem ad)
  {
      AdValidation validation = new AdValidation();
      
      // An AdValidation with no errorMessage means valid. A null ad, a line item id of 0 or
      // missing content all give the same message and are checked before slot type. For example,
      // an ad with id 0 and the wrong type reports "selectAds did not return an ad".
      if ((ad == null) || (ad.getLineItemId() == 0) || (ad.hasAdContent() == false))
      {
        validation.errorMessage = "selectAds did not return an ad";
      }
      else if (ad.getAdSlotType() != this.mSlotType)
      {
        validation.errorMessage = "wrong ad slot type";
      }
      
      return validation;
  }
  
  protected boolean isClientTargetingValid(LineItem ad)
  {
    // Verify client targeting
    if (ad.hasClientTargeting() == false)
    {
      // Ads without client targeting pass. The ad itself must be non-null, since it is
      // dereferenced here.
      return true;
    }

    // Each call flattens the current local targeting into a fresh map and evaluates the ad's
    // targeting rule against that snapshot.
    HashMap<String, Object> params = new HashMap<String, Object>();
    mLocalTargeting.addToMap(params);
    return ad.getClientTargeting().evaluate(params);
  }

  public String getImpressionId(AdSlotResult result, String defaultId)
  {
    // Falls back in order: the ad's impression id, the result's request id, defaultId, then a
    // random UUID. For example, an ad with a null impression id in a result with requestId "r1"
    // yields "r1", so the return value is never null.
    String retVal = null;
    
    if (result != null)
    {
      if (result.ad != null)
      {
        retVal = result.ad.getImpressionId();
      }
      
      if (retVal == null)
      {
        retVal = result.requestId;
      }
    }
    
    if (retVal == null)
    {
      retVal = defaultId;
    }
    
    if (retVal == null)
    {
      // Only reached when every other source is null; each such call returns a different id.
      retVal = UUID.randomUUID().toString();
    }
    
    return retVal;
  }
  
  /**
   * Returns a reportable (e.g. client-side) unfulfilled mask that represents any ad-centric issues we had.
   */
  protected String getUnfulfilledMask(AdSlotResult result)
  {
    AdEvent.UnfulfilledBitmask mask;
    // A null result or an empty server bitmask starts a fresh mask; otherwise the server's string
    // is parsed so the client codes are added on top of it.
    if ((result == null) || (TextUtils.isEmpty(result.serverUnfulfilledBitmask)))
    {
        mask = new AdEvent.UnfulfilledBitmask();
    }
    else
    {
        mask = new AdEvent.UnfulfilledBitmask(result.serverUnfulfilledBitmask);
    }

    // Cause code for failed client targeting
    if (this.mClientTargetingFailed)
    {
        mask.addCauseCode(AdEvent.UnfulfilledBitmask.CLIENT_TARGETING_FAILED_C28);
    }
    
    // Cause code for a failed provider
    if (this.mProviderFailed)
    {
      mask.addCauseCode(AdEvent.UnfulfilledBitmask.PROVIDER_FAILED_C29);
    }
    
    return mask.getBitmask();
  }

  protected LineItem getAd(AdSlotResult result)
  {
    LineItem ad = null;

    if (result != null)
    {
      ad = result.ad;
    }

    return ad;
  }
  
  /**
   * Clears the per-load tracking state; the constructor calls it first, and it can be called again
   * before a new load.
   */
  protected void setInternalAdParametersToInitial()
  {
    // Tracking data
    mProviderFailed = false;
    mClientTargetingFailed = false;
    mCreativesAttempted = 0;
    mLoadStartTime = 0;
    mLoadCompleteTime = 0;
  }
  
  /*
   * AdLifeCycleServices
   */
  protected void forEachLifeCycleService(AdLifeCycleServiceAction action)
  {
    // A null map makes every lifecycle hook a no-op. Services that are not AdLifeCycleService are
    // skipped, and the visiting order is HashMap order, not insertion order.
    if (this.mAdServiceMap != null)
    {
      for (AdService service : this.mAdServiceMap.values())
      {
        if (service instanceof AdLifeCycleService)
        {
          action.perform((AdLifeCycleService) service);
        }
      }
    }
  }
  
  /**
   * This is the only hook that also passes the activity context to each service.
   */
  protected void onCreatedCreativeAdapter(final CreativeAdapter creativeAdapter)
  {
    forEachLifeCycleService(new AdLifeCycleServiceAction()
    {
      @Override
      public void perform(AdLifeCycleService service)
      {
        service.onCreatedCreativeAdapter(mActivityContext, creativeAdapter);
      }
    });
  }
  
  /**
   * Unlike the other hooks this one is public, so code outside subclasses can report a created
   * view.
   */
  public void onCreatedView(final View view, final CreativeAdapter creativeAdapter)
  {
    forEachLifeCycleService(new AdLifeCycleServiceAction()
    {
      @Override
      public void perform(AdLifeCycleService service)
      {
        service.onCreatedView(view, creativeAdapter);
      }
    });
  }
  
  protected void onBeforeShow(final CreativeAdapter creativeAdapter, final AdContainer adContainer)
  {
    forEachLifeCycleService(new AdLifeCycleServiceAction()
    {
      @Override
      public void perform(AdLifeCycleService service)
      {
        service.onBeforeShow(creativeAdapter, adContainer);
      }
    });
  }
  
  protected void onBeforeReuse(final CreativeAdapter creativeAdapter)
  {
    forEachLifeCycleService(new AdLifeCycleServiceAction()
    {
      @Override
      public void perform(AdLifeCycleService service)
      {
        service.onBeforeReuse(creativeAdapter);
      }
    });
  }
  
  protected void onBeforeDestroy(final CreativeAdapter creativeAdapter)
  {
    forEachLifeCycleService(new AdLifeCycleServiceAction()
    {
      @Override
      public void perform(AdLifeCycleService service)
      {
        service.onBeforeDestroy(creativeAdapter);
      }
    });
  }  
}
