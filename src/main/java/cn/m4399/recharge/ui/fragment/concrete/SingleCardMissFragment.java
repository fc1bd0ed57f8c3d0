package cn.m4399.recharge.ui.fragment.concrete;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.m4399.operate.util.DialogUtils;
import cn.m4399.recharge.model.PayFlow;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;

/**
 * A card pay whose card need not match the amount: the card's number and password go with the
 * order, and the pay server decides what the card is worth.
 */
public class SingleCardMissFragment extends TypeFragment implements PayFlow.Listener {
    protected EditText cardNumberEdit;
    protected EditText cardPasswordEdit;
    protected TextView moneyText;
    protected TextView subjectText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An expired page, or one whose view was made before, gets only the kept view back, or
        // null when there is none. So the layout is inflated and wired only once.
        if (isExpired() || isViewCreated()) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        rootView = inflater.inflate(layoutId("m4399_rec_page_sup_single_card"), container, false);
        initCardViews();
        initViews();
        return rootView;
    }

    protected void initCardViews() {
        cardNumberEdit = (EditText) findView("edt_card_number");
        cardPasswordEdit = (EditText) findView("edt_card_password");
        moneyText = (TextView) findView("money");
        subjectText = (TextView) findView("subject");
    }

    /** The title shows the card now chosen. */
    protected void onCardSelected() {
        initTitleBar();
    }

    /** Both the card's number and its password are needed. */
    protected boolean validateInput() {
        if (TextUtils.isEmpty(cardNumberEdit.getText()) || TextUtils.isEmpty(cardPasswordEdit.getText())) {
            DialogUtils.show(getActivity(), stringOf("m4399_rec_card_input_empty"));
            return false;
        }
        return true;
    }

    @Override
    protected void onConfirm() {
        // Input is checked before canPay, so a tap with an empty field does not start the
        // one-second wait.
        if (!validateInput() || !canPay()) {
            return;
        }
        order.setCardNumber(cardNumberEdit.getText().toString());
        order.setCardPassword(cardPasswordEdit.getText().toString());
        // The card's number and password travel only on this page's cloned order. This page then
        // receives onNext or onReturn with the page to show.
        presenter.pay(order, this);
    }

    @Override
    public void onNext(BaseFragment fragment, int type) {
        // Both ways show the page through the host, replacing this one. They need a host that is a
        // FragChangedListener, or navigator is null.
        navigator.show(fragment, type);
    }

    @Override
    public void onReturn(BaseFragment fragment, int type) {
        navigator.show(fragment, type);
    }
}
