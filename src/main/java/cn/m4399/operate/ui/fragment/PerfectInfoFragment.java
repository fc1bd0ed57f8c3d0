package cn.m4399.operate.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.operate.control.accountcenter.AccountHelper;
import cn.m4399.operate.device.AccountInfo;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.ui.widget.CommonNavView;
import cn.m4399.operate.ui.widget.UserCenterItemView;
import cn.m4399.recharge.utils.common.ResourceUtils;

/**
 * The player's profile: nickname and bound phone of the logged-in account.
 */
public class PerfectInfoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getLayoutId("m4399_ope_perfect_info"), container, false);
        // The account is read once, when the view is built. Later changes show only when the view
        // is rebuilt.
        AccountInfo account = SdkContext.getInstance().getAccountInfo();
        CommonNavView nav = (CommonNavView) view.findViewById(ResourceUtils.getId("perfect_nav"));
        nav.setLeftText(ResourceUtils.getString("m4399_ope_perfect_info_title"));
        nav.setRightButton(ResourceUtils.getString("m4399_ope_usercenter_back_to_game"));
        nav.setINavListener(new CommonNavView.INavListener() {
            @Override
            public void onLeftClick() {
                // Left goes one page back. Right finishes the whole host activity and returns to
                // the game.
                AccountHelper.popFragment(getActivity());
            }

            @Override
            public void onRightClick() {
                getActivity().finish();
            }
        });
        UserCenterItemView nick = (UserCenterItemView) view.findViewById(ResourceUtils.getId("perfect_nickname"));
        nick.setTitle(ResourceUtils.getString("m4399_ope_perfect_info_nickname"));
        nick.setContent(account.getNick());
        // Both rows only show values, so their arrows are hidden. INVISIBLE keeps the arrow's
        // space, so the rows stay aligned.
        nick.setArrowVisible(View.INVISIBLE);
        UserCenterItemView phone = (UserCenterItemView) view.findViewById(ResourceUtils.getId("perfect_phone"));
        phone.setTitle(ResourceUtils.getString("m4399_ope_perfect_info_phone"));
        phone.setContent(account.getBindedPhone());
        phone.setArrowVisible(View.INVISIBLE);
        return view;
    }
}
