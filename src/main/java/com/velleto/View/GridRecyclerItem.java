/*
 * A RelativeLayout kept square, its height always equal to its measured width.
 */
package com.velleto.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class GridRecyclerItem extends RelativeLayout {

    public GridRecyclerItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec,
                          int heightMeasureSpec) {
        // The width spec also serves as the height constraint, so an exact 200px width lays the
        // children out within 200×200.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(),
                getMeasuredWidth());
    }

}
