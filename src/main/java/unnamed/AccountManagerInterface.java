/*
 * Declares the binder-facing contract for an account manager service: lookup of accounts and
 * authenticator types, user data, passwords, auth tokens, feature checks and authenticator
 * registration. Being an IInterface, any implementation must also provide asBinder(). Every method
 * that takes an IBinder response returns void, so it gives no direct result and the response
 * binder is the reply channel it is handed; the other methods answer with a return value.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AuthenticatorDescription;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

public interface AccountManagerInterface extends IInterface {
    void setPackageVisible(IBinder response, String packageName, boolean visible) throws RemoteException;

    /**
     * Returns nothing itself, unlike peekAuthToken, which takes the same account and token type
     * and returns a String directly.
     */
    void requestAuthToken(IBinder response,
                          Account account, String authTokenType) throws RemoteException;
    /**
     * Entries is a raw Map, so the implementation and its caller must agree on the key and value
     * types themselves.
     */
    boolean checkFeatures(Account account,
                          String value, Bundle extras, Map entries) throws RemoteException;
    AuthenticatorDescription[] getAuthenticatorTypes() throws RemoteException;
    void getAuthToken(IBinder response, Account account, Bundle options, boolean expectActivityLaunch) throws RemoteException;
    void registerAuthenticator(String accountType, String packageName) throws RemoteException;
    /**
     * This method, updateCredentials and addAccount are the only ones here that declare no
     * RemoteException, so the compiler does not force callers to handle a remote failure for them.
     */
    void startAddAccountSession(IBinder response,
                                String accountType, String authTokenType, String[] requiredFeatures, boolean expectActivityLaunch, Bundle options);
    boolean isAccountRemovable(Account account) throws RemoteException;
    void hasFeatures(IBinder response,
                     Account account, String[] features) throws RemoteException;
    void getAuthTokenLabel(IBinder response,
                           String accountType, String authTokenType) throws RemoteException;
    /**
     * Takes the same arguments as getAccountsByTypeAndFeatures; both reply through the response
     * binder rather than returning accounts.
     */
    void getAccountsByFeatures(IBinder response,
                               String accountType, String[] features) throws RemoteException;
    void clearPassword(Account account,
                       String value) throws RemoteException;
    Account[] getAccountsByType(String accountType) throws RemoteException;
    boolean accountExists(Account account) throws RemoteException;
    String getUserData(Account account, String key) throws RemoteException;
    void updateCredentials(IBinder response,
                           Account account, String authTokenType, boolean expectActivityLaunch, Bundle options);
    void addAccount(IBinder response, Account account, String authTokenType, boolean notify, boolean expectActivityLaunch, Bundle options);
    void setUserData(Account account,
                     String key, String value) throws RemoteException;
    void getAccountRemovalAllowed(IBinder response,
                                  Account account) throws RemoteException;
    void setAuthToken(Account account, String authTokenType, String authToken) throws RemoteException;
    String getPassword(Account account) throws RemoteException;
    void confirmCredentials(IBinder response,
                            Account account, boolean expectActivityLaunch) throws RemoteException;
    void getAccountsByTypeAndFeatures(IBinder response,
                                      String accountType, String[] features) throws RemoteException;
    Account[] getAllAccounts() throws RemoteException;
    /**
     * Returns a raw HashMap, so callers must cast its keys and values, and a wrong cast fails only
     * when an element is used.
     */
    HashMap getAuthenticatorAttributes(String accountType, String packageName) throws RemoteException;
    String peekAuthToken(Account account, String authTokenType) throws RemoteException;
}
