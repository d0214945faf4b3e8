package com.lorrelin.jinsha.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.ImageView;

import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.bitmap.GetRecyclableBitmap;

/**
 * Builds, but does not show, the puzzle game's dialogs: a coloured title and message, an icon, an
 * optional picture (imageUri) and its buttons. Button texts are string resource ids; a button
 * closes the dialog and then runs its callback when one is given.
 */
public class PuzzleDialog {

    public interface DialogMethod {
        void dialogOnClick();
    }

    public interface DialogInputMethod {
        void onDialogOnInput(String input);
    }

    public static Dialog PuzzleAnswerDialog(Context context, String title, String message, int icon, DialogMethod onClick) {
        return PuzzleShortDialog(context, title, -1, message, -1, null, icon, android.R.string.ok, onClick);
    }

    public static Dialog PuzzleShortDialog(Context context, String title, int titleColor, String message, int messageColor,
                                           String imageUri, int icon, int buttonText, DialogMethod onClick) {
        return PuzzleLongDialog(context, title, titleColor, message, messageColor, imageUri, icon, buttonText, onClick, -1, null, null);
    }

    /**
     * rightText -1 leaves out the second button. onClose runs whenever the dialog goes away,
     * after a button's own callback.
     */
    public static Dialog PuzzleLongDialog(Context context, String title, int titleColor, String message, int messageColor,
                                          String imageUri, int icon, int leftText, final DialogMethod onLeft,
                                          int rightText, final DialogMethod onRight, final DialogMethod onClose) {
        ImageView image = null;
        if (imageUri != null) {
            image = new ImageView(context);
            image.setImageBitmap(GetRecyclableBitmap.img_catch(context, imageUri));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(SystemDialog.colored(context, title, titleColor)).setIcon(icon)
                .setMessage(SystemDialog.colored(context, message, messageColor)).setView(image)
                .setNegativeButton(leftText, (dialog, which) -> {
                    if (onLeft != null) onLeft.dialogOnClick();
                });
        if (rightText != -1) {
            builder.setPositiveButton(rightText, (dialog, which) -> {
                if (onRight != null) onRight.dialogOnClick();
            });
        }
        if (onClose != null) {
            builder.setOnDismissListener(dialog -> onClose.dialogOnClick());
        }
        return builder.create();
    }

    /**
     * Asks for a team code. The dialog stays open on OK; the callback decides when to close it.
     */
    public static Dialog GroupJoinDialog(Activity activity, final DialogInputMethod onInput) {
        final EditText input = new EditText(activity);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.team_code).setView(input)
                .setPositiveButton(android.R.string.ok, null).setNegativeButton(android.R.string.cancel, null).create();
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(v -> onInput.onDialogOnInput(input.getText().toString())));
        return dialog;
    }
}
