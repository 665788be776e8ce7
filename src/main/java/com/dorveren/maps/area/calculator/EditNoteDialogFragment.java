/*
 * Only declares the listener that a note dialog's host implements; the dialog passes itself to the
 * positive or negative callback.
 */
package com.dorveren.maps.area.calculator;

import androidx.fragment.app.DialogFragment;

/**
 * Holds the callbacks a host implements to hear how a note dialog was closed.
 */
public class EditNoteDialogFragment {

    public interface EditNoteDialogListener {
        void onDialogPositiveClick(DialogFragment dialog);

        void onDialogNegativeClick(DialogFragment dialog);
    }
}
