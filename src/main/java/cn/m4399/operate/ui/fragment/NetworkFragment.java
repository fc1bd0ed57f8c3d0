/*
 * Shows a connection, exception or loading error page in place of another fragment and puts that
 * fragment back once the network is usable. The caller gives the fragment to restore through
 * setContainerFragment and the error type, title, right-button text and container id through
 * arguments; onCreateView reads these, wires the nav bar and error view, and picks the error
 * display. Resuming with network on a type 1 page, or tapping the error view with network on any
 * page but type 3, replaces this fragment with the stored one in the same container.
 */
package cn.m4399.operate.ui.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.m4399.operate.ui.widget.CommonNavView;
import cn.m4399.operate.ui.widget.NetworkErrorView;
import cn.m4399.operate.util.ActivityChecker;
import cn.m4399.recharge.utils.common.DeviceUtils;
import cn.m4399.recharge.utils.common.ResourceUtils;

import java.util.List;

public class NetworkFragment extends Fragment {
    /**
     * Cleared in onDestroy; while null, replaceWithContainer does nothing.
     */
    private Fragment containerFragment;      // 回调的container
    private int containerId;                         // 容器的id
    private CommonNavView navBar = null;    // 导航栏
    private String navTitle = "";             // 导航栏的标题
    private String navRight = "";               // 导航栏的右边按钮文字
    private Toast toast;
    private NetworkErrorView errorView;
    private int errorType;

    /**
     * Set in onCreateView so the onResume that follows creation does not swap straight back; later
     * resumes, such as returning from system settings, may.
     */
    private boolean justCreated = true;

    private void replaceWithContainer() {
        if (containerFragment != null) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(containerId, containerFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    private void updateErrorView() {
        // Type 3 shows the loading error, 2 the exception error, and any other value, including
        // the default 1, the connection error plus the toast, so toast must exist first.
        if (errorType == 3) {
            errorView.showLoadingError();
        } else if (errorType == 2) {
            errorView.showExceptionError();
        } else {
            errorView.showConnectionError();
            toast.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (ActivityChecker.finishIfExpired(getActivity())) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        View rootView = inflater.inflate(ResourceUtils.getLayout("m4399_ope_network_error"), container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Defaults: type 1, empty title, the close string on the right, framelayout as
            // container; with no arguments at all, errorType stays 0 (shown as a connection error)
            // and containerId stays 0.
            errorType = bundle.getInt("error_type", 1); // 连接出错
            navTitle = bundle.getString("nav_title") == null ? "" : bundle.getString("nav_title");
            navRight = bundle.getString("nav_right") == null ? ResourceUtils.getString("m4399_ope_close")
                    : bundle.getString("nav_right"); // 关闭
            containerId = bundle.getInt("container_id",
                    ResourceUtils.getId("framelayout"));
        }
        navBar = (CommonNavView) rootView.findViewById(ResourceUtils.getId("webview_navigation_bar"));
        navBar.setLeftText(navTitle);
        navBar.setRightButton(navRight);
        // 设置INavListener的监听
        navBar.setINavListener(new CommonNavView.INavListener() {

            @Override
            public void onLeftClick() {
                if (getActivity() != null) {
                    goBack();
                }
            }

            @Override
            public void onRightClick() {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }

        });

        errorView = (NetworkErrorView) rootView.findViewById(ResourceUtils.getId("webview_network_error"));
        errorView.setCheckBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openNetworkSettings(NetworkFragment.this);
            }
        });

        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retry();
            }
        });
        // Created before updateErrorView, which may show it.
        toast = Toast.makeText(getActivity(), ResourceUtils.getString("m4399_ope_please_check_network"), Toast.LENGTH_SHORT);
        updateErrorView();
        justCreated = true;
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        containerFragment = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels a pending toast so it does not linger over other screens.
        if (toast != null) {
            toast.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a type 1 page returns automatically; other types wait for a tap.
        if (!justCreated && DeviceUtils.isNetworkAvailable(getActivity()) && errorType == 1) {
            replaceWithContainer();
        }
        justCreated = false;
    }

    private void retry() {
        // Type 3 just shows the loading error again without checking the network; other types
        // return when online, and otherwise switch to the connection error even if they began as
        // type 2.
        if (errorType == 3) {
            errorView.showLoadingError();
        } else if (DeviceUtils.isNetworkAvailable(getActivity())) {
            replaceWithContainer();
        } else {
            errorView.showConnectionError();
            toast.show();
        }
    }

    private void goBack() {
        FragmentManager fragMgr = getActivity().getSupportFragmentManager();
        List<Fragment> fragmentList = fragMgr.getFragments();
        // A single fragment, or a null slot in the manager's list, finishes the activity;
        // otherwise the back stack is popped.
        if (fragmentList.size() == 1) {
            getActivity().finish();
        } else if (fragmentList.contains(null)) {
            getActivity().finish();
        } else {
            fragMgr.popBackStack();
        }
    }

    /**
     * 开启系统的设置界面
     */
    private void openNetworkSettings(Fragment fragment) {
        // Above API 10 the general settings screen opens; on 10 and below, the wireless settings
        // screen.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            fragment.startActivity(new Intent(Settings.ACTION_SETTINGS));
        } else {
            fragment.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        }
    }

    public void setContainerFragment(Fragment fragment) {
        containerFragment = fragment;
    }
}
