// Stand-in for MPAndroidChart's PieChart (com.github.PhilJay:MPAndroidChart); not the real library.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

/**
 * Draws slices proportional to the entries' values (clockwise from the top) in the data set's
 * colours, then the hole in the hole colour and the centre text. Entry labels are not drawn.
 * Sizes given in dp (offsets, text sizes) are scaled by the display density.
 */
public class PieChart extends Chart<PieData> {
    private final float[] m_extraOffsets = new float[4];   // left, top, right, bottom in dp
    private float m_holeRadius = 50f;                       // percent of the pie radius
    private int m_holeColor = Color.WHITE;
    private CharSequence m_centerText = "";
    private float m_centerTextSize = 12f;                   // dp
    private int m_centerTextColor = Color.BLACK;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        m_extraOffsets[0] = left;
        m_extraOffsets[1] = top;
        m_extraOffsets[2] = right;
        m_extraOffsets[3] = bottom;
    }

    public void setHoleRadius(float percent) {
        m_holeRadius = percent;
    }

    // Neither the transparent circle nor entry labels are drawn.
    public void setTransparentCircleRadius(float percent) {
    }

    public void setHoleColor(int color) {
        m_holeColor = color;
    }

    public int getHoleColor() {
        return m_holeColor;
    }

    public void setCenterText(CharSequence text) {
        m_centerText = text != null ? text : "";
    }

    public CharSequence getCenterText() {
        return m_centerText;
    }

    public void setCenterTextSize(float sizeDp) {
        m_centerTextSize = sizeDp;
    }

    public void setCenterTextColor(int color) {
        m_centerTextColor = color;
    }

    /**
     * This stub ignores the entry label size and colour, and draws no labels on the slices, while
     * MPAndroidChart's PieChart draws each entry's label on its slice in that size and colour.
     */
    public void setEntryLabelTextSize(float sizeDp) {
    }

    public void setEntryLabelColor(int color) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (m_data == null || m_data.getDataSet() == null) return;

        float density = getResources().getDisplayMetrics().density;
        float left = getPaddingLeft() + m_extraOffsets[0] * density;
        float top = getPaddingTop() + m_extraOffsets[1] * density;
        float right = getWidth() - getPaddingRight() - m_extraOffsets[2] * density;
        float bottom = getHeight() - getPaddingBottom() - m_extraOffsets[3] * density;
        float radius = Math.min(right - left, bottom - top) / 2f;
        if (radius <= 0f) return;
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;

        // Slices; negative values count as 0.
        PieDataSet set = m_data.getDataSet();
        List<PieEntry> entries = set.getEntries();
        float total = 0f;
        for (PieEntry e : entries) total += Math.max(e.getValue(), 0f);
        m_paint.setStyle(Paint.Style.FILL);
        if (total > 0f) {
            RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
            float angle = -90f;
            for (int i = 0; i < entries.size(); i++) {
                float sweep = Math.max(entries.get(i).getValue(), 0f) / total * 360f;
                if (sweep <= 0f) continue;
                m_paint.setColor(set.getColor(i));
                canvas.drawArc(oval, angle, sweep, true, m_paint);
                angle += sweep;
            }
        }

        if (m_holeRadius > 0f) {
            m_paint.setColor(m_holeColor);
            canvas.drawCircle(cx, cy, radius * m_holeRadius / 100f, m_paint);
        }

        if (m_centerText.length() > 0) {
            m_paint.setColor(m_centerTextColor);
            m_paint.setTextSize(m_centerTextSize * density);
            m_paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(m_centerText.toString(), cx, cy - (m_paint.ascent() + m_paint.descent()) / 2f, m_paint);
        }
    }
}
