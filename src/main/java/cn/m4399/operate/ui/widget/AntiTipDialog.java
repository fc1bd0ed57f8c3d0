package cn.m4399.operate.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.m4399.operate.control.anti.AntiTipInfo;

/**
 * A tip chained from an anti-addiction popup's button: its title, its content and its two buttons.
 */
public class AntiTipDialog extends AlertDialog {

    public AntiTipDialog(Context context, AntiTipInfo info, DialogInterface.OnClickListener first,
                         DialogInterface.OnClickListener second) {
        super(context);
        setCancelable(false);
        setTitle(info.getTitle());
        setMessage(info.getContent());
        // Buttons map by position: the first is negative with first, the second is positive with
        // second. Any further buttons are ignored.
        if (info.getButtons().length > 0) {
            setButton(BUTTON_NEGATIVE, info.getButtons()[0].getText(), first);
        }
        if (info.getButtons().length > 1) {
            setButton(BUTTON_POSITIVE, info.getButtons()[1].getText(), second);
        }
    }
}
