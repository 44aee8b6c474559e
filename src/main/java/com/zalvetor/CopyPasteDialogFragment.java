/*
 * Builds a two-item copy/paste list dialog with a cancel button and sends the user's choice to the
 * host activity, which must implement CopyPasteDialogListener.
 */
package com.zalvetor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.hodorcalculator.R;

    public class CopyPasteDialogFragment extends DialogFragment {
        CopyPasteDialogListener listener;
        CharSequence[] items = new CharSequence[2];

        public CopyPasteDialogFragment() {
            super();
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            try {
                // If the host lacks the interface, the ClassCastException is rethrown with the
                // host's name in the message.
                listener = (CopyPasteDialogListener)activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement NoticeDialogListener");
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Labels are filled here through the listener set in onAttach, in the order
            // CopyPasteClickListener expects: index 0 is copy and index 1 is paste.
            items[0] = listener.getString2(R.string.COPY);
            items[1] = listener.getString2(R.string.PASTE);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setItems(items, new CopyPasteClickListener(this)).setNegativeButton(R.string.CANCEL, new CancelClickListener(this));

            return builder.create();
        }
    }
