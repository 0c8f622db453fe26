/*
 * Button inflatable from layout XML. Its performClick still fires the click listener through
 * super, yet tells the caller the click went unhandled.
 */
package jp.gr.java_conf.darumanote;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class SortButton extends AppCompatButton {

    public SortButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // クリック処理は行うが、常にfalseを返す
    @Override public boolean performClick() {
        super.performClick();
        return false;
    }

}
