/*
 * A text view whose constructors all chain to the three-argument one, which attaches a click
 * listener that creates an AlertDialog builder from the view's context.
 */
package com.obvonor.easythesis;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class DateChooser extends AppCompatTextView {

  public DateChooser(Context context) {
    // Chains with no attributes and style 0, so every constructor path ends in the same listener
    // setup.
    this(context, null);
  }

  public DateChooser(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public DateChooser(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        new AlertDialog.Builder(getContext());
      }
    });
  }

}
