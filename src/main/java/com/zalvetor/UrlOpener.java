/*
 * A one-method callback for any object that can open a URL string.
 */
package com.zalvetor;

public interface UrlOpener {
	public void openUrl(String url);
}
