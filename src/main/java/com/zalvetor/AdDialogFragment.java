package com.zalvetor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.hodorcalculator.R;

    /**
     * Dialog offering the premium upgrade. The host activity must implement UrlOpener.
     */
    public class AdDialogFragment extends DialogFragment {
        UrlOpener listener;
        ZalveTor calculator;

        public AdDialogFragment() {
            super();
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // The application object is cast to ZalveTor, so the app must be declared with
            // that class.
            calculator = (ZalveTor)activity.getApplication();
            // Verify that the host activity implements the callback interface
            try {
                // Keep the host as listener so we can send events to it
                listener = (UrlOpener)activity;
            } catch (ClassCastException e) {
                // The activity doesn't implement the interface, throw exception
                throw new ClassCastException(activity.toString()
                        + " must implement NoticeDialogListener");
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.DEAR_USER);
            builder.setMessage(R.string.ADS_MSG);
            // Both button listeners are built with this fragment, which gives them its listener
            // and calculator.
            builder.setPositiveButton(R.string.GET_PREMIUM, new PremiumClickListener(this));
            builder.setNegativeButton(R.string.NO_THANKS, new PremiumDialogNoListener(this));
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }
