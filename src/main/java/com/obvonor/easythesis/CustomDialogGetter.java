/*
 * Builds an AlertDialog around an inflated layout that shows one drawable in a ZoomableImageView,
 * with a back button that cancels the dialog. The dialog is created before the listeners are
 * attached, so the button's click handler can capture it. The button's icon is assigned only when
 * the dialog is shown.
 */
package com.obvonor.easythesis;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.DrawableRes;

public final class CustomDialogGetter {

  private CustomDialogGetter() {}

  public static AlertDialog getZoomableImageDialog(Activity activity, @DrawableRes int imageResourceId) {
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

    LayoutInflater layoutInflater = activity.getLayoutInflater();
    // Inflated with a null parent because the dialog builder, not a view group, takes ownership of
    // this layout.
    View dialogLayout = layoutInflater.inflate(R.layout.zoomable_image_dialog, null);
    ZoomableImageView zoomableImageView = dialogLayout.findViewById(R.id.zoom_dialog_image_holder);
    zoomableImageView.setImageResourceId(imageResourceId);

    dialogBuilder.setView(dialogLayout);
    // Created here, before the listeners, because both the click handler and the show listener
    // refer to this instance.
    AlertDialog dialog = dialogBuilder.create();

    ImageButton backButton = dialogLayout.findViewById(R.id.zoomable_image_dialog_back_button);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.cancel();
      }
    });

    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialog) {
        // Runs on every show of the dialog, so the icon is set again each time it appears rather
        // than once at build time.
        backButton.setImageResource(R.drawable.zoomable_image_dialog_back_button_vector);
      }
    });

    return dialog;
  }
}
