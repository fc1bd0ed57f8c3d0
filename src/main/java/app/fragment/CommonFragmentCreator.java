package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.recharge.model.PayChannel;
import cn.m4399.recharge.model.PayFlow;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.abs.FragmentCreator;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;

/**
 * The page of a channel with no page of its own: its name, the amount, the goods and a pay button.
 */
public class CommonFragmentCreator extends FragmentCreator {
    @Override
    public TypeFragment create(boolean landscape, PayChannel channel) {
        return withArguments(new CommonFragment(), channel);
    }

    /** Pays the amount through the channel's presenter. */
    public static class CommonFragment extends TypeFragment implements PayFlow.Listener {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            if (isExpired() || isViewCreated()) {
                return super.onCreateView(inflater, container, savedInstanceState);
            }
            rootView = inflater.inflate(layoutId("m4399_rec_page_channel_common"), container, false);
            initViews();
            return rootView;
        }

        @Override
        protected void onConfirm() {
            if (canPay()) {
                presenter.pay(order, this);
            }
        }

        @Override
        public void onNext(BaseFragment fragment, int type) {
            navigator.show(fragment, type);
        }

        @Override
        public void onReturn(BaseFragment fragment, int type) {
            navigator.show(fragment, type);
        }
    }
}
