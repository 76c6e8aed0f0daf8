/*
 * Implements most of CreativeAdapter with defaults shared by concrete adapters. It keeps the line
 * item, its chosen content, the report service, optional configuration and an optional delegate.
 * The content is the one passed in, or else the first CONTENT or THIRDPARTY entry of the line
 * item, and validateAd reports when neither gave one. The reporting getters derive network type,
 * ad unit format, ids and revenue from the line item's slot type, ids and CPM. Clicks go through
 * the delegate when one is set and are reported in every case. destroyAd drops the delegate, so
 * later delegate calls in doClick, requestClose and onCloseAllowedChanged are skipped.
 */
package com.meldelix.sdk.mobileads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.meldelix.sdk.mobileads.model.AdContent;
import com.meldelix.sdk.mobileads.model.LineItem;

import java.util.Map;

public abstract class BaseCreativeAdapter implements CreativeAdapter
{
	/**
	 * While this is null, onCloseAllowedChanged ignores close-state changes.
	 */
	protected AdContainer mContainer;
	protected LineItem mAd;
  /**
   * This is resolved once in the constructor and may be null. validateAd reports that case, while
   * getWidth, getHeight and getVic dereference it directly.
   */
  protected final AdContent mContent;
	protected final AdReportService mReportService;
	protected final AdConfiguration mAdConfiguration;
	protected CreativeAdapterDelegate mDelegate;
	
	private static final String PUBLISHER_DEFINED = "publisher_defined";

	public static final String I12_ADSLOT_REPORTING = ":I12";
	public static final String RWD_ADSLOT_REPORTING = ":RWD";
	public static final String BAN_ADSLOT_REPORTING = ":BAN";
	/**
	 * Network Type Constants
	 */
	private static final String AD_NETWORK_TYPE_MELDELIX = "Meldelix";
	private static final String AD_NETWORK_TYPE_MELDELIX_INTERSTITIAL = "MeldelixInterstitial";
  private static final String AD_NETWORK_TYPE_MELDELIX_PRESTITIAL = "MeldelixPrestitial";
	private static final String AD_NETWORK_TYPE_MELDELIX_REWARDED = "MeldelixRewarded";
	private static final String AD_NETWORK_TYPE_MELDELIX_BANNER = "MeldelixBanner";
	
	protected BaseCreativeAdapter(LineItem ad, CreativeAdapterDelegate delegate, 
		AdReportService reportService)
	{
	  // The shorter constructors pass null for content and configuration, so content is picked
	  // from the line item.
	  this(ad, delegate, reportService, null);
	}
	
	protected BaseCreativeAdapter(LineItem ad, CreativeAdapterDelegate delegate, 
    AdReportService reportService, AdContent content)
	{
	  this(ad, delegate, reportService, content, null);
	}
	
	protected BaseCreativeAdapter(LineItem ad, CreativeAdapterDelegate delegate, 
    AdReportService reportService, AdContent content, AdConfiguration adConfiguration)
	{
		// The delegate and ad must be assigned before selectAdContent runs, because that method
		// reads mAd. The ad must therefore be non-null when no content is supplied.
		this.mDelegate = delegate;
		this.mAd = ad;
    if (content == null)
    {
      this.mContent = selectAdContent();
    }
    else
    {
      this.mContent = content;
    }
		this.mReportService = reportService;
		this.mAdConfiguration = adConfiguration;
	}
	
	CreativeAdapterDelegate getDelegate()
	{
	  return this.mDelegate;
	}
	
	protected void doClick()
	{
		// The URL is read even with no delegate, because it is passed to the click report below.
		String redirectUrl = this.mAd.getRedirectURL();
		if (!TextUtils.isEmpty(redirectUrl))
		{
			// With an empty URL or no delegate, nothing is opened and onClickedAd is not sent.
			if (this.mDelegate != null)
			{
				this.mDelegate.openURL(redirectUrl);
				this.mDelegate.onClickedAd(this);
			}
		}

		// The click is reported even when the URL is null or empty.
		this.mReportService.reportClick(this.mAd, redirectUrl);
	}

	/**
	 * Returns the first candidate whose class is CONTENT or THIRDPARTY, or null if none qualifies.
	 * For example, entries [other, THIRDPARTY, CONTENT] yield the THIRDPARTY entry.
	 */
	protected AdContent selectAdContent()
	{
		AdContent content = null;

		for (AdContent candidate : this.mAd.getAdContents())
		{
			AdContent.ContentClass contentClass = candidate.getContentClass();
			if (AdContent.ContentClass.CONTENT.equals(contentClass)
				|| AdContent.ContentClass.THIRDPARTY.equals(contentClass))
			{
				content = candidate;
				break;
			}
		}

		return content;
	}

	/**
	 * @see com.meldelix.sdk.mobileads.CreativeAdapter#onCloseAllowedChanged()
	 */
	@Override
	public void onCloseAllowedChanged()
	{
		// Both a container and a delegate are needed; the delegate's current isCloseAllowed value
		// decides which way the close button goes.
		if ((this.mContainer != null) && (this.mDelegate != null))
		{
			if (this.mDelegate.isCloseAllowed())
			{
				this.mContainer.showCloseButton();
			}
			else
			{
				this.mContainer.hideCloseButton();
			}
		}
	}

	/**
	 * @see com.meldelix.sdk.mobileads.CreativeAdapter#requestClose()
	 */
	@Override
	public void requestClose()
	{
		if (this.mDelegate != null)
		{
			this.mDelegate.onCreativeAdapterRequestClose(this);
		}
	}
	
	/**
	 * @see com.meldelix.sdk.mobileads.CreativeAdapter#isAdTranslucent()
	 */
	@Override
	public boolean isAdTranslucent()
	{
		return false;
	}

	/**
	 * @see com.meldelix.sdk.mobileads.CreativeAdapter#onReusedAd(com.meldelix.sdk.mobileads.model.LineItem)
	 */
	@Override
  public void onReusedAd(LineItem ad)
	{
	}
	
	/**
	 * @see com.meldelix.sdk.mobileads.CreativeAdapter#isSafeToRotate()
	 */
	public boolean isSafeToRotate()
	{
	  return true;
	}
	
	/**
	 * @see com.meldelix.sdk.mobileads.CreativeAdapter#isSafeToReuse()
	 */
  public boolean isSafeToReuse()
	{
	  return false;
	}
	
	/**
	 * @see com.meldelix.sdk.mobileads.CreativeAdapter#isDirect()
	 */
	@Override
	public boolean isDirect()
	{
		return false;
	}

	/**
	 * @see com.meldelix.sdk.mobileads.CreativeAdapter#showDirectAd(String)
	 */
	@Override
	public void showDirectAd(String url)
	{
	}
  
  /**
   * @see com.meldelix.sdk.mobileads.CreativeAdapter#onCallerActivityResume()
   */
	@Override
  public void onCallerActivityResume()
	{
	}

	/**
   * @see com.meldelix.sdk.mobileads.CreativeAdapter#onCallerActivityPause()
   */
	@Override
	public void onCallerActivityPause()
	{
	}

  /**
   * @see com.meldelix.sdk.mobileads.CreativeAdapter#showToast(String, int).
   */
	@Override
  public void showToast(String toastText, int duration)
	{
	}

  /**
   * @see com.meldelix.sdk.mobileads.CreativeAdapter#destroyAd()
   */
	@Override
	public void destroyAd()
	{
	  // Only the delegate is released; the ad, content and container references are kept.
	  this.mDelegate = null;
	}

	/**
	 * @see com.meldelix.sdk.mobileads.CreativeAdapter#getContent()
	 */
	@Override
	public View getContent()
	{
		return null;
	}

  /**
   * @see com.meldelix.sdk.mobileads.CreativeAdapter#validateAd()
   */
  @Override
  public AdValidation validateAd()
  {
      // Leaving errorMessage unset marks the adapter as valid; only missing content is checked
      // here.
      AdValidation validation = new AdValidation();
      
      if (this.mContent == null)
      {
        validation.errorMessage = "ad response had no content";
      }
      return validation;
  }

	/**
	 * @see com.meldelix.sdk.mobileads.CreativeAdapter#getNetworkRequestID()
	 */
	@Override
  public String getNetworkRequestID()
  {
	  // A positive creative id is returned as its decimal string, for example 42 gives "42"; an id
	  // of 0 or less, or a null ad, gives null.
	  if (mAd != null)
	  {
  		long id = mAd.getCreativeId();
  		if (id > 0) return String.valueOf(id);
	  }
  	return null;
  }

	/**
	 * @see com.meldelix.sdk.mobileads.CreativeAdapter#getNetworkType()
	 */
	@Override
  public String getNetworkType()
	{
		String adType;
		// Each known slot type maps to its own network type string, and any other type falls back
		// to the generic name.
		switch (this.mAd.getAdSlotType())
		{
			case Interstitial:{ adType = AD_NETWORK_TYPE_MELDELIX_INTERSTITIAL; break;}
			case Rewarded:{ adType = AD_NETWORK_TYPE_MELDELIX_REWARDED; break;}
			case Banner:{ adType = AD_NETWORK_TYPE_MELDELIX_BANNER; break;}
      case Prestitial: { adType = AD_NETWORK_TYPE_MELDELIX_PRESTITIAL; break;}
			default: {adType = AD_NETWORK_TYPE_MELDELIX;}
		}

		return adType;
	}
	
  /**
   * @see com.meldelix.sdk.mobileads.CreativeAdapter#getNetworkName()
   */
  @Override
  public String getNetworkName()
  {
    // Returns the generic name for every slot type, unlike getNetworkType.
    return AD_NETWORK_TYPE_MELDELIX;
  }

	/**
	 * @see com.meldelix.sdk.mobileads.CreativeAdapter#getAdGroupId()
	 */
	@Override
  public String getAdGroupId()
  {
		// The line item id is returned as a decimal string.
		return Long.toString(this.mAd.getLineItemId());
  }

	/**
	 * @see com.meldelix.sdk.mobileads.CreativeAdapter#getAdGroupName()
	 */
	@Override
  public String getAdGroupName()
  {
	  return mAd.getAdSlotName();
  }
	
	/**
	 * @see com.meldelix.sdk.mobileads.CreativeAdapter#getAdUnitFormat()
	 */
	@Override
  public String getAdUnitFormat()
	{
		// Prestitial is reported with the same format as Interstitial, while Banner and any other
		// type return null.
		switch (this.mAd.getAdSlotType())
		{
			case Interstitial: {return "Interstitial";}
			case Rewarded: {return "Rewarded Video";}
      case Prestitial: {return "Interstitial";}
			default:{return null;}
		}
	}

	/**
	 * @see com.meldelix.sdk.mobileads.CreativeAdapter#getCreativeId()
	 */
	@Override
  public String getCreativeId()
  {
    // This matches getNetworkRequestID, so it is null when the creative id is not positive.
    return getNetworkRequestID();
  }

	/**
	 * @see com.meldelix.sdk.mobileads.CreativeAdapter#getRevenue()
	 */
	@Override
	public Double getRevenue()
	{
		// CPM is the price per thousand impressions, so dividing by 1000 gives the value of one
		// impression; for example, a CPM of 2.5 yields 0.0025.
		return this.mAd.getCPM()/ 1000.0;
	}

	@Override
  public String getPrecision()
	{
		return PUBLISHER_DEFINED;
	}
	
	/**
	 * @see com.meldelix.sdk.mobileads.CreativeAdapter#getCountry()
	 */
	@Override
  public String getCountry()
  {
		//country code	
    return "";
  }
	
	/**
	 * @see com.meldelix.sdk.mobileads.CreativeAdapter#getWidth()
	 */
	@Override
	public int getWidth()
	{
		return this.mContent.getWidth();
	}

	/**
	 * @see com.meldelix.sdk.mobileads.CreativeAdapter#getHeight()
	 */
	@Override
	public int getHeight()
	{
		return this.mContent.getHeight();
	}
  
  public String getVic()
  {
    return this.mContent.getVic();
  }
  
	public String getRequestId()
	{
	  return this.mAd.getRequestId();
	}
  
  public LineItem.AdSlotType getAdSlotType()
	{
	  return this.mAd.getAdSlotType();
	}

  /**
   * Returns the dialog that requires confirmation to dismiss the ad.
   */
  protected static AlertDialog getConfirmDismissDialog(Context context, LineItem ad, 
      DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener)
  {
    // Set defaults
    String message = "Are you sure you want to exit? You won't get the reward.";
    String stopButtonText = "Yes";
    String resumeButtonText = "No";
  
    // Work with localization strings
    Map<String, String> localizations = ad.getWatchToEarnLocalizationMap();
    // A localized string replaces its default only when its key is present with a non-null value.
    // For example, "confirmDismissStopButton" mapped to null keeps "Yes".
    if (localizations != null)
    {
      if (localizations.containsKey("confirmDismissMessage"))
      {
        message = localizations.get("confirmDismissMessage");
        if (message == null)
        {
          message = "Are you sure you want to exit? You won't get the reward.";
        }
      }

      if (localizations.containsKey("confirmDismissStopButton"))
      {
        stopButtonText = localizations.get("confirmDismissStopButton");
        if (stopButtonText == null)
        {
          stopButtonText = "Yes";
        }
      }

      if (localizations.containsKey("confirmDismissResumeButton"))
      {
        resumeButtonText = localizations.get("confirmDismissResumeButton");
        if (resumeButtonText == null)
        {
          resumeButtonText = "No";
        }
      }
    }

    // Build the dialog
    AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(context);
    dlgAlert.setMessage(message);

    // The positive button takes the stop text and yesListener, and the negative button takes the
    // resume text and noListener.
    dlgAlert.setPositiveButton(stopButtonText, yesListener);
    dlgAlert.setNegativeButton(resumeButtonText, noListener);

    // The dialog is created but not shown; the caller shows it.
    return dlgAlert.create();
  }
  
  /**
   * Result of the provider request (e.g. if our original ad request succeeded or not)
   */
  static interface ProviderRequestResult
  {
      /**
       * These string constants name the possible outcomes of the provider request for reporting.
       */
      public static final String UNAVAILABLE_INVENTORY = "unavailable_inventory";
      public static final String INVALID_RESPONSE = "invalid_response";
      public static final String COMMUNICATION_ERROR = "communication_error";
      public static final String SUCCESS = "success";
  }
}
