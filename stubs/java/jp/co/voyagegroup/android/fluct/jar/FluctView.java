// Stand-in for the fluct banner view: a layout view that shows nothing and takes no room unless sized exactly.
package jp.co.voyagegroup.android.fluct.jar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class FluctView extends View {

	public FluctView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
	}
}
