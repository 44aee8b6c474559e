/*
 * Has no members; HistoryDialog.setupList creates one and keeps it in its marker field.
 */
package com.zalvetor;

public class HistoryMarker {
}
