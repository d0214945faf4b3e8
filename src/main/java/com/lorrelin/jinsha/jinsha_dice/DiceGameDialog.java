/*
 * Builds styled dice-game dialogs and returns them without showing them, so the caller decides
 * when to call show(). generateLongDialog offers a positive and a negative button, and
 * generateShortDialog offers a single neutral button. Both inflate their layout, paint a
 * background bitmap and a circular icon, and fill the title and content text before removing the
 * title bar and the window background. Each button first cancels the dialog and then runs its
 * DialogMethod, if one was given.
 */
package com.lorrelin.jinsha.jinsha_dice;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.bitmap.GetRecyclableBitmap;

import de.hdodenhof.circleimageview.CircleImageView;

public class DiceGameDialog {
    /**
     * showImage is a drawable resource decoded through img_catch. positiveString and
     * negativeString are string resource ids, because the int overload of TextView.setText
     * resolves them. Either callback may be null.
     */
    public static Dialog generateLongDialog(final Context mContext, String dialogTitle, String dialogDescription, final int showImage, final int positiveString, final DialogMethod onPositiveClick, final int negativeString, final DialogMethod onNegativeClick) {
        final Dialog dialog = new Dialog(mContext);
        // inflate the layout
        final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View DialogLayout = inflater.inflate(R.layout.view_dice_game_arena_dialog_long, null);
        View dialogFrame = DialogLayout.findViewById(R.id.dialogFrame);
        dialogFrame.setBackground(new BitmapDrawable(mContext.getResources(), GetRecyclableBitmap.img_catch(mContext, R.drawable.image_bg_dialog_dicegame_01)));
        CircleImageView iconView = DialogLayout.findViewById(R.id.iconView);
        iconView.setImageBitmap(GetRecyclableBitmap.img_catch(mContext, showImage));
        ((TextView) DialogLayout.findViewById(R.id.titleView)).setText(dialogTitle);
        ((TextView) DialogLayout.findViewById(R.id.contentView)).setText(dialogDescription);
        // submit and cancel
        View positiveBtn = DialogLayout.findViewById(R.id.positiveBtn);
        ((TextView) DialogLayout.findViewById(R.id.positiveBtnText)).setText(positiveString);
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is cancelled before the callback runs, so the callback sees it
                // already closed, and any cancel listener the caller attached also fires.
                dialog.cancel();
                // A null callback is allowed, and the button then only closes the dialog.
                if (onPositiveClick != null)
                    onPositiveClick.dialogOnClick();
            }
        });
        positiveBtn.setVisibility(View.VISIBLE);

        View negativeBtn = DialogLayout.findViewById(R.id.negativeBtn);
        ((TextView) DialogLayout.findViewById(R.id.negativeBtnText)).setText(negativeString);
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (onNegativeClick != null)
                    onNegativeClick.dialogOnClick();
            }
        });
        negativeBtn.setVisibility(View.VISIBLE);
        // submit and cancel ends

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(DialogLayout);
        // The transparent window background leaves only the layout's own bitmap background
        // visible, with no default dialog frame behind it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    /**
     * Same build steps as generateLongDialog with the short layout and the second background
     * bitmap, but it has one neutral button. neutralString is a string resource id, and
     * onNeutralClick may be null.
     */
    public static Dialog generateShortDialog(final Context mContext, String dialogTitle, String dialogDescription, final int showImage, final int neutralString, final DialogMethod onNeutralClick) {
        final Dialog dialog = new Dialog(mContext);
        // inflate the layout
        final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View DialogLayout = inflater.inflate(R.layout.view_dice_game_arena_dialog_short, null);
        View dialogFrame = DialogLayout.findViewById(R.id.dialogFrame);
        dialogFrame.setBackground(new BitmapDrawable(mContext.getResources(), GetRecyclableBitmap.img_catch(mContext, R.drawable.image_bg_dialog_dicegame_02)));
        CircleImageView iconView = DialogLayout.findViewById(R.id.iconView);
        iconView.setImageBitmap(GetRecyclableBitmap.img_catch(mContext, showImage));
        ((TextView) DialogLayout.findViewById(R.id.titleView)).setText(dialogTitle);
        ((TextView) DialogLayout.findViewById(R.id.contentView)).setText(dialogDescription);

        View neutralBtn = DialogLayout.findViewById(R.id.neutralBtn);
        ((TextView) DialogLayout.findViewById(R.id.neutralBtnText)).setText(neutralString);
        neutralBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // As with the other buttons, the dialog is cancelled before the optional callback
                // runs.
                dialog.cancel();
                if (onNeutralClick != null)
                    onNeutralClick.dialogOnClick();
            }
        });
        neutralBtn.setVisibility(View.VISIBLE);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(DialogLayout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    /**
     * Callback run after a dialog button closes its dialog. It takes no arguments, so each button
     * needs its own instance.
     */
    public interface DialogMethod {
        void dialogOnClick();
    }
}
