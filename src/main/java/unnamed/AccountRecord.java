/*
 * Wraps one Android Account as an entry of AccountRegistry's list.
 */
package unnamed;

import android.accounts.Account;

/** One stored account. */
public final class AccountRecord {
    public final Account account;

    public AccountRecord(Account account) {
        this.account = account;
    }
}
