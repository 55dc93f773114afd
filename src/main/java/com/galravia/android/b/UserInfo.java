package com.galravia.android.b;

/**
 * User of a login answer as UserAPI fills it; LocalDataService stores it as model.UserInfo.
 */
public class UserInfo extends com.galravia.android.model.UserInfo {

	/**
	 * Maps the API's names onto the base class fields: username into name, sessionHash into
	 * session.
	 */
	public void setUsername(String username) {
		this.name = username;
	}

	public void setSessionHash(String sessionHash) {
		this.session = sessionHash;
	}
}
