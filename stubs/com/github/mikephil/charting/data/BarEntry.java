// Stand-in for MPAndroidChart's BarEntry (com.github.PhilJay:MPAndroidChart); not the real library.
package com.github.mikephil.charting.data;

public class BarEntry {
    private final float m_x;
    private final float m_y;

    public BarEntry(float x, float y) {
        m_x = x;
        m_y = y;
    }

    public float getX() {
        return m_x;
    }

    public float getY() {
        return m_y;
    }
}
