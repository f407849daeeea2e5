/*
 * A code-entry input: a hidden 1x1 EditText with zero text size holds the real text, and a row of
 * borderNum TextView boxes shows one character each. A length filter caps the text at borderNum
 * characters. afterTextChanged copies the newest character into its box, and the delete key
 * listener clears the box past the new end. Tapping any box focuses the hidden EditText and opens
 * the soft keyboard. The callback gets every change and, once the length reaches borderNum, the
 * completed text. Attributes must be read before initBorders, since the box count, sizes and
 * filter use them.
 */
package com.lannevel.views.codeEditView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.video.DensityUtils;
import app.video.R;

public class CodeEditView extends LinearLayout implements TextWatcher, View.OnClickListener {
    private EditText editText;
    private OnInputEndCallBack callback;
    private Context context;
    /**
     * Number of boxes and maximum input length; readAttributes replaces it with the XML value or
     * 6.
     */
    private int borderNum = 6;
    private ArrayList<TextView> borderViews = new ArrayList<>();
    /**
     * Box size and margin are in dp and text size in sp; initBorders converts them.
     */
    private int borderSize = 35;
    private int borderMargin = 10;
    private int textSize = 8;
    /**
     * Replaced in readAttributes by the XML color or opaque black (0xFF000000).
     */
    private int textColor = 255;
    private int inputType = InputType.TYPE_CLASS_NUMBER;

    public CodeEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        initBorders(context);
    }

    public CodeEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initBorders(context);
    }

    /**
     * A field keeps its fallback only when the attribute is absent; recycle returns the TypedArray
     * to the framework.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CodeEditView);
        borderSize = typedArray.getInteger(R.styleable.CodeEditView_bordersize, 35);
        borderMargin = typedArray.getInteger(R.styleable.CodeEditView_bordermargin, 10);
        textSize = typedArray.getInteger(R.styleable.CodeEditView_textsize, 8);
        textColor = typedArray.getColor(R.styleable.CodeEditView_textcolor, 0xFF000000);
        borderNum = typedArray.getInteger(R.styleable.CodeEditView_borderNum, 6);
        typedArray.recycle();
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setOnInputEndCallBack(OnInputEndCallBack onInputEndCallBack) {
        this.callback = onInputEndCallBack;
    }

    /**
     * The hidden EditText is added first, so it is child 0 ahead of the boxes. All boxes share one
     * LayoutParams: a square of borderSize dp with a left margin of borderMargin dp.
     */
    private void initBorders(Context context) {
        this.context = context;
        initEditText(context);
        LayoutParams params = new LayoutParams(DensityUtils.dpToPx(this.context, borderSize), DensityUtils.dpToPx(this.context, borderSize));
        params.setMargins(DensityUtils.dpToPx(this.context, borderMargin), 0, 0, 0);
        for (int i = 0; i < borderNum; i++) {
            TextView textView = new TextView(this.context);
            textView.setBackgroundResource(R.drawable.shape_border_normal);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(DensityUtils.spToPx(this.context, textSize));
            textView.getPaint().setFakeBoldText(true);
            textView.setLayoutParams(params);
            textView.setInputType(inputType);
            textView.setTextColor(textColor);
            textView.setOnClickListener(this);
            borderViews.add(textView);
            this.addView(textView);
        }
        // On delete, clears the box whose index equals the current text length, e.g. with 3
        // characters box 3 is cleared; returning false still lets the EditText handle the key.
        editText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    // When all boxes are full the length equals the box count, which is past the
                    // last index, so nothing is cleared here.
                    if (editText.getText().length() < borderViews.size()) {
                        borderViews.get(editText.getText().length()).setText("");
                    }
                }
                return false;
            }
        });
    }

    /**
     * Transparent, zero text size and 1x1 px, yet still able to take keyboard input. The
     * LengthFilter keeps the length at most borderNum, so afterTextChanged never indexes past the
     * last box.
     */
    private void initEditText(Context context) {
        editText = new EditText(context);
        editText.setBackgroundColor(Color.parseColor("#00000000"));
        editText.setMaxLines(1);
        editText.setInputType(inputType);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(borderNum)});
        editText.addTextChangedListener(this);
        editText.setTextSize(0f);
        editText.setHeight(1);
        editText.setWidth(1);
        this.addView(editText);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Reports each change first, then updates boxes. A length of 0 or 1 puts the whole text in the
     * first box, and empty text clears it. Longer text puts its last character in box length-1,
     * e.g. "1234" puts "4" in the fourth box. Earlier boxes keep what was set before.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (callback != null) {
            callback.onInputChange(s.toString());
        }
        if (s.length() <= 1) {
            borderViews.get(0).setText(s);
        } else {
            borderViews.get(editText.getText().length() - 1).setText(s.subSequence(s.length() - 1, s.length()));
        }
        // Fires on every change that leaves the text exactly borderNum long.
        if (s.length() == borderNum) {
            if (callback != null) {
                callback.onInputComplete(editText.getText().toString());
            }
        }
    }

    /**
     * Shared by all boxes; the EditText is made focusable before requestFocus so the keyboard has
     * a target.
     */
    @Override
    public void onClick(View v) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, 0);
    }

    public interface OnInputEndCallBack {
        void onInputChange(String result);

        void onInputComplete(String result);
    }
}
