/*
 * A round button floating over an activity's screen. The callers never put it in a layout: the
 * Builder takes the picture, the button's colour, the gravity and the margins (in dp), and create()
 * adds the button to the activity's content frame at that place and returns it.
 */
package an.osintsev.collector;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {

  public FloatingActionButton(Context context) {
    super(context);
  }

  public static class Builder {
    private final Activity activity;
    private Drawable drawable;
    private int color = Color.WHITE;
    private int gravity = Gravity.BOTTOM | Gravity.RIGHT;
    private int left, top, right, bottom;

    public Builder(Activity activity) {
      this.activity = activity;
    }

    public Builder withDrawable(Drawable drawable) {
      this.drawable = drawable;
      return this;
    }

    public Builder withButtonColor(int color) {
      this.color = color;
      return this;
    }

    public Builder withGravity(int gravity) {
      this.gravity = gravity;
      return this;
    }

    public Builder withMargins(int left, int top, int right, int bottom) {
      this.left = left;
      this.top = top;
      this.right = right;
      this.bottom = bottom;
      return this;
    }

    public FloatingActionButton create() {
      FloatingActionButton button = new FloatingActionButton(activity);
      ShapeDrawable circle = new ShapeDrawable(new OvalShape());
      circle.getPaint().setColor(color);
      button.setBackground(circle);
      button.setImageDrawable(drawable);
      button.setScaleType(ScaleType.CENTER_INSIDE);
      button.setPadding(dp(12), dp(12), dp(12), dp(12));
      button.setElevation(dp(6));
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dp(56), dp(56), gravity);
      params.setMargins(dp(left), dp(top), dp(right), dp(bottom));
      ((ViewGroup) activity.findViewById(android.R.id.content)).addView(button, params);
      return button;
    }

    private int dp(int value) {
      return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }
  }
}
