/*
 * Keeps one analytics tracker for the app, created on first use, and sends screen views and events
 * through it. The first getTracker call configures the tracker and installs an uncaught exception
 * handler that wraps the previous default handler. The method is synchronized, so concurrent first
 * calls still create a single tracker and install the handler once.
 */
package com.zalvetor;

import android.app.Application;

import java.util.ArrayList;

public class ZalveTor extends Application {

		private com.google.android.gms.analytics.o tracker;

	  synchronized com.google.android.gms.analytics.o getTracker() {
	    if (tracker != null) {
	      return tracker;
	    }

	    tracker = com.google.android.gms.analytics.c.a(this).a("UA-XXXXXXXX-X");
	    tracker.a(true);
	    tracker.a(-1L);
	    tracker.b(true);

	    // Report uncaught exceptions through the tracker, naming the app's own packages.
	    ArrayList<String> appPkgs = new ArrayList<String>();
	    // Only com.hodorcalculator is passed to the StackTraceFormatter as the app's own package.
	    appPkgs.add("com.hodorcalculator");
	    com.google.android.gms.analytics.b myHandler = new com.google.android.gms.analytics.b(tracker, // Currently used Tracker.
	        Thread.getDefaultUncaughtExceptionHandler(),	// Current default uncaught exception handler.
	        this);											// Context of the application.

	    myHandler.a(new StackTraceFormatter(this, appPkgs));
	    Thread.setDefaultUncaughtExceptionHandler(myHandler);

	    return tracker;
	  }

	  public void trackScreen(String screenName)
	  {
		  com.google.android.gms.analytics.o t = getTracker();
		  if (t != null){
			  t.a(screenName);
			  t.a(new com.google.android.gms.analytics.g().a());
		  }
	  }
	  
	  public void trackEvent(String category, String action, String label) {
	    // Get tracker.
	    com.google.android.gms.analytics.o t = getTracker();
	    if (t != null){
	    	// Build and send an Event.
		    com.google.android.gms.analytics.h event = new com.google.android.gms.analytics.h().a(category).b(action);
		    // The label is optional; when it is null, the event is sent with only a category and
		    // an action.
		    if (label != null)
		    	event.c(label);
		    t.a(event.a());
	    }
	  }
	  
	}
