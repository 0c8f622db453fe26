// Stand-in for MPAndroidChart's PieDataSet (com.github.PhilJay:MPAndroidChart); not the real library.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

/** Keeps the entries and colours the stand-in PieChart draws; value settings are only stored. */
public class PieDataSet {
    private final List<PieEntry> m_entries;
    private final String m_label;
    private int[] m_colors = { Color.GRAY };
    private boolean m_drawValues = true;
    private float m_valueTextSize = 0f;
    private int m_valueTextColor = Color.BLACK;
    private ValueFormatter m_valueFormatter = null;

    public PieDataSet(List<PieEntry> entries, String label) {
        m_entries = entries;
        m_label = label;
    }

    public List<PieEntry> getEntries() {
        return m_entries;
    }

    public String getLabel() {
        return m_label;
    }

    public void setColors(int... colors) {
        if (colors != null && colors.length > 0) m_colors = colors.clone();
    }

    /** Colour of the entry at index; the colours repeat when there are fewer colours than entries. */
    public int getColor(int index) {
        return m_colors[Math.floorMod(index, m_colors.length)];
    }

    public void setDrawValues(boolean enabled) {
        m_drawValues = enabled;
    }

    public void setValueTextSize(float size) {
        m_valueTextSize = size;
    }

    public void setValueTextColor(int color) {
        m_valueTextColor = color;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        m_valueFormatter = formatter;
    }

    /**
     * Null until set; the library instead hands back a default formatter.
     */
    public ValueFormatter getValueFormatter() {
        return m_valueFormatter;
    }
}
