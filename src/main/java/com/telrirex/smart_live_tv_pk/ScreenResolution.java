package com.telrirex.smart_live_tv_pk;

import android.content.Context;
import android.graphics.Point;
import android.util.Pair;
import android.view.WindowManager;

public class ScreenResolution
{

	/**
	 * The display's width and height in pixels in the current orientation.
	 */
	public static Pair<Integer, Integer> getResolution(Context context)
	{
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		windowManager.getDefaultDisplay().getRealSize(size);
		return new Pair<>(size.x, size.y);
	}
}
