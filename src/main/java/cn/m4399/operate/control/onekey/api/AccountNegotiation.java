package cn.m4399.operate.control.onekey.api;

import java.util.List;

/**
 * Asked to choose when the phone number belongs to several accounts; the choice comes back through
 * {@link AccountCandidate#onSelected()}.
 */
public interface AccountNegotiation {
    /**
     * The phone arrives already masked; the candidates are the accounts bound to it.
     */
    void negotiate(String desensitizedPhone, List<AccountCandidate> candidates);
}
