// Stand-in for MPAndroidChart's ValueFormatter (com.github.PhilJay:MPAndroidChart); not the real library.
package com.github.mikephil.charting.formatter;

/** Turns a chart value (or an x position) into the text shown for it. */
public abstract class ValueFormatter {
    public abstract String getFormattedValue(float value);
}
