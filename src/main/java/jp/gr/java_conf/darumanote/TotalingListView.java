/*
 * A ListView whose height is capped at a maximum, taken from the maxHeight XML attribute or set
 * through setMaxHeight. onMeasure shrinks the size in the incoming height spec to that cap and
 * keeps its mode before the normal ListView measuring runs.
 */
package jp.gr.java_conf.darumanote;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 最大の高さを指定でき、それを越える場合は最大の高さに制限します。
 */
public class TotalingListView extends ListView {

    private int maxHeight;

    public TotalingListView(Context context) {
        this(context, null);
    }

    public TotalingListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TotalingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {

            // app
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TotalingListView);
            // When the layout omits the attribute, Integer.MAX_VALUE is used, so no spec size is
            // ever above it and nothing is capped.
            this.maxHeight = a.getDimensionPixelSize(R.styleable.TotalingListView_maxHeight, Integer.MAX_VALUE);
            a.recycle();

        } else {
            // Built from code without attributes, the cap starts at 0, which onMeasure treats as
            // no cap until setMaxHeight is called.
            this.maxHeight = 0;
        }
    }

    /**
     * The new value is used at the next measure pass; nothing here requests one.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // Example: with maxHeight 300, a spec of size 800 becomes 300 with the same mode, while a
        // spec of size 200 or 0 is left unchanged.
        if (0 < maxHeight && maxHeight < h) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.getMode(heightMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
