// Stand-in for MPAndroidChart's PieData (com.github.PhilJay:MPAndroidChart); not the real library.
package com.github.mikephil.charting.data;

public class PieData {
    private final PieDataSet m_dataSet;

    public PieData(PieDataSet dataSet) {
        m_dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return m_dataSet;
    }
}
