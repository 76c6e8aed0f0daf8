/*
 * Checks that the caller runs on an expected thread, comparing Thread references directly. By
 * default a failed check does nothing; the two static flags let it log the failure and/or throw an
 * IllegalThreadError. The main-thread checks depend on MAIN_THREAD having been assigned. While it
 * is null, the current thread never matches, so every main-thread check counts as a failure.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.util.AdLog;

class ThreadChecker {

	private static final String LOG_TAG = ThreadChecker.class.getSimpleName();

	/**
	 * Both flags default to false, which makes every assertion a no-op.
	 */
	public static boolean enableThreadErrors = false;
	public static boolean enableThreadLogs = false;
	public static Thread MAIN_THREAD;

	public static void assertOnThread(Thread fromThread) {
		if (!(Thread.currentThread() == fromThread))
			assertFailed(new IllegalThreadError(fromThread), "onThread " + ((fromThread == null) ? "null" : fromThread.getName()));
	}

	public static void assertOnUiThread() {
		ThreadChecker.assertOnMainThread();
	}

	public static void assertOnMainThread() {
		ThreadChecker.assertOnThread(MAIN_THREAD);
	}

	/**
	 * Only IllegalThreadError triggers logging or throwing; any other Error passed in is ignored.
	 * With both flags set, the failure is logged before it is thrown.
	 */
	private static void assertFailed(Error e, String s) {
		boolean isThreadError = (e instanceof IllegalThreadError);
		if (isThreadError && enableThreadLogs)
			AdLog.e(LOG_TAG, "ASSERT: " + s, e);
		if (isThreadError && enableThreadErrors)
			throw e;
	}

	/**
	 * Extends Error rather than Exception, so ordinary catch (Exception) blocks do not absorb it.
	 */
	public static class IllegalThreadError extends java.lang.Error {
		private static final long serialVersionUID = 3965061260233210476L;
		public IllegalThreadError(Thread threadExpected) {
			// The message names the thread current at construction, which is the thread that
			// failed the check.
			super("Wrong Thread : " + Thread.currentThread().getName() + " Expected : " + ((threadExpected == null) ? "null" : threadExpected.getName()));
		}
	};

}
