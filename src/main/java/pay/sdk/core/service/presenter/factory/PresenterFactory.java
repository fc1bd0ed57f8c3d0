package pay.sdk.core.service.presenter.factory;

import android.support.v4.app.FragmentActivity;

import pay.sdk.core.service.presenter.PayPresenter;
import pay.sdk.core.service.presenter.sms.SmsCaptchaPresenter;

/**
 * The presenter of a channel's page: the SMS captcha one for the Unicom channel (80).
 */
public final class PresenterFactory {
    private PresenterFactory() {
    }

    public static PayPresenter create(FragmentActivity activity, int channelId) {
        // Every other channel gets the plain PayPresenter. Each call makes a new presenter.
        return channelId == 80 ? new SmsCaptchaPresenter(activity, channelId) : new PayPresenter(activity, channelId);
    }
}
