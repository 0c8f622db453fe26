// Stand-in for MPAndroidChart's Chart base class (com.github.PhilJay:MPAndroidChart); not the real library.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;

/**
 * What BarChart and PieChart share: the data to draw, the legend and description settings, and
 * the paint. Subclasses draw the data in onDraw.
 */
public abstract class Chart<T> extends View {
    protected final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected T m_data = null;
    /**
     * Legend and description are only stored here; MPAndroidChart draws both.
     */
    private final Legend m_legend = new Legend();
    private Description m_description = new Description();

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        m_data = data;
        invalidate();
    }

    public T getData() {
        return m_data;
    }

    public void clear() {
        m_data = null;
        invalidate();
    }

    public Legend getLegend() {
        return m_legend;
    }

    public Description getDescription() {
        return m_description;
    }

    public void setDescription(Description description) {
        m_description = description;
    }
}
