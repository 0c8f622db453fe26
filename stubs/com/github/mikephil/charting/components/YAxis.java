// Stand-in for MPAndroidChart's YAxis (com.github.PhilJay:MPAndroidChart); not the real library.
package com.github.mikephil.charting.components;

/** Only remembers whether labels are on; the stand-in BarChart draws no right-axis labels. */
public class YAxis {
    private boolean m_drawLabels = true;

    public void setDrawLabels(boolean enabled) {
        m_drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return m_drawLabels;
    }
}
