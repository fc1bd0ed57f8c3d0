/*
 * An EditText that screens input-method text before it reaches the field, in one of two modes
 * chosen by setLimitType: names made of Latin letters, Chinese characters and apostrophes, or an
 * ID number of up to 18 characters, all digits except an optional final X. onCreateInputConnection
 * wraps the input connection so that every commitText and setComposingText call passes through
 * checkInput first. Rejected text is dropped, and a message dialog explains why.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import cn.m4399.operate.util.DialogUtils;
import cn.m4399.recharge.utils.common.NetworkUtils;
import cn.m4399.recharge.utils.common.ResourceUtils;

public class LimitEditText extends EditText {

    /**
     * Defaults to 1, name mode. Any value other than 1 or 2 lets all input through.
     */
    private int limitType = 1;

    public LimitEditText(Context context) {
        super(context);
    }

    public LimitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LimitEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        final InputConnection ic = super.onCreateInputConnection(outAttrs);
        // Only input arriving through this connection is checked. Text set with setText is not.
        return ic == null ? null : new FilterInputConnection(ic, true);
    }

    /**
     * 设置输入类型
     *
     * @param limitType 输入类型：1 为真实姓名，2 为身份证号
     */
    public void setLimitType(int limitType) {
        this.limitType = limitType;
    }

    /**
     * Returns true when the text must be rejected, after showing the matching message.
     */
    private boolean checkInput(CharSequence source) {
        boolean isInvalid = false;
        switch (limitType) {
            case 1:
                // 过滤掉所有除汉字、英文、'以外的字符
                if (!TextUtils.isEmpty(source.toString()) && !NetworkUtils.matches(
                        "^[A-Za-z\\u4e00-\\u9fa5']+$", source.toString())) {
                    DialogUtils.showMessage(getContext(),
                            ResourceUtils.string("m4399_ope_bind_id_real_name_limit"));
                    isInvalid = true;
                } else {
                    isInvalid = false;
                }
                break;
            case 2:
                // 过滤掉除数字和X以外的字符，并且保证X只能出现在长度为18时的最后一位
                // The text as the input would leave it: source replaces the composing text, or
                // else the selection.
                String text = getText().toString();
                int start = BaseInputConnection.getComposingSpanStart(getText());
                int end = BaseInputConnection.getComposingSpanEnd(getText());
                if (start < 0 || end < 0) {
                    start = getSelectionStart();
                    end = getSelectionEnd();
                }
                // For example, field "1101" with the cursor at 4 and no composing text, plus
                // source "5", gives "11015", which is then checked as all digits.
                text = text.substring(0, Math.min(start, end)) + source + text.substring(Math.max(start, end));
                int length = text.length();
                // Up to 17 characters must be all digits. At 18, the first 17 must be digits and
                // the last a digit or a capital X, so seventeen digits followed by X pass, but a
                // lowercase x fails. Past 18, a valid prefix still fails with the too-long
                // message. An empty result is never rejected.
                if (length > 0 && length <= 17) {
                    isInvalid = checkDigits(text);
                } else if (length == 18) {
                    isInvalid = checkDigits(text.substring(0, 17));
                    if (!isInvalid) {
                        isInvalid = !NetworkUtils.matches("[0-9X]",
                                text.substring(17, 18));
                        if (isInvalid) {
                            DialogUtils.showMessage(getContext(),
                                    ResourceUtils.string("m4399_ope_bind_id_card_last"));
                        }
                    }
                } else if (length > 18) {
                    isInvalid = checkDigits(text.substring(0, 17));
                    if (!isInvalid) {
                        isInvalid = !NetworkUtils.matches("[0-9X]",
                                text.substring(17, 18));
                        if (isInvalid) {
                            DialogUtils.showMessage(getContext(),
                                    ResourceUtils.string("m4399_ope_bind_id_card_last"));
                        } else {
                            DialogUtils.showMessage(getContext(),
                                    ResourceUtils.string("m4399_ope_bind_id_card_max"));
                            isInvalid = true;
                        }
                    }
                }

                break;
        }

        return isInvalid;
    }

    /**
     * Shows the digits-only message whenever it reports invalid, so callers need not show one
     * themselves.
     */
    private boolean checkDigits(String text) {
        boolean isInvalid;
        isInvalid = !NetworkUtils.matches("[0-9]+", text);
        if (isInvalid) {
            DialogUtils.showMessage(getContext(),
                    ResourceUtils.string("m4399_ope_bind_id_card_limit"));
        }
        return isInvalid;
    }

    private class FilterInputConnection extends InputConnectionWrapper implements InputConnection {

        public FilterInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            // Short-circuits: rejected text never reaches the wrapped connection, and the call
            // returns false to the input method.
            return !checkInput(text) && super.commitText(text, newCursorPosition);
        }

        @Override
        public boolean setComposingText(CharSequence text, int newCursorPosition) {
            return !checkInput(text) && super.setComposingText(text, newCursorPosition);
        }
    }

}
