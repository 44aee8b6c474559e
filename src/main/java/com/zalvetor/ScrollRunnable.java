/*
 * Calls the handler's onScroll with null events and zero distances, rerunning its ad check.
 */
package com.zalvetor;

class ScrollRunnable implements Runnable {
	
	final GestureHandler gestureListener;
	
	ScrollRunnable(GestureHandler listener) {
		gestureListener = listener;
	}

	@Override
	public void run() {
		gestureListener.onScroll(null, null, 0, 0);
	}

}
