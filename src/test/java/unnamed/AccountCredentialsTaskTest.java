/*
 * Tests a task that hands a stored account to the authenticator of its type through
 * addAccountFromCredentials and relays the reply to an account manager response. Setup fakes the
 * authenticator as a dynamic proxy behind a binder, and binds it under a package that the shadow
 * account manager lists for the type, so binding reaches it in-process. The sent list records the
 * accounts the authenticator received. The answers list records what reached the response: a name
 * on success, an error code on failure.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.accounts.IAccountManagerResponse;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountCredentialsTaskTest {
    final Account account = new Account("me", "t.type");
    final Bundle options = new Bundle();
    final List<Object> sent = new ArrayList<>();
    final List<Object> answers = new ArrayList<>();
    final IAccountManagerResponse response = new IAccountManagerResponse.Stub() {
        @Override
        public void onResult(Bundle value) {
            // On success this adds the n value that the fake authenticator put into its result.
            answers.add(value.getString("n"));
        }

        @Override
        public void onError(int code, String message) {
            // A failure adds only its code, so tests can compare it with AccountManager error
            // constants.
            answers.add(code);
        }
    };

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppEnvironment.appContext = app;
        // The registry is a shared singleton, so it is cleared first. It then gets another account
        // of the same type and the target account twice, so the tests can show that duplicates and
        // other names are handled.
        AccountRegistry.instance.accounts.clear();
        AccountRegistry.instance.accounts.add(new AccountRecord(new Account("other", "t.type")));
        AccountRegistry.instance.accounts.add(new AccountRecord(account));
        AccountRegistry.instance.accounts.add(new AccountRecord(account));
        // The authenticator answers each account it gets with its name.
        IAccountAuthenticator authenticator = (IAccountAuthenticator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {IAccountAuthenticator.class}, (proxy, method, args) -> {
                    // Other authenticator methods fall through and return null.
                    if (method.getName().equals("addAccountFromCredentials")) {
                        // The first argument is the response and the second is the account, which
                        // is recorded and echoed back by name.
                        sent.add(args[1]);
                        Bundle result = new Bundle();
                        result.putString("n", ((Account) args[1]).name);
                        ((IAccountAuthenticatorResponse) args[0]).onResult(result);
                    }
                    return null;
                });
        Binder binder = new Binder();
        // With the proxy attached, a local query on the binder returns it directly, so calls need
        // no parcel round-trip.
        binder.attachInterface((IInterface) authenticator, "android.accounts.IAccountAuthenticator");
        // The description ties t.type to package p.auth, and the bind intent for that package
        // resolves to the binder above.
        shadowOf(AccountManager.get(app)).addAuthenticator(new AuthenticatorDescription("t.type", "p.auth", 0, 0, 0, 0));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage("p.auth"), new ComponentName("p.auth", "p.auth.Service"), binder);
    }

    @Test
    public void handsTheStoredAccountToTheAuthenticator() {
        new AccountCredentialsTask(response, account, options, "t.type", "me").bind();
        // bind only starts the connection; the authenticator is called once the looper delivers
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        // The registry holds the account twice, but the authenticator receives it once.
        assertEquals(List.of(account), sent);
        assertEquals(List.of("me"), answers);
        // No bound connections remain, showing that the task unbinds after the reply.
        assertTrue(shadowOf((Application) RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void sendsNothingWithoutAuthenticatorOrAccount() throws Exception {
        // run without a prior bind has no authenticator connection, so nothing is sent.
        new AccountCredentialsTask(response, account, options, "t.type", "me").run();
        // This account isn't in the registry, so binding sends nothing either.
        new AccountCredentialsTask(response, new Account("none", "t.type"), options, "t.type", "none").bind();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sent.isEmpty());
        // An unknown type fails at once, without idling the looper, and answers with the
        // remote-exception code. That code is the only answer, so the earlier calls answered
        // nothing.
        new AccountCredentialsTask(response, account, options, "t.unknown", "me").bind();
        assertEquals(List.of(AccountManager.ERROR_CODE_REMOTE_EXCEPTION), answers);
    }
}
