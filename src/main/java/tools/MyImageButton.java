/*
 * Image button that darkens its image while touched by applying a half-opaque black color filter
 * to the image rather than the background, and clears the filter on release or cancel.
 */
package tools;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MyImageButton extends AppCompatImageButton implements View.OnTouchListener {


    public MyImageButton(Context context) {
        super(context);
        click();
    }

    public MyImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        click();
    }

    public MyImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        click();
    }

    private void click() {
        this.setOnTouchListener(this);
    }

    /**
     * Black at alpha 128 in SRC_ATOP mode shades only the image's existing pixels, so transparent
     * areas stay clear.
     */
    ColorFilter pushed_filter = new PorterDuffColorFilter(Color.argb(128, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Down, move and button-press apply the tint; every other action, such as up or cancel,
        // removes it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_BUTTON_PRESS:
                this.setColorFilter(pushed_filter);
                this.invalidate();
                break;
            default:
                this.setColorFilter(null);
                this.invalidate();
                break;
        }
        // Returning false keeps the default touch handling, so clicks are still delivered.
        return false;
    }
}
