// Stand-in for the Google Play services class Plus, written for this project (not the real SDK).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

/**
 * Answers for the account named by the system property cymeto.google.account, written
 * "email|name" or "email|name|imageUrl" (image URL empty when left out), e.g.
 * -Dcymeto.google.account="ann@example.com|Ann Lee". Nothing is answered while the client is
 * not connected.
 */
public final class Plus {

	public static final Api<PlusOptions> API = new Api<PlusOptions>("plus");
	public static final Scope SCOPE_PLUS_LOGIN = new Scope("plus.login");
	public static final People PeopleApi = new People();
	public static final Account AccountApi = new Account();

	private Plus() {
	}

	public static final class PlusOptions {
		private PlusOptions() {
		}

		public static Builder builder() {
			return new Builder();
		}

		public static final class Builder {
			public PlusOptions build() {
				return new PlusOptions();
			}
		}
	}

	public static final class People {
		public Person getCurrentPerson(GoogleApiClient client) {
			String[] account = account(client);
			return account == null ? null : new Person(account[1], account[2]);
		}
	}

	public static final class Account {
		public String getAccountName(GoogleApiClient client) {
			String[] account = account(client);
			return account == null ? null : account[0];
		}
	}

	/* {email, name, imageUrl} from the setting, or null. */
	private static String[] account(GoogleApiClient client) {
		String setting = System.getProperty("cymeto.google.account");
		if (!client.isConnected() || setting == null || setting.isEmpty()) {
			return null;
		}
		String[] parts = setting.split("\\|", 3);
		return new String[] { parts[0], parts.length > 1 ? parts[1] : "",
				parts.length > 2 ? parts[2] : "" };
	}
}
