// Stand-in for the Zucks banner view: load() fetches nothing, so it shows no ad and takes no room unless sized exactly.
package net.zucks.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdBanner extends View {

	public AdBanner(Context context, String frameId) {
		super(context);
	}

	public AdBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void load() {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
	}
}
