/*
 * An ImageView kept square: its height always matches its measured width.
 */
package com.velleto.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GridItem extends ImageView {

    public GridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec,
                          int heightMeasureSpec) {
        // Measuring with the width spec on both axes ignores heightMeasureSpec, so an exact 120px
        // width yields 120×120.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(),
                getMeasuredWidth());
    }

}
