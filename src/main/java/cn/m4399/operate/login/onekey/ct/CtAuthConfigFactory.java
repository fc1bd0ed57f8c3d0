/*
 * Builds the two configuration objects that the CtAuth SDK uses for its one-key login UI, both
 * from a LoginUiModel. createPageConfig binds layouts, fixed view ids, up to three extra views and
 * transition animations. createViewConfig inflates the login and privacy-dialog layouts only to
 * read sizes, colors and drawables from them, then sets the logo, the privacy text and the dialog
 * text with link ranges. Text comes from OperateSdk.getString, so OperateSdk.init must run first;
 * operator-specific icons and strings come from an OperatorType that is detected once and cached.
 */
package cn.m4399.operate.login.onekey.ct;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.chinatelecom.account.sdk.AuthPageConfig;
import cn.com.chinatelecom.account.sdk.AuthViewConfig;
import cn.m4399.operate.onekey.OperatorType;
import cn.m4399.operate.login.onekey.common.ViewStyles;
import cn.m4399.operate.login.onekey.core.OperateSdk;
import cn.m4399.operate.control.onekey.api.LoginUiModel;
import cn.m4399.operate.control.onekey.api.LoginUiModel.ExtendViewHolder;
import cn.m4399.recharge.utils.common.ResourceUtils;

class CtAuthConfigFactory {
    /**
     * Used only to inflate layouts so their values can be read; this class attaches none of the
     * inflated views.
     */
    private final LayoutInflater inflater;

    /**
     * Starts null and is filled lazily by getIconProvider, so read it through that method.
     */
    private OperatorType iconProvider;

    CtAuthConfigFactory(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    AuthPageConfig createPageConfig(LoginUiModel uiModel) {
        AuthPageConfig.Builder builder =
                new AuthPageConfig.Builder()
                        // Setup login activity
                        .setAuthActivityLayoutId(uiModel.loginActivityLayout())
                        .setAuthActivityViewIds(
                                ResourceUtils.getId("ct_account_nav_return"),
                                ResourceUtils.getId("ct_account_insensitive_phone"),
                                ResourceUtils.getId("ct_account_brand_view"),
                                ResourceUtils.getId("ct_account_login_btn"),
                                ResourceUtils.getId("ct_account_login_loading"),
                                ResourceUtils.getId("ct_account_login_text"),
                                ResourceUtils.getId("ct_account_other_login_way"),
                                ResourceUtils.getId("ct_auth_privacy_checkbox"),
                                ResourceUtils.getId("ct_auth_privacy_text"))
                        .setPrivacyDialogLayoutId(uiModel.privacyConfirmDialogLayout())
                        .setPrivacyDialogViewIds(
                                ResourceUtils.getId("ct_account_dialog_privacy"),
                                ResourceUtils.getId("ct_account_dialog_cancel"),
                                ResourceUtils.getId("ct_account_dialog_confirm"))
                        // Setup privacy activity
                        .setWebviewActivityLayoutId(uiModel.privacyContentActivityLayout())
                        .setWebviewActivityViewIds(
                                ResourceUtils.getId("ct_account_webview_return"),
                                ResourceUtils.getId("ct_account_progressbar_gradient"),
                                ResourceUtils.getId("ct_account_webview"));

        // Extend views must be added before build; any slot without a holder is skipped.
        setExtendViews(builder, uiModel);
        // Setup animations
        builder.setStartActivityTransition(
                uiModel.startEnterAnimation(), uiModel.startExitAnimation())
                .setFinishActivityTransition(
                        uiModel.finishEnterAnimation(), uiModel.finishExitAnimation());

        return builder.build();
    }

    public AuthViewConfig createViewConfig(LoginUiModel uiModel) {
        // With a null root the root's own layout params are dropped, but children such as the logo
        // keep theirs, and setLogo reads those.
        ViewGroup loginLayout = (ViewGroup) inflater.inflate(uiModel.loginActivityLayout(), null);

        AuthViewConfig.Builder builder = new AuthViewConfig.Builder();
        setLogo(builder, uiModel, loginLayout);
        setPrivacyText(builder, uiModel, loginLayout);
        setDialogView(builder, uiModel);

        return builder.build();
    }

    private void setLogo(AuthViewConfig.Builder builder, LoginUiModel uiModel,
            ViewGroup loginLayout) {
        // The login layout must hold an ImageView with this id, because its layout params are read
        // right away.
        ImageView logoView = (ImageView) loginLayout.findViewById(ResourceUtils.getId("ct_account_app_logo"));
        ViewGroup.LayoutParams lp = logoView.getLayoutParams();
        // A non-zero appLogo from the model wins. Otherwise the operator logo is used only when
        // the layout's ImageView has no drawable, so a layout that already sets a src gets no logo
        // call at all.
        if (uiModel.appLogo() != 0) {
            builder.setLogoView(ResourceUtils.getId("ct_account_app_logo"),
                    uiModel.appLogo(),
                    lp.width,
                    lp.height,
                    false,
                    0);
        } else if (logoView.getDrawable() == null) {
            builder.setLogoView(ResourceUtils.getId("ct_account_app_logo"),
                    getIconProvider().getAppLogoResId(),
                    lp.width,
                    lp.height,
                    false,
                    0);
        }
    }

    private OperatorType getIconProvider() {
        if (iconProvider == null) {
            iconProvider = OperatorType.detect();
        }
        return iconProvider;
    }

    private void setPrivacyText(AuthViewConfig.Builder builder, LoginUiModel uiModel,
            ViewGroup loginLayout) {
        // The operator's service-name string is formatted into the link-span template, and that
        // span is then formatted into the prompt template.
        String privacyPrefix = OperateSdk.getString(
                ResourceUtils.getStringId("ct_account_fmt_link_privacy_span"),
                OperateSdk.getString(getIconProvider().getSpResId()));
        String prompt = OperateSdk.getString(
                ResourceUtils.getStringId("al_formatter_privacy_prompt"),
                privacyPrefix);

        TextView privacyText = (TextView) loginLayout.findViewById(ResourceUtils.getId("ct_auth_privacy_text"));
        int privacyLinkColor = ViewStyles.linkColor(privacyText);

        // The offsets are fixed, not searched: the span is taken to start at index 5 of the
        // formatted prompt, and end adds its length, so a 13-character span gives 5 to 18.
        int start = 5, end = 5 + privacyPrefix.length();
        builder.setPrivacyTextView(ResourceUtils.getId("ct_auth_privacy_text"),
                prompt,
                privacyText.getCurrentTextColor(),
                getTextSizeDp(privacyText))
                .setCtAccountPrivacyProtocolLink(start, end, privacyLinkColor);
    }

    private void setDialogView(AuthViewConfig.Builder builder, LoginUiModel uiModel) {
        // Same span as in setPrivacyText, but the two-argument template also embeds the user
        // agreement text.
        String privacyPrefix = OperateSdk.getString(
                ResourceUtils.getStringId("ct_account_fmt_link_privacy_span"),
                OperateSdk.getString(getIconProvider().getSpResId()));
        String userAgreement = ResourceUtils.getString("m4399_ope_quick_auth_agreement");
        String prompt = OperateSdk.getString(
                ResourceUtils.getStringId("al_two_formatter_privacy_prompt"),
                privacyPrefix,
                userAgreement);

        ViewGroup dialogLayout = (ViewGroup) inflater.inflate(uiModel.privacyConfirmDialogLayout(),
                null);
        TextView dialogPrivacyText = (TextView) dialogLayout.findViewById(ResourceUtils.getId("ct_account_dialog_privacy"));
        int privacyLinkColor = ViewStyles.linkColor(dialogPrivacyText);
        // indexOf returns -1 if userAgreement is absent from the formatted prompt, which would give the
        // link a negative start.
        int userAgreementStart = prompt.indexOf(userAgreement);
        // The confirm button's text size is what setDialogView receives as its size argument.
        TextView bottom = (TextView) dialogLayout.findViewById(ResourceUtils.getId("ct_account_dialog_confirm"));

        builder.setDialogView(ResourceUtils.getId("ct_account_dialog_layout"),
                ResourceUtils.getDrawableId("ct_account_dialog_conner_bg"),
                privacyLinkColor,
                getTextSizeDp(bottom))
                .setDialogPrivacyText(ResourceUtils.getId("ct_account_dialog_privacy"),
                        prompt,
                        dialogPrivacyText.getCurrentTextColor(),
                        getTextSizeDp(dialogPrivacyText))
                .setDialogCtAccountPrivacyProtocolLink(5, 18, privacyLinkColor)
                .setDialogCustomPrivacyProtocolLink(5,
                        18,
                        privacyLinkColor,
                        OperateSdk.getString(getIconProvider().getPrivacyResId()),
                        privacyPrefix)
                .setDialogCustomPrivacyProtocolLink(userAgreementStart,
                        userAgreementStart + userAgreement.length(),
                        privacyLinkColor,
                        ResourceUtils.getString("m4399_login_privacy_protocol_4399"),
                        privacyPrefix);
    }

    private void setExtendViews(AuthPageConfig.Builder builder, LoginUiModel uiModel) {
        // Holders map by position: index 0 to extend view 1, 1 to 2 and 2 to 3. Entries past the
        // third are ignored, and a short array or a null entry leaves that slot unset.
        LoginUiModel.ExtendViewHolder[] holdViews = uiModel.extendViewHolders();

        if (holdViews != null) {
            ExtendViewHolder lefts = getExtendViewHolder(holdViews, 0);
            if (lefts != null) {
                builder.setExtendView1(lefts.view, lefts.listener);
            }

            ExtendViewHolder middles = getExtendViewHolder(holdViews, 1);
            if (middles != null) {
                builder.setExtendView2(middles.view, middles.listener);
            }

            ExtendViewHolder rights = getExtendViewHolder(holdViews, 2);
            if (rights != null) {
                builder.setExtendView3(rights.view, rights.listener);
            }
        }
    }

    private int getTextSizeDp(TextView textView) {
        // Needs the app context stored by OperateSdk.init. Dividing the pixel size by
        // scaledDensity and adding 0.5 before truncating rounds to the nearest unit, e.g. 44 px at
        // 3.0 gives 14.67 + 0.5, which is 15.
        Resources res = OperateSdk.getAppContext().getResources();
        float density = res.getDisplayMetrics().scaledDensity;
        return (int) (textView.getTextSize() / density + 0.5f);
    }

    private ExtendViewHolder getExtendViewHolder(ExtendViewHolder[] holders, int index) {
        // Returns null when the array is shorter than index + 1, and also passes on a null stored
        // at that index.
        return holders.length >= index + 1 ? holders[index] : null;
    }
}
