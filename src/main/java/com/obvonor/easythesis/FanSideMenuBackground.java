/*
 * Draws a side-menu background of three coloured rectangles: a flat base and two layers that
 * rotate about a point on the top edge as the drawer opens. As a drawer listener it stores each
 * slide offset and invalidates itself, and draw() passes that offset through the interpolator
 * before scaling angles and shifts by it. Only slide events change its state; the other drawer
 * callbacks do nothing.
 */
package com.obvonor.easythesis;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

public class FanSideMenuBackground extends Drawable implements DrawerLayout.DrawerListener {

  /**
   * Top layer's rotation in degrees at a fully open drawer; at interpolated offset 0.5 it turns
   * 27.5 degrees.
   */
  private static final float THIRD_LAYER_ANGLE = 55.0f;
  /**
   * Middle layer's full-open rotation; at offset 0.5 it turns 9.625 degrees, so it lags behind the
   * top layer.
   */
  private static final float SECOND_LAYER_ANGLE = 19.25f;
  private int alpha = 255;
  private ColorFilter colorFilter;
  private Paint paint1 = new Paint();
  private Paint paint2;
  private Paint paint3;
  private float offset;
  private Interpolator interpolator;

  public FanSideMenuBackground(@ColorInt int color1, @ColorInt int color2, @ColorInt int color3) {
    paint1.setColor(color1);
    paint2 = new Paint();
    paint2.setColor(color2);
    paint3 = new Paint();
    paint3.setColor(color3);
    offset = 0.0f;
    interpolator = new LinearInterpolator();
  }

  @Override
  public void draw(@NonNull Canvas canvas) {
    Rect bounds = getBounds();
    // Shadows the field with the interpolated value; DrawerLayout reports 0 when closed and 1 when
    // open, and the linear default passes that through unchanged.
    float offset = interpolator.getInterpolation(getOffset());
    canvas.drawRect(bounds, paint1);

    // Each layer is wrapped in save/restore so its rotation and shift do not carry over to the
    // next layer.
    canvas.save();
    // Pivot sits at 20% of the width on the top edge, measured from the canvas origin rather than
    // bounds.left.
    canvas.rotate(SECOND_LAYER_ANGLE*offset, 0.20f * bounds.width(), 0.0f);
    // Moves the middle layer down by up to a fifth of the height; with a height of 200 and offset
    // 1 that is 40 pixels.
    canvas.translate(0, 0.20f * bounds.height() * offset);
    // The rectangle extends to 1.2 times bounds.right, so a right edge of 500 draws to 600 before
    // rotation.
    canvas.drawRect(bounds.left, bounds.top, 1.20f * bounds.right, bounds.bottom, paint2);
    canvas.restore();

    canvas.save();
    canvas.rotate(THIRD_LAYER_ANGLE*offset, 0.20f * bounds.width(), 0.0f);
    // Drawn last, so it lies over the middle layer; unlike that layer it only rotates and is not
    // shifted down.
    canvas.drawRect(bounds.left, bounds.top, bounds.right*1.2f, bounds.bottom, paint3);
    canvas.restore();
  }

  /**
   * The new curve is used from the next draw on, mapping the stored offset to the angles.
   */
  public void setInterpolator(Interpolator interpolator) {
    this.interpolator = interpolator;
  }

  @Override
  public void setAlpha(int alpha) {
    this.alpha = alpha;
  }

  @Override
  public void setColorFilter(@Nullable ColorFilter colorFilter) {
    this.colorFilter = colorFilter;
  }

  @Deprecated
  @Override
  public int getOpacity() {
    // Reports the drawable as fully opaque to the framework.
    return PixelFormat.OPAQUE;
  }


  @Override
  public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
    // Stores the offset and then invalidates, so the next draw uses the new slide position.
    setOffset(slideOffset);
    invalidateSelf();
  }

  public float getOffset() {
    return offset;
  }

  public void setOffset(float offset) {
    this.offset = offset;
  }

  /**
   * Open, close and state changes are ignored; the slide offset alone drives the drawing.
   */
  @Override
  public void onDrawerOpened(@NonNull View drawerView) {

  }

  @Override
  public void onDrawerClosed(@NonNull View drawerView) {

  }

  @Override
  public void onDrawerStateChanged(int newState) {

  }

}
