package com.taltator.addapptr.http;

/**
 * What the rules request carries: the app's bundle id (its package name) and, in test mode, the
 * test account's id.
 */
public class AdRequestParams {
	private final String bundleId;
	private String testId;

	public AdRequestParams(String bundleId) {
		this.bundleId = bundleId;
	}

	public String getBundleId() {
		return bundleId;
	}

	/**
	 * Null unless test mode is on.
	 */
	public String getTestId() {
		return testId;
	}

	public void setTestId(int testId) {
		// Kept as text because it goes into the rules url. Any int, 0 included, turns test mode
		// on.
		this.testId = String.valueOf(testId);
	}
}
