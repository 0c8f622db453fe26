// Stand-in for MPAndroidChart's BarDataSet (com.github.PhilJay:MPAndroidChart); not the real library.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/** Keeps the entries and colours the stand-in BarChart draws; other settings are only stored. */
public class BarDataSet implements IBarDataSet {
    private final List<BarEntry> m_entries;
    private final String m_label;
    /**
     * One grey default; MPAndroidChart starts with one light-blue colour.
     */
    private int[] m_colors = { Color.GRAY };
    private String[] m_stackLabels = new String[0];
    private boolean m_drawIcons = true;
    private boolean m_highlightEnabled = true;

    public BarDataSet(List<BarEntry> entries, String label) {
        m_entries = entries;
        m_label = label;
    }

    @Override
    public List<BarEntry> getEntries() {
        return m_entries;
    }

    public String getLabel() {
        return m_label;
    }

    public void setColors(int... colors) {
        if (colors != null && colors.length > 0) m_colors = colors.clone();
    }

    @Override
    public int getColor(int index) {
        // Negative indexes wrap here; MPAndroidChart throws on them.
        return m_colors[Math.floorMod(index, m_colors.length)];
    }

    public void setStackLabels(String[] labels) {
        m_stackLabels = labels;
    }

    public String[] getStackLabels() {
        return m_stackLabels;
    }

    public void setDrawIcons(boolean enabled) {
        m_drawIcons = enabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        m_highlightEnabled = enabled;
    }
}
