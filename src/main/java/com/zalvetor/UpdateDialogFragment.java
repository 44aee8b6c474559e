/*
 * Shows an AlertDialog offering an update, with a negative button that does nothing and a positive
 * one that opens marketUrl through the host activity. The host must implement
 * UpdateDialogListener: onAttach stores it, and onCreateDialog, which runs after attach, uses it
 * for every string.
 */
package com.zalvetor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.hodorcalculator.R;

public class UpdateDialogFragment extends DialogFragment {

	UpdateDialogListener listener;
	boolean updateShown;
    /**
     * This is the default target; setMarketUrl replaces it, and the confirm button uses whatever
     * value is set when clicked.
     */
    String marketUrl = "market://details?id=com.zalvetor";

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        // Verify that the host activity implements the callback interface
        try {
        	// A failed cast is rethrown naming the activity, so attaching to any other host fails
        	// at once.
        	listener = (UpdateDialogListener) activity;
        } catch (ClassCastException e) {
        	// The activity doesn't implement the interface, throw exception
        	throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
        }
    }

    public void setMarketUrl(String marketUrl) {
        this.marketUrl = marketUrl;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
    	updateShown = false;
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(listener.getString2(R.string.UPDATE_TITLE));
        builder.setMessage(listener.getString2(R.string.UPDATE_TEXT));
        builder.setNegativeButton(listener.getString2(R.string.NO_THANKS), new UpdateDialogCancelListener(this));
        builder.setPositiveButton(listener.getString2(R.string.UPDATE_NOW), new UpdateDialogConfirmListener(this));
    	
    	return builder.create();
    }
    
}
