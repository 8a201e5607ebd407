/*
 * An EditText that can draw a thin line along its bottom edge. It also undoes any single edit that
 * inserts two or more characters when one of them falls outside the character ranges it accepts. A
 * TextWatcher built in init saves the whole text and the end of the replaced range before each
 * change. On a rejected change it puts that text back and moves the cursor there. The resetText
 * flag makes the watcher skip the change its own setText causes.
 */
package com.netease.camera.global.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.netease.camera.R;
import com.netease.camera.global.util.DeviceUtil;

public class UnderlineEditText extends EditText {
    Paint mPaint;
    private boolean isUnderline;
    private Context mContext;

    public UnderlineEditText(Context context) {
        this(context, null);
    }

    public UnderlineEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        init(context, attrs);
    }

    public UnderlineEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        init(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(getResources().getColor(R.color.color_efefef));
        mPaint.setStrokeWidth(DeviceUtil.dip2px(1.0F));
        if (isUnderline) {
            // The line sits one stroke width above the bottom, so the stroke centred on it stays
            // inside the view.
            canvas.drawLine(0, getHeight() - DeviceUtil.dip2px(1.0F), getWidth(), getHeight() - DeviceUtil.dip2px(1.0F), mPaint);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray mTypedArray;
        // With no attributes, as from the one-argument constructor, isUnderline keeps its default
        // false; with attributes, a missing underline attribute (index 0 of the styleable) gives
        // true.
        if (attrs == null) {
            mTypedArray = null;
        } else {
            mTypedArray = getContext().obtainStyledAttributes(attrs, R.styleable.UnderlineEditText);
        }
        if (mTypedArray != null) {
            isUnderline = mTypedArray.getBoolean(0, true);
            mTypedArray.recycle();
        }

        this.mContext = context;
        mEmojiWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Skipped during a restore, so the restore's own change does not overwrite the
                // saved text.
                if (!resetText) {
                    cursorPosBegin = start;
                    // End of the replaced range in the old text; it becomes the cursor position if
                    // the edit is rejected.
                    cursorPosEnd = start + count;
                    inputAfterText = s.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!resetText) {
                    //一次新增两个及以上字符时才检查emoji
                    if (count >= 2) {
                        // A character above 0xFFFF, as most emoji are, arrives as a surrogate
                        // pair, so even one such character inserts two chars. Example: with text
                        // "ab" and the cursor at 2, pasting "x" plus one such emoji gives start 2
                        // and count 3, so "ab" comes back with the cursor at 2.
                        CharSequence input = s.subSequence(start, start + count);
                        //是不是emoji表情
                        if (containsEmoji(input.toString())) {
                            // setText runs this watcher again at once; with the flag set,
                            // beforeTextChanged saves nothing and onTextChanged only clears the
                            // flag.
                            resetText = true;
                            //是emoji表情则恢复用户上次输入的内容
                            setText(inputAfterText);
                            //表情符号的字符长度可能大于1
                            Editable editable = getText();
                            if (editable instanceof Spannable) {
                                Selection.setSelection((Spannable) editable, cursorPosEnd);
                            }
                        }
                    }
                } else {
                    // Reached on the change caused by the restore, so the next user edit is
                    // checked again.
                    resetText = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        this.addTextChangedListener(mEmojiWatcher);

    }

    /**
     * Written in beforeTextChanged and read in onTextChanged of the same edit.
     */
    private String inputAfterText;
    private boolean resetText;
    private int cursorPosEnd;
    private int cursorPosBegin;
    private TextWatcher mEmojiWatcher;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Puts back the watcher that a detach took off. Removing it first keeps the first attach,
        // after init already added it, from adding it twice.
        this.removeTextChangedListener(mEmojiWatcher);
        this.addTextChangedListener(mEmojiWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // While detached the watcher is off, so text set on a detached view is not checked.
        this.removeTextChangedListener(mEmojiWatcher);
    }

    /**
     * 检测是否有emoji表情
     */
    public boolean containsEmoji(String source) {
        // Returns true at the first char that isEmojiCharacter rejects; an empty string gives
        // false.
        int len = source.length();
        boolean isEmoji = false;
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isEmojiCharacter(codePoint)) { //如果不能匹配,则该字符是Emoji表情
                isEmoji = true;
                break;
            }
        }
        return isEmoji;
    }

    /**
     * 判断是否是非Emoji的普通字符
     *
     * @param codePoint 比较的单个字符
     */
    private boolean isEmojiCharacter(char codePoint) {
        // True means the char is accepted. Surrogate halves 0xD800 to 0xDFFF lie outside every
        // range, as do 0xFFFE, 0xFFFF and control chars other than tab, LF and CR.
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) ||
                (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000)
                && (codePoint <= 0x10FFFF));
    }

    /**
     * 设置下划线
     */
    public void setIsUnderline(boolean isUnderline) {
        // Read in onDraw, so the change shows on the view's next redraw.
        this.isUnderline = isUnderline;
    }
}
