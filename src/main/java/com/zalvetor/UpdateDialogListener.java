/*
 * Host callbacks that the update dialog uses to open a link and fetch strings.
 */
package com.zalvetor;

public interface UpdateDialogListener {
	void openUrl(String marketUrl);
	String getString2(int r);
}
