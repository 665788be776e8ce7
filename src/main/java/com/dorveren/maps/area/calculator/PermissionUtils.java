/*
 * Wraps ActivityCompat's permission request and rationale check, and offers two message dialogs
 * for a refused or only coarse location permission. The answer to a request comes back later,
 * through the activity. CoarseLocGrantedDialog reuses PermissionDeniedDialog's dialog building and
 * dismiss handling and changes only the message. Both keep finishActivity in their arguments
 * through withArguments, so the flag survives the fragment being re-created.
 */
package com.dorveren.maps.area.calculator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

/**
 * Asks Android for a runtime permission and holds the dialogs shown when location is refused.
 */
public class PermissionUtils {

    /**
     * Asks for permission; the answer arrives in the activity's onRequestPermissionsResult with
     * requestId. finishActivity has no effect here: the dialogs below take it.
     */
    public static void requestPermission(Activity activity, int requestId, String permission, boolean finishActivity) {
        // A one-element array, so each call asks for exactly one permission.
        ActivityCompat.requestPermissions(activity, new String[] {permission}, requestId);
    }

    /**
     * True when Android would show a rationale before asking again, that is after an earlier
     * refusal without "don't ask again".
     */
    public static boolean shouldShowRationale(Activity activity, int requestId, String permission, boolean finishActivity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Says that the location permission is missing. With finishActivity the activity closes when
     * the dialog goes away.
     */
    public static class PermissionDeniedDialog extends DialogFragment {

        /**
         * Key for the finishActivity flag in the fragment's arguments Bundle.
         */
        private static final String ARGUMENT_FINISH_ACTIVITY = "finish";
        /**
         * String resource used as the message; a subclass sets it in its constructor, before
         * onCreateDialog reads it.
         */
        int message = R.string.location_permission_denied;

        public static PermissionDeniedDialog newInstance(boolean finishActivity) {
            return withArguments(new PermissionDeniedDialog(), finishActivity);
        }

        /**
         * Generic so that each subclass's newInstance gets its own type back. The flag goes into
         * the arguments and not into a field because the framework re-creates fragments with their
         * no-argument constructor and restores only the arguments Bundle.
         */
        static <T extends PermissionDeniedDialog> T withArguments(T dialog, boolean finishActivity) {
            Bundle arguments = new Bundle();
            arguments.putBoolean(ARGUMENT_FINISH_ACTIVITY, finishActivity);
            dialog.setArguments(arguments);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The OK button has a null listener, so it only dismisses the dialog, and that
            // dismissal then reaches onDismiss.
            return new AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, null)
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // requireArguments throws if the dialog was created without newInstance or
            // withArguments.
            if (requireArguments().getBoolean(ARGUMENT_FINISH_ACTIVITY)) {
                getActivity().finish();
            }
        }
    }

    /**
     * Says that only approximate location was granted, so measuring from the user's position is
     * imprecise. With finishActivity the activity closes when the dialog goes away.
     */
    public static class CoarseLocGrantedDialog extends PermissionDeniedDialog {

        /**
         * A public no-argument constructor lets the framework re-create the dialog, and it sets
         * the message again each time.
         */
        public CoarseLocGrantedDialog() {
            message = R.string.location_permission_coarse;
        }

        public static CoarseLocGrantedDialog newInstance(boolean finishActivity) {
            return withArguments(new CoarseLocGrantedDialog(), finishActivity);
        }
    }
}
