package app.portal;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * AlertDialog wrapper. With setDismissable(false) a button press runs its listener but leaves the
 * dialog open; the listener (or whoever holds this builder) closes it with dismiss().
 */
public class AlertBuilder {

    private final AlertDialog.Builder builder;
    private AlertDialog dialog;
    private boolean dismissable = true;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    public AlertBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public void setTitle(String title) {
        builder.setTitle(title);
    }

    public void setMessage(String message) {
        builder.setMessage(message);
    }

    public void setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
    }

    public void setView(View view) {
        builder.setView(view);
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        positiveListener = listener;
        // The builder also keeps the listener, so a dismissable dialog runs it and then closes as
        // usual.
        builder.setPositiveButton(text, listener);
    }

    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        negativeListener = listener;
        builder.setNegativeButton(text, listener);
    }

    public void setDismissable(boolean dismissable) {
        this.dismissable = dismissable;
    }

    public void show() {
        // The dialog must be shown first, since getButton only returns the buttons of a shown
        // dialog.
        dialog = builder.show();
        if (!dismissable) {
            keepOpen(DialogInterface.BUTTON_POSITIVE, positiveListener);
            keepOpen(DialogInterface.BUTTON_NEGATIVE, negativeListener);
        }
    }

    private void keepOpen(final int which, final DialogInterface.OnClickListener listener) {
        if (listener != null) {
            // Replacing the button's click listener bypasses the dialog's own handler, which would
            // close it. The listener still gets this dialog and the button constant.
            dialog.getButton(which).setOnClickListener(v -> listener.onClick(dialog, which));
        }
    }

    public void dismiss() {
        // Calling dismiss before show does nothing.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
