/*
 * Button that darkens its background while touched by setting a half-opaque black color filter,
 * removes the filter on release or cancel, and leaves click handling to the normal touch pipeline.
 */
package tools;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MyButton extends AppCompatButton implements View.OnTouchListener {
    public MyButton(Context context) {
        super(context);
        click();
    }

    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        click();
    }

    public MyButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        click();
    }

    private void click() {
        this.setOnTouchListener(this);
    }

    /**
     * Black at alpha 128 in SRC_ATOP mode tints only the background's existing pixels.
     */
    ColorFilter pushed_filter = new PorterDuffColorFilter(Color.argb(128, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Down, move and button-press show the pressed tint; any other action, including up and
        // cancel, clears it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_BUTTON_PRESS:
                this.getBackground().setColorFilter(pushed_filter);
                this.invalidate();
                break;
            default:
                this.getBackground().setColorFilter(null);
                this.invalidate();
                break;
        }
        // Returning false lets the button's own touch handling still run, so click listeners still
        // fire.
        return false;
    }
}
