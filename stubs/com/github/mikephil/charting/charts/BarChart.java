// Stand-in for MPAndroidChart's BarChart (com.github.PhilJay:MPAndroidChart); not the real library.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Draws one bar per entry at its x position, scaled to the largest value, in its data set's
 * colours, a left axis labelled with zero, the largest value and any value below zero, and x labels
 * from the x axis formatter when one is set. Nothing else is drawn.
 */
public class BarChart extends Chart<BarData> {
    private static final float LABEL_TEXT_SIZE_DP = 10f;

    private final XAxis m_xAxis = new XAxis();
    private final YAxis m_axisRight = new YAxis();

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return m_xAxis;
    }

    /**
     * MPAndroidChart draws the right axis; this stub only keeps the object and never draws it.
     */
    public YAxis getAxisRight() {
        return m_axisRight;
    }

    // No grid background is drawn, and bars always fit their slots.
    public void setDrawGridBackground(boolean enabled) {
    }

    public void setFitBars(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data MPAndroidChart draws its no-data text, while this stub draws nothing.
        if (m_data == null || m_data.getDataSets() == null) return;

        // Value and x ranges; the y range always includes 0 so bars grow from a zero line.
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = 0f, maxY = 0f;
        for (IBarDataSet set : m_data.getDataSets()) {
            for (BarEntry e : set.getEntries()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (minX > maxX) return;

        ValueFormatter formatter = m_xAxis.getValueFormatter();
        float textSize = LABEL_TEXT_SIZE_DP * getResources().getDisplayMetrics().density;
        m_paint.setTextSize(textSize);

        // Left axis labels: the zero line, the largest value, and the smallest where it is below zero.
        DecimalFormat amount = new DecimalFormat("#,##0.##");
        String[] axisLabels = { amount.format(0f), amount.format(maxY), amount.format(minY) };
        float axisWidth = 0f;
        for (String label : axisLabels) axisWidth = Math.max(axisWidth, m_paint.measureText(label));

        float left = getPaddingLeft() + axisWidth + textSize * 0.5f;
        float top = getPaddingTop() + textSize;
        float right = getWidth() - getPaddingRight();
        float labelBottom = getHeight() - getPaddingBottom();
        float bottom = formatter != null ? labelBottom - textSize * 1.5f : labelBottom - textSize * 0.5f;
        if (right <= left || bottom <= top) return;

        float slot = (right - left) / (maxX - minX + 1f);
        float range = maxY - minY > 0f ? maxY - minY : 1f;
        float zeroY = bottom - (0f - minY) / range * (bottom - top);

        m_paint.setStyle(Paint.Style.FILL);
        for (IBarDataSet set : m_data.getDataSets()) {
            List<BarEntry> entries = set.getEntries();
            for (int i = 0; i < entries.size(); i++) {
                BarEntry e = entries.get(i);
                float cx = left + (e.getX() - minX + 0.5f) * slot;
                float y = bottom - (e.getY() - minY) / range * (bottom - top);
                m_paint.setColor(set.getColor(i));
                canvas.drawRect(cx - slot * 0.4f, Math.min(y, zeroY), cx + slot * 0.4f, Math.max(y, zeroY), m_paint);
            }
        }

        // Axis and labels in the theme's secondary text colour, so they read on light and dark themes.
        TypedArray theme = getContext().obtainStyledAttributes(new int[] { android.R.attr.textColorSecondary });
        m_paint.setColor(theme.getColor(0, Color.DKGRAY));
        theme.recycle();
        canvas.drawLine(left, top, left, bottom, m_paint);
        m_paint.setTextAlign(Paint.Align.RIGHT);
        float centre = -(m_paint.ascent() + m_paint.descent()) / 2f;
        canvas.drawText(axisLabels[0], left - textSize * 0.25f, zeroY + centre, m_paint);
        if (maxY > 0f) canvas.drawText(axisLabels[1], left - textSize * 0.25f, top + centre, m_paint);
        if (minY < 0f) canvas.drawText(axisLabels[2], left - textSize * 0.25f, bottom + centre, m_paint);

        if (formatter != null) {
            m_paint.setTextAlign(Paint.Align.CENTER);
            for (int x = (int) Math.ceil(minX); x <= maxX; x++) {
                String label = formatter.getFormattedValue(x);
                if (label == null) continue;
                // A label wider than its slot is drawn smaller, so it stays clear of its neighbours.
                m_paint.setTextSize(textSize);
                float width = m_paint.measureText(label);
                if (width > slot * 0.9f) m_paint.setTextSize(textSize * slot * 0.9f / width);
                canvas.drawText(label, left + (x - minX + 0.5f) * slot, labelBottom - m_paint.descent(), m_paint);
            }
        }
    }
}
