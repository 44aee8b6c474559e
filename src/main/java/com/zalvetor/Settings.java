/*
 * Plain holder of the preference values, one package-private field each, left at Java's false and
 * null until assigned.
 */
package com.zalvetor;

/**
 * The preferences as CalcActivity.loadSettings reads them and the listeners use them.
 */
public class Settings {
    boolean radians;
    boolean checkForUpdates;
    boolean slowAssistance;
    boolean rotateScientific;
    boolean casioStyle;
    boolean hapticFeedback;
    String theme;
    String numberFormat;
    boolean purchaseEnabled;
}
