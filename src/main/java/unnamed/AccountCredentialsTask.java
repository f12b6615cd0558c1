/*
 * Hands the credentials of an account to its authenticator when that account is held in the shared
 * registry. The constructor stores the target account and options. run() scans
 * AccountRegistry.instance.accounts and, on a match, calls addAccountFromCredentials with this
 * task as the response, so the inherited authenticator field must already be set.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountManagerResponse;
import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;

public final class AccountCredentialsTask extends AccountRequestBase {
    public final Account account;
    public final Bundle options;

    public AccountCredentialsTask(IAccountManagerResponse response, Account account, Bundle options,
                                  String accountManagerPackageName, String accountManagerPackageVersionName) {
        super(response, accountManagerPackageName, false, false, accountManagerPackageVersionName, false, false);
        this.account = account;
        this.options = options;
    }

    @Override
    public final void run() throws RemoteException {
        ArrayList accounts = (ArrayList) AccountRegistry.instance.accounts;
        int accountsSize = accounts.size();

        // Only the first stored entry matching this account is handed to the authenticator
        for(int i = 0; i < accountsSize; i++) {
            AccountRecord accountRecord = (AccountRecord) accounts.get(i);
            if (!NodeLinkConverter.equalsNullSafe(accountRecord.account, account)) {
                continue;
            }

            // Read once into a local so the null check and the call see the same reference.
            IAccountAuthenticator accountAuthenticator = authenticator;
            if (accountAuthenticator != null) {
                accountAuthenticator.addAccountFromCredentials(this, account, options);
            }
            // Stops after the first match even when no authenticator is set, so later duplicate
            // entries are never tried.
            break;
        }
    }
}
