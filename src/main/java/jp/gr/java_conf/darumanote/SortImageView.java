/*
 * Image view counterpart of SortButton, created from layout XML. Its performClick reports every
 * click as unhandled after super has run the listener.
 */
package jp.gr.java_conf.darumanote;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SortImageView extends AppCompatImageView {

    public SortImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // クリック処理は行うが、常にfalseを返す
    @Override public boolean performClick() {
        super.performClick();
        return false;
    }

}
