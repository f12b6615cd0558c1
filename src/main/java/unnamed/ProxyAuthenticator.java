package unnamed;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Supplies fixed credentials for proxy requests only. Other requests fall through to the default
 * Authenticator behaviour.
 */
public final class ProxyAuthenticator extends Authenticator {
	public final String username;
	public final char[] password;

	/**
	 * Initializes a new instance of the {@link ProxyAuthenticator} class.
	 *
	 * @param username The username of the proxy.
	 * @param password The password of the proxy.
	 */
	public ProxyAuthenticator(String username, char[] password) {
		this.username = username;
		// The array is stored by reference, so later changes by the caller show up here.
		this.password = password;
	}

	/** {@inheritDoc} */
	@Override
	public final PasswordAuthentication getPasswordAuthentication() {
		/*
		 * If the request is not for a proxy host, then we should return the default authentication object.
		 */
		if (getRequestorType() != RequestorType.PROXY) {
			return super.getPasswordAuthentication();
		}

		return new PasswordAuthentication(this.username, this.password);
	}
}
