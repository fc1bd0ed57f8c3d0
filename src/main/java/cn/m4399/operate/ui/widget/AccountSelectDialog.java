/*
 * Shows account candidates in a dialog so the user can pick one to sign in with. The constructor
 * only stores the title, the list and the cancel listener, and onCreate builds the header, the
 * count tip and the list from them. The inner adapter reads the same candidates list for every
 * row. Tapping a row's login view calls that candidate's onSelected and dismisses the dialog. The
 * close icon cancels it instead, so the given cancel listener runs.
 */
package cn.m4399.operate.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.operate.control.onekey.api.AccountCandidate;
import cn.m4399.recharge.thirdparty.universalimageloader.core.DisplayImageOptions;
import cn.m4399.recharge.thirdparty.universalimageloader.core.ImageLoader;
import cn.m4399.recharge.thirdparty.universalimageloader.core.display.RoundedBitmapDisplayer;
import cn.m4399.recharge.utils.common.ResourceUtils;

import java.util.List;

public class AccountSelectDialog extends AlertDialog {
    private String title;
    /**
     * Read by the count tip and by every adapter call, so it must not be null by the time onCreate
     * runs.
     */
    private List<AccountCandidate> candidates;
    /**
     * Kept until onCreate, where it is registered on the dialog.
     */
    private OnCancelListener cancelListener;

    public AccountSelectDialog(@NonNull Context context, String title, List<AccountCandidate> candidates, OnCancelListener cancelListener) {
        super(context, ResourceUtils.styleId("m4399ActivityTheme"));

        this.title = title;
        this.candidates = candidates;
        this.cancelListener = cancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set its view.
        setContentView(ResourceUtils.layoutId("m4399_ope_dialog_quick_auth"));

        // Close.
        findViewById(ResourceUtils.viewId("m4399_ope_id_iv_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
        // cancel() from the close icon, or a back-key cancel, reaches this listener; dismiss()
        // after a row is picked does not.
        setOnCancelListener(this.cancelListener);

        // Title.
        ((TextView) findViewById(ResourceUtils.viewId("m4399_ope_id_tv_title"))).setText(title);
        // Account count tips.
        ((TextView) findViewById(ResourceUtils.viewId("m4399_ope_id_tv_content")))
                .setText(String.format(ResourceUtils.getString("m4399_ope_quick_auth_choice_tip"), candidates.size()));

        // List.
        ListView listView = (ListView) findViewById(ResourceUtils.viewId("m4399_ope_id_lv"));
        // An empty layout is used as a list footer, so its bottom padding adds 20dp of space after
        // the last row; at a density of 2.0 that is 40 pixels.
        RelativeLayout view = new RelativeLayout(getContext());
        // Add some padding below the list.
        int dp_20 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.f, getContext().getResources().getDisplayMetrics());
        view.setPadding(0, 0, 0, dp_20);
        // The footer is added before setAdapter, which older platform versions require for a
        // footer to show.
        listView.addFooterView(view);
        listView.setAdapter(new CandidateAdapter());
    }

    /**
     * Caches one row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    private static class ViewHolder {
        private ImageView avatar;
        private TextView title;
        private TextView beforeLogin;
        private TextView login;
    }

    /**
     * Maps the candidates list to rows; getItemId returns the position itself, so ids follow list
     * order rather than accounts.
     */
    private class CandidateAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return candidates.size();
        }

        @Override
        public Object getItem(int position) {
            return candidates.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            final ViewHolder holder;

            // A null view means no recycled row is available, so a new one is inflated and its
            // holder is attached; otherwise the holder stored in the tag is reused.
            if (view == null) {
                holder = new ViewHolder();

                view = LayoutInflater.from(viewGroup.getContext()).inflate(ResourceUtils.layoutId("m4399_ope_dialog_quick_auth_item"), viewGroup, false);
                holder.avatar = (ImageView) view.findViewById(ResourceUtils.viewId("m4399_ope_id_img_avatar"));
                holder.title = (TextView) view.findViewById(ResourceUtils.viewId("m4399_ope_id_tv_title"));
                holder.beforeLogin = (TextView) view.findViewById(ResourceUtils.viewId("m4399_ope_id_tv_before_login"));
                holder.login = (TextView) view.findViewById(ResourceUtils.viewId("m4399_ope_id_tv_login"));

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final AccountCandidate candidate = candidates.get(position);

            // Avatar.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .displayer(new RoundedBitmapDisplayer(90 * 4))
                    .showImageForEmptyUri(ResourceUtils.drawableId("m4399_ope_avatar_default"))
                    .showImageOnFail(ResourceUtils.drawableId("m4399_ope_avatar_default"))
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            // The options are rebuilt for each row. A corner radius of 90 * 4 = 360 pixels rounds
            // the avatar, and an empty URI or a failed load shows the default avatar drawable.
            ImageLoader.getInstance().displayImage(candidate.avatar(), holder.avatar, options);

            // Nickname
            holder.title.setText(candidate.nick());

            // Show the hint only on the first account.
            holder.beforeLogin.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);

            // The listener is set on every bind because the row may be recycled from another
            // position; the final candidate makes the tap act on this row's account.
            holder.login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    candidate.onSelected();
                    dismiss();
                }
            });

            return view;
        }
    }
}
