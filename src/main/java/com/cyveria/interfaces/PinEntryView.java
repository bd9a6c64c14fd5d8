/*
 * Input filters limit the field to digits and a fixed length. A text watcher calls the registered
 * listener whenever the text reaches full length, and clearText empties the field for another try.
 */
package com.cyveria.interfaces;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Passcode field: 4 hidden digits. The listener is told the PIN once the 4th digit is typed.
 */
public class PinEntryView extends AppCompatEditText {

    private static final int PIN_LENGTH = 4;

    private OnPinEnteredListener mListener;

    public interface OnPinEnteredListener {
        void onPinEntered(String pin);
    }

    public PinEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // DigitsKeyListener drops non-digit characters, including pasted ones, and LengthFilter
        // cuts off anything beyond four characters.
        setFilters(new InputFilter[]{DigitsKeyListener.getInstance("0123456789"), new InputFilter.LengthFilter(PIN_LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on any change that leaves four digits, so replacing one digit of a full
                // PIN fires again. Clearing to empty never fires, and with no listener set nothing
                // happens.
                if (s.length() == PIN_LENGTH && mListener != null) mListener.onPinEntered(s.toString());
            }
        });
    }

    public void setOnPinEnteredListener(OnPinEnteredListener listener) {
        mListener = listener;
    }

    public void clearText() {
        setText("");
    }
}
