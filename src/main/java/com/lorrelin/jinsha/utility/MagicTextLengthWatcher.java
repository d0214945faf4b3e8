/*
 * Only afterTextChanged acts; TextWatcher requires the other two callbacks.
 */
package com.lorrelin.jinsha.utility;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Cuts the text of the field it watches to maxLength characters.
 */
public class MagicTextLengthWatcher implements TextWatcher {
    private final int maxLength;

    public MagicTextLengthWatcher(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Deleting edits s in place and calls afterTextChanged again, which then finds the length
        // equal to maxLength; with maxLength 5, pasting "abcdefg" leaves "abcde".
        if (s.length() > maxLength) s.delete(maxLength, s.length());
    }
}
