/*
 * Shows a dialog with the current screenshot from ScreenshotPath and a one-row grid of share
 * channels, then sends the image to the channel the user taps. The static show() sets the static
 * showWarn flag before it builds the dialog, because the constructor reads it. When the flag is
 * set, the constructor adds a warning text, a clickable mask and an image click that opens the
 * system picker. loadImage later puts the picked image in place, updates ScreenshotPath and
 * removes the mask. The store channel sends a publish intent with the user and game fields. Every
 * other channel sends ACTION_SEND with a MediaStore content Uri for the path. The static showing
 * flag is set by show() and cleared by dismiss().
 */
package cn.m4399.operate.screenshot;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.common.permission.AuthActivity;
import cn.m4399.operate.control.accountcenter.AccountHelper;
import cn.m4399.operate.device.IndexItem;
import cn.m4399.operate.stats.SdkContext;
import cn.m4399.operate.ui.activity.CustomWebActivity;
import cn.m4399.operate.ui.widget.ConfirmDialog;
import cn.m4399.operate.util.DialogUtils;
import cn.m4399.recharge.utils.common.DeviceUtils;
import cn.m4399.recharge.utils.common.Logger;
import cn.m4399.recharge.utils.common.NetworkUtils;
import cn.m4399.recharge.utils.common.ResourceUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ShareDialog extends Dialog {
    private Activity activity;
    private View contentView;
    private GridView channelGrid;
    private RelativeLayout closeButton;
    private ImageView shareImage;
    /**
     * Static so show() can set it before the constructor runs; the constructor reads it once.
     */
    private static boolean showWarn;
    private TextView warnTv;
    private View maskView;
    /**
     * Set to true by show() after a dialog appears, set to false by dismiss(); show() only
     * displays a dialog while it is false.
     */
    public static boolean showing = false;

    /**
     * The order of this list sets the grid positions; both the click handler and the adapter index
     * it by position.
     */
    private List<IndexItem> shareItems = new ArrayList<IndexItem>();


    public ShareDialog(@NonNull Context context) {
        super(context, ResourceUtils.getStyleId("m4399ActivityTheme"));
        // The context must be an Activity, otherwise this cast throws; it is used for install
        // checks, launching intents and startActivityForResult.
        activity = (Activity) context;
        setCanceledOnTouchOutside(false);
        contentView = LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutId("m4399_ope_share_dialog"), null, false);
        setContentView(contentView);
        channelGrid = (GridView) contentView.findViewById(ResourceUtils.getId("share_channel_gv"));
        shareImage = (ImageView) contentView.findViewById(ResourceUtils.getId("share_img"));
        closeButton = (RelativeLayout) contentView.findViewById(ResourceUtils.getId("share_close"));
        warnTv = (TextView) contentView.findViewById(ResourceUtils.getId("share_warn"));

        // The preview is set only when a path exists, otherwise the layout's default image stays.
        if(!TextUtils.isEmpty(ScreenshotPath.getPath())){
            shareImage.setImageURI(Uri.fromFile(new File(ScreenshotPath.getPath())));
        }

        if (showWarn) {
            warnTv.setVisibility(View.VISIBLE);
            // The mask is full width and 75 dp high, aligned to the bottom of the view with id
            // share_la and raised 15 dp; being clickable, it takes taps on that area.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtils.dpToPx(75.0F));
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, ResourceUtils.getId("share_la"));
            layoutParams.setMargins(0, 0, 0, ResourceUtils.dpToPx(15.0F));
            maskView = new View(activity);
            maskView.setLayoutParams(layoutParams);
            maskView.setBackgroundColor(getContext().getResources().getColor(ResourceUtils.getColorId("m4399_ope_mask_white")));
            maskView.setClickable(true);

            ((ViewGroup) contentView).addView(maskView);

            shareImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // The picker result goes to the host activity's onActivityResult with request
                    // code 8888, not to this dialog; loadImage takes the picked Uri.
                    activity.startActivityForResult(intent, 8888);
                }
            });
        } else {
            warnTv.setVisibility(View.GONE);
        }

        // 组装数据
        shareItems.add(new IndexItem("m4399_ope_game_store", "m4399_ope_share_gamebox_icon"));
        // The store entry is always at position 0; each of the next three entries is added only
        // when its package is installed, so the list holds one to four items.
        if (DeviceUtils.isAppInstalled(activity, "com.tencent.mobileqq")){
            shareItems.add(new IndexItem("m4399_ope_share_qq", "m4399_ope_share_qq_icon"));
        }
        if (DeviceUtils.isAppInstalled(activity, "com.sina.weibo")){
            shareItems.add(new IndexItem("m4399_ope_share_weibo", "m4399_ope_share_weibo_icon"));
        }
        if (DeviceUtils.isAppInstalled(activity, "com.tencent.mm")){
            shareItems.add(new IndexItem("m4399_ope_share_wechat", "m4399_ope_share_weixin"));
        }

        // One column per entry keeps every channel in a single row.
        channelGrid.setNumColumns(shareItems.size());
        adapter = new ShareAdapter();
        channelGrid.setAdapter(adapter);

        bindListeners();
    }

    @Override
    public void dismiss() {
        // Clearing showing lets the next show() call display a dialog again.
        super.dismiss();
        showing = false;
        // When the dialog is hosted by AuthActivity, closing it also finishes that activity.
        if (activity != null && activity instanceof AuthActivity) {
            activity.finish();
        }
    }

    private void publishToZone() {
        // The publish intent is sent only if some activity handles the action; otherwise the
        // download prompt is shown instead.
        if (AccountHelper.canHandleIntent("com.m4399.gamecenter.action.ZONE_PUBLISH")) {
            Intent intent = new Intent("com.m4399.gamecenter.action.ZONE_PUBLISH");
            SdkContext sdkContext = SdkContext.get();
            intent.putExtra("uid", sdkContext.getUserInfo().getUid());
            // A game id that does not parse becomes 0.
            intent.putExtra("game_id", NetworkUtils.parseInt(sdkContext.getGameInfo().getGameId(), 0));
            intent.putExtra("client_id", sdkContext.getGameInfo().getClientId());
            intent.putExtra("uid", sdkContext.getUserInfo().getUid());
            intent.putExtra("access_token", sdkContext.getUserInfo().getAccessToken());
            intent.putExtra("device_id", SdkContext.get().getDeviceInfo().getDeviceId());
            // The image is passed as a plain file path string, not as a Uri.
            intent.putExtra("share_img_path", ScreenshotPath.getPath());
            getContext().startActivity(intent);
        } else {
            showDownloadGameBoxDialog();
        }
    }

    private void showDownloadGameBoxDialog() {
        ConfirmDialog.show(activity, ResourceUtils.getString("m4399_ope_pop_title_download_gbox"),
                true, ResourceUtils.getDrawableId("m4399_ope_dialog_without_gamebox"),
                ResourceUtils.getString("m4399_ope_pop_quit_without_gamebox_msg"),
                ResourceUtils.getString("m4399_ope_to_download"),
                ResourceUtils.getString("m4399_ope_cancel"), new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onResult(boolean isSure) {
                        if (isSure) {
                            Intent intent = new Intent(getContext(), CustomWebActivity.class);
                            // FLAG_ACTIVITY_NEW_TASK starts the page in its own task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("custom.web.url", SdkContext.get().getGameBoxUrl());
                            activity.startActivity(intent);

                        }
                    }
                }, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // nothing.
                    }
                });
    }


    // 设置是否显示警告信息
    public static void show(Context context, boolean showWarn) {
        // The flag must be set before the constructor, which reads it; instance is replaced on
        // every call, even when a dialog is already showing and the new one is not displayed.
        ShareDialog.showWarn = showWarn;
        instance = new ShareDialog(context);
        if (!showing) {
            instance.show();
            showing = true;
        }
    }

    public static ShareDialog instance;

    private void bindListeners() {
        channelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight to shareItems, the same list the adapter draws from.
                IndexItem indexItem = shareItems.get(position);
                if (indexItem.getKey().equals("m4399_ope_game_store")) {
                    publishToZone();
                } else if (indexItem.getKey().equals("m4399_ope_share_qq")) {
                    try {
                        Intent intent = buildShareIntent(activity);
                        // An explicit component names one activity; if it is absent, startActivity
                        // throws ActivityNotFoundException and a message is shown.
                        ComponentName componentName = new ComponentName(
                                "com.tencent.mobileqq",
                                "com.tencent.mobileqq.activity.JumpActivity");
                        intent.setComponent(componentName);
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        DialogUtils.showMessage(activity, ResourceUtils.getString("m4399_ope_install_qq_worn"));
                        Logger.error("Share gamebox share exception:" + e);
                    }
                } else if (indexItem.getKey().equals("m4399_ope_share_weibo")) {
                    try {
                        Intent intent = buildShareIntent(activity);
                        // setPackage limits the targets to that package and lets the system pick
                        // the activity inside it.
                        intent.setPackage("com.sina.weibo");
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        DialogUtils.showMessage(activity, ResourceUtils.getString("m4399_ope_install_sina_worn"));
                        Logger.error("Share sina share exception:" + e);
                    }
                } else if (indexItem.getKey().equals("m4399_ope_share_wechat")) {
                    try {
                        Intent intent = buildShareIntent(activity);
                        ComponentName comp = new ComponentName("com.tencent.mm",
                                "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                        intent.setComponent(comp);
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        DialogUtils.showMessage(activity, ResourceUtils.getString("m4399_ope_install_wechat_worn"));
                        Logger.error("Share wechat circle share exception:" + e);
                    }
                }

            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This goes through the overridden dismiss, so the flag is cleared and the host
                // may be finished.
                ShareDialog.this.dismiss();
            }
        });
    }

    private Intent buildShareIntent(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // The stream is a MediaStore content Uri, not a file Uri, built from the current
        // ScreenshotPath. Without a path the intent carries no stream.
        if (!TextUtils.isEmpty(ScreenshotPath.getPath())) {
            intent.putExtra(Intent.EXTRA_STREAM, getImageUri(activity, new File(ScreenshotPath.getPath())));
        }
        return intent;
    }

    private Uri getImageUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        // Looks for the row whose DATA column equals the file's absolute path.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);

        Uri uri = null;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/images/media");
                uri = Uri.withAppendedPath(baseUri, "" + id);
            }
            // The cursor is closed whether or not a row matched.
            cursor.close();
        }

        // With no matching row, a new row holding only DATA is inserted and the Uri that insert
        // returns is used.
        if (uri == null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            uri = context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        return uri;
    }

    private ShareAdapter adapter;

    private class ShareAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return shareItems.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            IndexItem indexItem = shareItems.get(position);
            // A new view is inflated on every call; the recycled view argument is not used.
            View v = LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId("m4399_ope_share_item"), null);
            TextView shareTxt = (TextView) v.findViewById(ResourceUtils.getId("share_txt"));
            TextView shareLabel = (TextView) v.findViewById(ResourceUtils.getId("share_label"));
            ImageView shareIcon = (ImageView) v.findViewById(ResourceUtils.getId("share_icon"));

            shareTxt.setText(ResourceUtils.getString(indexItem.getKey()));
            shareIcon.setImageResource(ResourceUtils.getDrawableId(indexItem.getIcon()));

            // The extra label appears only on the store entry.
            if (indexItem.getKey().equals("m4399_ope_game_store")) {
                shareLabel.setVisibility(View.VISIBLE);
            } else {
                shareLabel.setVisibility(View.GONE);
            }
            return v;
        }
    }

    // Shows a picked image scaled down and makes it the shared screenshot
    public void loadImage(Uri uri) {
        InputStream boundsStream = null;
        InputStream imageStream = null;

        try {
            // The first stream is used only for the bounds-only decode; the full decode opens a
            // second stream on the same Uri.
            boundsStream = activity.getContentResolver().openInputStream(uri);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(boundsStream, null, opts);

            int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
            // The ratio is at least 1 in both directions: an image 2160 px wide on a 1080 px
            // screen gives 2 and a sample size of 8, so it decodes about 270 px wide.
            int ratio = opts.outWidth > screenWidth
                    ? opts.outWidth / screenWidth
                    : screenWidth / opts.outWidth;
            opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = ratio * 4;


            imageStream = activity.getContentResolver().openInputStream(uri);
            Bitmap bm = BitmapFactory.decodeStream(imageStream, null, opts);
            shareImage.setImageBitmap(bm);
            // The path comes from the picked Uri's DATA column and is null when no row is found;
            // an empty path then leaves the share intent with no stream.
            ScreenshotPath.setPath(queryImagePath(uri, null));
            ((ViewGroup) contentView).removeView(maskView);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed after either outcome; a failed close is printed.
            try {
                if (boundsStream != null) {
                    boundsStream.close();
                }
                if (imageStream != null) {
                    imageStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With a null selection the whole Uri is queried and DATA is read from its first row; the
     * result is null when there is no cursor or no row.
     */
    private String queryImagePath(Uri uri, String selection) {
        String path = null;

        Cursor cursor = activity.getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }

        return path;
    }

}
