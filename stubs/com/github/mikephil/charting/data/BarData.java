// Stand-in for MPAndroidChart's BarData (com.github.PhilJay:MPAndroidChart); not the real library.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData {
    private final List<IBarDataSet> m_dataSets;
    private boolean m_drawValues = true;

    public BarData(List<IBarDataSet> dataSets) {
        m_dataSets = dataSets;
    }

    public List<IBarDataSet> getDataSets() {
        return m_dataSets;
    }

    /**
     * Only stored; MPAndroidChart applies it to every data set.
     */
    public void setDrawValues(boolean enabled) {
        m_drawValues = enabled;
    }
}
