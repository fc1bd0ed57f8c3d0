package cn.m4399.recharge.model;

/**
 * A channel that cannot take a pay: it is unavailable, or it does not take the amount.
 */
public class ChannelException extends Exception {
    /**
     * The message names the channel and the refused amount, as forAmount builds it.
     */
    public ChannelException(String message) {
        super(message);
    }
}
