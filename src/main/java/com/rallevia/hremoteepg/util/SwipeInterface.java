/*
 * Callback for horizontal swipe gestures on a view, with one method per direction.
 */
package com.rallevia.hremoteepg.util;

import android.view.View;

public interface SwipeInterface {
	
	public void onRightToLeft(View v);
	public void onLeftToRight(View v);

}
