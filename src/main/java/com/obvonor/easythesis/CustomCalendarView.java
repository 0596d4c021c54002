/*
 * CalendarView subclass that adds no behaviour: each shorter constructor fills in null attributes
 * or zero style values and delegates to the next, ending at the four-argument CalendarView
 * constructor.
 */
package com.obvonor.easythesis;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CalendarView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CustomCalendarView extends CalendarView {
    public CustomCalendarView(@NonNull Context context) {
        this(context, null);
    }

    public CustomCalendarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomCalendarView(@NonNull Context context, @Nullable AttributeSet attrs,
                              int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CustomCalendarView(@NonNull Context context, @Nullable AttributeSet attrs,
                              int defStyleAttr, int defStyleRes) {
        // A defStyleRes of 0 means no default style resource is applied beyond defStyleAttr.
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
