/*
 * Drives one request to an account authenticator. bind() finds the authenticator type matching
 * accountType and binds its service. onServiceConnected stores the interface and calls the
 * subclass's run(). The authenticator's answer arrives through the response callbacks, which
 * unbind and pass the result or error on to the caller's response. The authenticator field marks
 * the connection as live, and close() unbinds only while it is set.
 */
package unnamed;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.accounts.IAccountManagerResponse;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * A request to the authenticator of one account type: bind() binds its service, run() talks to it once
 * connected, and its answer goes on to the response.
 */
public abstract class AccountRequestBase extends IAccountAuthenticatorResponse.Stub implements ServiceConnection {
    public final IAccountManagerResponse response;
    public final String accountType;
    public IAccountAuthenticator authenticator;

    /**
     * Only the response and the account type are kept from these arguments.
     */
    public AccountRequestBase(IAccountManagerResponse response, String accountType, boolean expectActivityLaunch,
                              boolean stripAuthTokenFromResult, String accountName, boolean authDetailsRequired,
                              boolean updateLastAuthenticatedTime) {
        this.response = response;
        this.accountType = accountType;
    }

    public abstract void run() throws RemoteException;

    /**
     * Only the first authenticator whose type matches is tried; when none matches or the bind
     * fails, the caller's response gets an error instead.
     */
    public void bind() {
        Context context = AppEnvironment.appContext;
        for (AuthenticatorDescription description : AccountManager.get(context).getAuthenticatorTypes()) {
            if (description.type.equals(accountType)) {
                Intent intent = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(description.packageName);
                if (context.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
                    return;
                }
                // A failed bind ends the search rather than trying later matches.
                break;
            }
        }
        onError(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, "bind failure");
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        authenticator = IAccountAuthenticator.Stub.asInterface(service);
        try {
            // run() is only called from here, so subclasses can rely on authenticator being set
            // when it runs.
            run();
        } catch (RemoteException e) {
            // A remote failure inside run() becomes an error result, which also unbinds.
            onError(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, "remote exception");
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        authenticator = null;
    }

    @Override
    public void onResult(Bundle result) throws RemoteException {
        // The connection is released before the result goes on, so a throwing caller can't keep
        // the service bound.
        close();
        response.onResult(result);
    }

    @Override
    public void onRequestContinued() {
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        close();
        try {
            response.onError(errorCode, errorMessage);
        } catch (RemoteException e) {
        }
    }

    /**
     * Unbinds only while the interface is held, so an error before any connection unbinds nothing,
     * and repeated results or errors unbind at most once.
     */
    private void close() {
        if (authenticator != null) {
            authenticator = null;
            AppEnvironment.appContext.unbindService(this);
        }
    }
}
