package com.rennovio.android.main.java.com.google.zxing.integration.android;

/**
 * The text of one scan; null for a cancelled scan.
 */
public final class IntentResult {
	private final String contents;

	IntentResult(String contents) {
		this.contents = contents;
	}

	public String getContents() {
		return contents;
	}
}
