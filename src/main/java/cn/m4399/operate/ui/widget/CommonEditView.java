/*
 * Shows one labelled input row whose active field is picked by a mode setter: a plain edit text
 * (phone, QQ), a text view (birthday, nickname) or a second limited edit text (real name).
 * initView inflates the layout, looks up the child views and attaches the watchers, so each field
 * reports its trimmed text to the single OnTextChangedListener. The real-name watcher also strips
 * disallowed characters and cuts input beyond 30 length units, showing a message each time.
 * getContent and setTextContent route to whichever field is visible, so a mode setter should run
 * before either is used.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.operate.util.DialogUtils;
import cn.m4399.recharge.utils.common.NetworkUtils;
import cn.m4399.recharge.utils.common.ResourceUtils;

public class CommonEditView extends LinearLayout {
    private TextView labelView;
    private EditText contentEdit;
    private LimitEditText secondEdit;
    private TextView contentTextView;
    private RelativeLayout deleteView;
    /**
     * 监听输入内容
     */
    private OnTextChangedListener textListener;
    /**
     * Watches only secondEdit. editStart and editEnd carry the selection from the start of
     * afterTextChanged into the length cut further down.
     */
    private TextWatcher realNameWatcher = new TextWatcher() {
        private int editStart;
        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The delete button appears only while there is text and the field still has a key
            // listener, so it can be typed into. Otherwise the button is hidden.
            if (s != null && !TextUtils.isEmpty(s.toString()) && secondEdit.getKeyListener() != null) {
                deleteView.setVisibility(View.VISIBLE);
            } else {
                deleteView.setVisibility(View.GONE);
            }
            // The listener sees the text trimmed, and gets an empty string for a null sequence.
            if (textListener != null) {
                textListener.onContentChanged(s == null ? "" : s.toString().trim());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // EditText变化后的光标位置
            editStart = secondEdit.getSelectionStart();
            editEnd = secondEdit.getSelectionEnd();

            // Accepts Latin letters, CJK characters and apostrophes; an empty string never
            // matches, hence the emptiness check below.
            String regex = "^[A-Za-z\\u4e00-\\u9fa5']+$";

            String input = s.toString();

            // Clearing the field therefore shows no message.
            if (!NetworkUtils.matchesRegex(regex, input) && !TextUtils.isEmpty(input)) {
                DialogUtils.showMessage(getContext(),
                        ResourceUtils.getString("m4399_ope_bind_id_real_name_limit"));
                // The cleanup keeps what the check above allows: Latin letters, CJK characters
                // and apostrophes.
                String inputStr = NetworkUtils.removeByRegex("[^A-Za-z\\u4E00-\\u9FA5']", input);
                // The watcher is detached while the text is replaced, so the replace does not
                // re-enter this method. The cursor is then moved to the end of the cleaned text
                // before the watcher is reattached.
                secondEdit.removeTextChangedListener(this);
                s.replace(0, s.length(), inputStr.trim());
                editStart = s.length();
                editEnd = s.length();
                secondEdit.addTextChangedListener(this);
            }

            // 清除字符数超过30，取消超过部分并提示
            if (NetworkUtils.getLength(s.toString()) - 30 > 0) {
                int over = NetworkUtils.getLength(s.toString()) - 30;
                // Halves the excess, rounding up, to get how many characters to remove. An excess
                // of 3 removes 2, and an excess of 4 also removes 2.
                int deleteByte = (over % 2 == 0 ? over / 2 : over / 2 + 1);
                // Text set as a whole leaves the cursor at 0, with nothing typed before it; the
                // cut is then taken from the end.
                if (editStart < deleteByte) {
                    editStart = s.length();
                    editEnd = s.length();
                }
                // Deletes deleteByte characters just before the cursor. Example: with the cursor
                // at 16 and deleteByte 2, indices 14 and 15 are removed, which drops the newest
                // input and keeps what was typed earlier.
                int position = (editStart - deleteByte <= s.length() ? editStart - deleteByte
                        : s.length());
                s.delete(position, editEnd);
                // setText runs the watchers again on the shortened text. The cursor then goes to
                // the length of the trimmed text.
                secondEdit.setText(s);
                secondEdit.setSelection(s.toString().trim().length());
                DialogUtils.showMessage(getContext(),
                        ResourceUtils.getString("m4399_ope_bind_id_real_name_max"));
            }
        }
    };

    /**
     * Only the XML-inflation constructor exists, so the view can be created from a layout but not
     * from code with a Context alone. All child lookups and listeners are set up here.
     */
    public CommonEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initListeners() {
        // Clears both edit texts whatever the mode. This runs their watchers, so the visible field
        // reports an empty string to the listener.
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                contentEdit.setText("");
                secondEdit.setText("");
            }
        });

        secondEdit.addTextChangedListener(realNameWatcher);

        // Same delete-button rule and forwarding as the real-name watcher, but with no filtering.
        // contentEdit takes whatever its input type and filters allow.
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && !TextUtils.isEmpty(s.toString()) && contentEdit.getKeyListener() != null) {
                    deleteView.setVisibility(View.VISIBLE);
                } else {
                    deleteView.setVisibility(View.GONE);
                }
                if (textListener != null) {
                    textListener.onContentChanged(s == null ? "" : s.toString().trim());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The text view has no delete button, so only the listener is notified. This lets birthday
        // and nickname values set from code reach the listener too.
        contentTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textListener != null) {
                    textListener.onContentChanged(s == null ? "" : s.toString().trim());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Both edit texts get the hint, so it shows on whichever one the mode makes visible. The text
     * view's hint is set separately in setBirthdayMode.
     */
    private void setHint(String hint) {
        contentEdit.setHint(hint);
        secondEdit.setHint(hint);
    }

    private void setLable(String label) {
        labelView.setText(label);
    }

    /**
     * Only contentEdit is toggled; secondEdit and the text view keep their state. The delete
     * button stops responding to clicks, but its visibility is left unchanged.
     */
    public void disableInput() {
        contentEdit.setEnabled(false);
        deleteView.setClickable(false);
    }

    public void enableInput() {
        contentEdit.setEnabled(true);
        deleteView.setClickable(true);
    }

    /**
     * Hides the delete button and the edit text and shows the text view instead. getContent and
     * setTextContent then use the text view.
     */
    public void setBirthdayMode() {
        setLable(ResourceUtils.getString("m4399_ope_perfect_info_birthday"));
        deleteView.setVisibility(GONE);
        contentEdit.setVisibility(GONE);
        contentTextView.setVisibility(VISIBLE);
        contentTextView.setHint(ResourceUtils.getString("m4399_ope_perfect_info_birthday_hint"));
    }

    /**
     * Like birthday mode, but with its own text colour and no hint.
     */
    public void setNicknameMode() {
        setLable(ResourceUtils.getString("m4399_ope_perfect_info_nickname"));
        deleteView.setVisibility(GONE);
        contentTextView.setTextColor(ResourceUtils.getColor("m4399_ope_perfect_nickname_text"));
        contentEdit.setVisibility(GONE);
        contentTextView.setVisibility(VISIBLE);
    }

    /**
     * Restricts contentEdit to digits and at most 11 characters. setFilters replaces any filters
     * already on the field.
     */
    public void setPhoneMode() {
        setLable(ResourceUtils.getString("m4399_ope_perfect_info_phone"));
        setHint(ResourceUtils.getString("m4399_ope_perfect_info_phone_hint"));
        contentEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
    }

    public void setQqMode() {
        setLable(ResourceUtils.getString("m4399_ope_perfect_info_qq"));
        setHint(ResourceUtils.getString("m4399_ope_perfect_info_qq_hint"));
    }

    /**
     * Swaps contentEdit for secondEdit, so the real-name watcher's filtering applies and
     * getContent reads secondEdit. The text view's visibility is not changed here.
     */
    public void setRealNameMode() {
        setLable(ResourceUtils.getString("m4399_ope_perfect_info_realname"));
        setHint(ResourceUtils.getString("m4399_ope_perfect_info_realname_hint"));
        contentEdit.setVisibility(GONE);
        secondEdit.setVisibility(VISIBLE);
    }

    /**
     * Checks the fields in a fixed order and returns the untrimmed text of the first visible one.
     * If none is visible it returns an empty string.
     */
    public String getContent() {
        // birthday and nickname use the text view, the others use an edit text
        if (contentEdit.getVisibility() == VISIBLE) {
            return contentEdit.getText().toString();
        } else if (contentTextView.getVisibility() == VISIBLE) {
            return contentTextView.getText().toString();
        } else if (secondEdit.getVisibility() == VISIBLE) {
            return secondEdit.getText().toString();
        }
        return "";
    }

    public void setOnTextChangedListener(OnTextChangedListener onTextChangedListener) {
        textListener = onTextChangedListener;
    }

    /**
     * Writes to the same field that getContent reads, chosen in the same order. If no field is
     * visible the content is dropped.
     */
    public void setTextContent(String content) {
        if (contentEdit.getVisibility() == VISIBLE) {
            contentEdit.setText(content);
        } else if (contentTextView.getVisibility() == VISIBLE) {
            contentTextView.setText(content);
        } else if (secondEdit.getVisibility() == VISIBLE) {
            secondEdit.setText(content);
        }
    }

    /**
     * Inflating with this view as root attaches the layout's children to this LinearLayout. The
     * lookups must finish before initListeners, which uses every one of these fields.
     */
    private void initView(Context context) {
        View rootView = LayoutInflater.from(context).inflate(
                ResourceUtils.getLayout("m4399_ope_perfect_common_edit"), this);

        labelView = (TextView) rootView.findViewById(ResourceUtils.getId("label"));
        contentEdit = (EditText) rootView.findViewById(ResourceUtils.getId("content_edit"));
        // the second edit is used for the real name
        secondEdit = (LimitEditText) rootView.findViewById(ResourceUtils.getId("content_edit_second"));
        contentTextView = (TextView) rootView.findViewById(ResourceUtils.getId("content_tv"));
        deleteView = (RelativeLayout) rootView.findViewById(ResourceUtils.getId("delete"));
        initListeners();
    }

    /**
     * Receives the trimmed text of whichever field changed, on each text change.
     */
    public static interface OnTextChangedListener {
        void onContentChanged(String content);
    }
}
