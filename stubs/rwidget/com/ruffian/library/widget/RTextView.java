/*
 * Stand-in for RWidgetHelper's RTextView (com.ruffian.library:RWidgetHelper-AndroidX): a TextView;
 * the library's shape and state attributes aren't supported, so layouts style it with android:
 * attributes only.
 */
package com.ruffian.library.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class RTextView extends AppCompatTextView {

    public RTextView(Context context) {
        super(context);
    }

    public RTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
