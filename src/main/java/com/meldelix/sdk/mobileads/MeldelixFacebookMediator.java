/*
 * Switches a limited-data-use mode and a test mode on third-party ad SDK classes by reflection.
 * The code therefore builds and runs whether or not those libraries are present. Each toggle looks
 * up a static method by name and parameter types, then invokes it with a null receiver. Any
 * failure, such as a missing class or method or an exception from the invocation, is caught and
 * logged, and the toggle returns false.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.util.AdLog;

import java.lang.reflect.Method;

public class MeldelixFacebookMediator {

	private static final String LOG_TAG = MeldelixFacebookMediator.class.getSimpleName();
	protected static final String FAN_SDK_CLASS_NAME = "com.facebook.ads.AdSettings";
	protected static final String FB_SDK_CLASS_NAME = "com.facebook.FacebookSdk";
	private static final int FB_COUNTRY_CODE_US = 1;
	private static final int FB_GEO_LOCATION_CALIFORNIA = 1000;
	private static final String FB_LIMITED_DATA_USE_MODE = "LDU";
	private static final String FB_SET_DATA_PROCESSING_OPTION_METHOD_NAME = "setDataProcessingOptions";
	private static final String FB_SET_TEST_MODE_METHOD_NAME = "setTestMode";

	public static void toggleCCPAStatus(boolean ccpaStatus) {
		// Both classes are tried independently: a failure on the first does not stop the second,
		// and both results are discarded.
		toggleFBLimitedDataUse(FB_SDK_CLASS_NAME, ccpaStatus);
		toggleFBLimitedDataUse(FAN_SDK_CLASS_NAME, ccpaStatus);
	}

	public static boolean toggleFBLimitedDataUse(String classPkg, boolean ccpaStatus) {
		boolean success = false;
		String methodSuffix = " Limited Data Use ";
		String limitedDataUseStatus = (ccpaStatus ? "enabled" : "disabled") + " by ZADE";

		try {
			Class c = Class.forName(classPkg);

			if (ccpaStatus) {
				// Enabling uses the three-argument overload (String[], int, int) with the mode
				// string and the two location constants. The receiver is null because the method
				// is static.
				Method m = c.getDeclaredMethod(FB_SET_DATA_PROCESSING_OPTION_METHOD_NAME, String[].class, int.class, int.class);
				m.invoke(null, new String[] {FB_LIMITED_DATA_USE_MODE}, FB_COUNTRY_CODE_US, FB_GEO_LOCATION_CALIFORNIA);
				AdLog.i(LOG_TAG, c.getSimpleName() +  methodSuffix + limitedDataUseStatus);
			} else {
				// Disabling uses the one-argument String[] overload, passing an array that holds a
				// single null element.
				Method m = c.getDeclaredMethod(FB_SET_DATA_PROCESSING_OPTION_METHOD_NAME, String[].class);
				// Passing null resets the limitation imposed.
				m.invoke(null, new String[] {null});
				AdLog.i(LOG_TAG, c.getSimpleName() +  methodSuffix + limitedDataUseStatus);
			}

			// Reached only when the lookup and the invocation both completed without throwing.
			success = true;

		} catch (Exception e) {
			// Failures on this path are logged at info level, while the test-mode path below logs
			// at error level.
			AdLog.i(LOG_TAG, classPkg + " Limit Data Use is unsupported. reason: "+e);
		}

		return success;
	}

	/**
	 * Toggle the Facebook Test Mode.
	 *
	 * @param  enable - Boolean to turn the Facebook Test Mode on and off
	 * @return true if the Facebook Test Mode has been properly toggled.
	 */

	public static boolean toggleFacebookTestMode(Boolean enable) {
		boolean success = false;
		// enable is a boxed Boolean, so a null argument throws NullPointerException here, before
		// the try block is entered.
		String modeStatus = enable
			? "enabled"
			: "disabled";

		try {
			Class c = Class.forName(FAN_SDK_CLASS_NAME);
			Method m = c.getDeclaredMethod(FB_SET_TEST_MODE_METHOD_NAME,new Class[] { boolean.class });
			// Reflection unboxes the Boolean to match the primitive boolean parameter.
			m.invoke(null, enable);

			AdLog.i(LOG_TAG, "Facebook Test Mode is " + modeStatus);

			success = true;
		}
		catch (Exception e) {
			AdLog.e(LOG_TAG, FAN_SDK_CLASS_NAME + " setTestMode is unsupported. reason: "+e);
			success = false;
		}

		return success;
	}

}
