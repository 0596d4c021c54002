/*
 * A plain View with only a context constructor and no behaviour of its own.
 */
package com.obvonor.easythesis;

import android.content.Context;
import android.view.View;

public class TopicPicker extends View
{
    public TopicPicker(Context context)
    {
        super(context);
    }
}
