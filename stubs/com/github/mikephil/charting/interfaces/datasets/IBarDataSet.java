// Stand-in for MPAndroidChart's IBarDataSet (com.github.PhilJay:MPAndroidChart); not the real library.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/** What the stand-in BarChart reads from a data set to draw it. */
public interface IBarDataSet {
    List<BarEntry> getEntries();

    /** Colour of the entry at index; the colours repeat when there are fewer colours than entries. */
    int getColor(int index);
}
