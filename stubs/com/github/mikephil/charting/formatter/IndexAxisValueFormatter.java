// Stand-in for MPAndroidChart's IndexAxisValueFormatter (com.github.PhilJay:MPAndroidChart); not the real library.
package com.github.mikephil.charting.formatter;

/** Labels x position i with values[i] (rounded to the nearest index); "" outside the array. */
public class IndexAxisValueFormatter extends ValueFormatter {
    private final String[] m_values;

    public IndexAxisValueFormatter(String[] values) {
        m_values = values != null ? values.clone() : new String[0];
    }

    @Override
    public String getFormattedValue(float value) {
        // Fractional positions round here; the library gives "" unless the position is whole.
        int index = Math.round(value);
        if (index < 0 || index >= m_values.length || m_values[index] == null) return "";
        return m_values[index];
    }
}
