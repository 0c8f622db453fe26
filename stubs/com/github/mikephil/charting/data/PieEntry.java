// Stand-in for MPAndroidChart's PieEntry (com.github.PhilJay:MPAndroidChart); not the real library.
package com.github.mikephil.charting.data;

public class PieEntry {
    private final float m_value;
    private final String m_label;

    public PieEntry(float value, String label) {
        m_value = value;
        m_label = label;
    }

    public float getValue() {
        return m_value;
    }

    public String getLabel() {
        return m_label;
    }
}
