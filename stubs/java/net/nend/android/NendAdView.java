// Stand-in for the nend banner view: a layout view that shows no ad and takes no room unless sized exactly.
package net.nend.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NendAdView extends View {

	public NendAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
	}
}
