package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.view.View;

import com.meldelix.sdk.mobileads.model.LineItem;

/**
 * Generic interface that concrete ad-network adapters will implement.
 */
public interface CreativeAdapter
{
	/**
	 * Begin loading of an ad.
	 * @param context the context in which to load the ad
	 */
	void loadAd(Context context);

	/**
	 * Causes the ad that is loaded into the container to show in the container.
	 * @param container the container it will be shown in
	 */
	void showAd(AdContainer container);
	
	/**
   * Called when whether the ad may be closed has changed.
   */
  void onCloseAllowedChanged();
	
	/**
   * Requests that the ad be closed.
   */
  void requestClose();

	/**
	 * Requests that it destroy itself - clean up any listeners, presenters, displayers, etc.  This
	 * will be called prior to its use as a gc candidate.
	 */
	void destroyAd();
	
	/**
	 * Called by the client to indicate that the ad is going to be used again.
	 * 
	 * This should reset any parameters appropriate to its new use.
	 */
	void onReusedAd(LineItem ad);

  /**
   * Called by the client to indicate if this ad is translucent, which causes a special parent class hierarchy to be created in caller
   */
  boolean isAdTranslucent();
  
  /**
   * Returns true if the Activity can be rotated to a rotation that the ad may not support.  If AndroidManifest.xml
   * declares that the Activity can always rotate, then return false here if setRequestedOrientation() must be called.
   */
  boolean isSafeToRotate();
  
  /**
   * Returns false if a UiContainer/Activity should be destroyed for it to be used again.
   */
  boolean isSafeToReuse();

	/**
	 * Called by the client to show the ad when it is OK to do so.
	 */
	void onAdVisible();

	/**
	 * Called by the client to indicate that the ad is no longer visible
	 */
	void onAdHidden();
  
  /**
   * Indicates if the ad is a direct ad
   * 
   * @return true if direct
   */
  boolean isDirect();
  
  /**
   * Called by the client to open url directly in a custom webview or in external browser depending on flag
   * 
   * @param redirectUrl a link to the page to be opened
   */
  void showDirectAd(String redirectUrl);
  
  /**
   * Called when the containing Activity is paused.
   */
  void onCallerActivityPause();

  /**
   * Called when the containing Activity is resumed.
   */
  void onCallerActivityResume();

  /**
   * Show some text in a toast view
   */
  void showToast(String toastText, int duration);

	/**
	 * Request that an explicit click event be executed
	 */
	void doExplicitClick();
  
  /**
   * @return the View for this adapter.
   */
  View getContent();

  /**
   * @return AdValidation: figure out if the ad object has the data it needs to display
   */
  AdValidation validateAd();

  /**
   * Ordinal returned by ad network in response
   * 
   * @return Ad Network ID
   */
  String getNetworkRequestID();

	/**
	 * Method for getting the ad network type name.
	 * @return  AdNetwork Type
	 */
	String getNetworkType();

	/**
	 * Method for getting the ad network name.
	 * This is a free-form field, and is used in mediation scenarios.
	 */
	String getNetworkName();
	
	/**
	 * Method for getting the ad group id associated with this ad.
	 * @return Ad Group Id belonging to the ad
	 */
	String getAdGroupId();

	/**
	 * Method for getting the ad group name associated with this ad.
	 * @return Ad Group Name belonging to the ad
	 */
	String getAdGroupName();

	/**
	 * Method for getting the ad unit format associated with this ad.
	 * @return Ad Unit Format belonging to the ad
	 */
	String getAdUnitFormat();

	/**
   * @return an identifier for this creative.
   */
	String getCreativeId();

	/**
   * @return revenue in dollars
   */
	Double getRevenue();
	
	/**
	 * Method for getting the width associated with this ad.
	 * @return width associated with the ad
	 */
	int getWidth();

	/**
	 * Method for getting the height associated with this ad.
	 * @return height associated with the ad
	 */
	int getHeight();

  /**
	 * @return the precision of the reported revenue
	 */
	String getPrecision();
  
  /**
   * Method for getting the country associated with this ad.
   * @return country associated with the ad
   */
  String getCountry();

	/**
	 * Indicate that all pending requests should be canceled.
	 */
	void cancelLoadAd();
	
	/**
	 * Indicate that all cancel flag state should be reset.
	 */
	void resetCancelFlag();
}
