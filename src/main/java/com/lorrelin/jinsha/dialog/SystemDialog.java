package com.lorrelin.jinsha.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.lorrelin.jinsha.bitmap.GetRecyclableBitmap;

/**
 * Builds, but does not show, the app's message dialogs: a title, a message, an optional image and
 * one or two buttons. A button closes the dialog and then runs its callback when one is given.
 * Colours are colour resource ids; -1 keeps the default colour.
 */
public class SystemDialog {

    public interface SystemDialogMethod {
        void systemDialogOnClick();
    }

    /**
     * A null negativeText leaves the dialog with one button.
     */
    public static Dialog systemMessageDialog(Context context, String title, String message, String positiveText, int positiveColor,
                                             SystemDialogMethod onPositive, String negativeText, int negativeColor, SystemDialogMethod onNegative) {
        return build(context, title, message, null, positiveText, positiveColor, onPositive, negativeText, negativeColor, onNegative);
    }

    /**
     * As above, with the message drawn in messageColor.
     */
    public static Dialog systemMessageDialog(Activity activity, String title, String message, int messageColor, String positiveText, int positiveColor,
                                             SystemDialogMethod onPositive, String negativeText, int negativeColor, SystemDialogMethod onNegative) {
        return build(activity, title, colored(activity, message, messageColor), null, positiveText, positiveColor, onPositive, negativeText, negativeColor, onNegative);
    }

    public static Dialog SpotDialog(Context context, String message, int image, SystemDialogMethod onClick) {
        return SpotDialog(context, null, message, image, onClick);
    }

    /**
     * image is a drawable id, or -1 for none.
     */
    public static Dialog SpotDialog(Context context, String title, String message, int image, SystemDialogMethod onClick) {
        ImageView imageView = null;
        if (image != -1) {
            imageView = new ImageView(context);
            imageView.setImageResource(image);
        }
        return build(context, title, message, imageView, context.getString(android.R.string.ok), -1, onClick, null, -1, null);
    }

    /**
     * imagePath is the ad image's file path or uri; the image is left out when it does not decode.
     */
    public static Dialog systemAdDialog(Context context, String name, String description, String imagePath) {
        ImageView imageView = new ImageView(context);
        if (imagePath != null) {
            imageView.setImageBitmap(GetRecyclableBitmap.img_catch(context, imagePath));
        }
        return build(context, name, description, imageView, context.getString(android.R.string.ok), -1, null, null, -1, null);
    }

    private static Dialog build(Context context, String title, CharSequence message, ImageView image, String positiveText, int positiveColor,
                                final SystemDialogMethod onPositive, String negativeText, int negativeColor, final SystemDialogMethod onNegative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setView(image)
                .setPositiveButton(colored(context, positiveText, positiveColor), (dialog, which) -> {
                    if (onPositive != null) onPositive.systemDialogOnClick();
                });
        if (negativeText != null) {
            builder.setNegativeButton(colored(context, negativeText, negativeColor), (dialog, which) -> {
                if (onNegative != null) onNegative.systemDialogOnClick();
            });
        }
        return builder.create();
    }

    static CharSequence colored(Context context, String text, int color) {
        if (text == null || color == -1) return text;
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, color)), 0, text.length(), 0);
        return span;
    }
}
