package cn.m4399.recharge.ui.fragment.abs;

import android.view.View;
import android.widget.TextView;

import cn.m4399.recharge.model.CouponModel;
import cn.m4399.recharge.ui.widget.RechargeNavBarView;
import pay.sdk.core.service.presenter.factory.PresenterFactory;
import pay.sdk.core.support.ChannelStore;

/**
 * A channel's own pay page: its channel from the arguments ("channel_id"), the title bar with the
 * channel's name, the amount, the goods and a pay button that confirms.
 */
public abstract class TypeFragment extends BaseFragment {

    protected int channelIdArgument() {
        // -1 when there are no arguments or no "channel_id" in them.
        return getArguments() == null ? -1 : getArguments().getInt("channel_id", -1);
    }

    @Override
    protected void initData() {
        channelId = channelIdArgument();
    }

    /** The order, channel and presenter for the current channelId. */
    @Override
    protected void loadArguments() {
        channel = ChannelStore.get(channelId);
        presenter = PresenterFactory.create(getActivity(), channelId);
        // A clone, so the money, subject and card fields set on order leave CouponModel.current()
        // as it was.
        order = CouponModel.current().clone();
        // Needs the arguments withArguments puts. With none, getArguments() is null and this
        // throws.
        order.setMoney(getArguments().getString("money"));
        order.setSubject(getArguments().getString("subject"));
    }

    protected void initTitleBar() {
        navBar = (RechargeNavBarView) findView("nav");
        // channel may be null, and then the title is empty.
        navBar.setLeftText(channel == null ? "" : channel.channelName);
        navBar.setRightVisible(false);
        navBar.setOnClickListener(new RechargeNavBarView.OnNavClickListener() {
            @Override
            public void onLeftClick() {
                // Back in the title bar goes the same way as the system back key.
                getActivity().onBackPressed();
            }

            @Override
            public void onRightClick() {
            }
        });
    }

    protected void initAmountView() {
        ((TextView) findView("money")).setText(order.getMoney());
    }

    protected void initSubjectView() {
        ((TextView) findView("subject")).setText(order.getSubject());
    }

    protected void initPayButton() {
        findView("goto_pay").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
    }

    /**
     * All four look up views in rootView, so this runs only after the layout is inflated.
     */
    protected void initViews() {
        initTitleBar();
        initAmountView();
        initSubjectView();
        initPayButton();
    }

    protected abstract void onConfirm();
}
