package app.sdk.pay.control.model.wallet;

/**
 * The QQ wallet's pay model.
 */
public class QqWalletModel {
}
