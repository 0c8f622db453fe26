// Stand-in for MPAndroidChart's XAxis (com.github.PhilJay:MPAndroidChart); not the real library.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** Holds the formatter the stand-in BarChart uses for the labels under the bars. */
public class XAxis {
    private ValueFormatter m_valueFormatter = null;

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
