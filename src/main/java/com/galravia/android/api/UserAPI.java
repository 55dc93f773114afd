/*
 * Logs a user in or out against the forum API. Both login calls start a new session hash and
 * nonce, then post the username and an MD5 password. When the reply has data, they build a
 * UserInfo from the returned user id and avatar, the session hash in params, and the credentials
 * given. logout instead re-signs with the caller's hash.
 */
package com.galravia.android.api;

import com.galravia.android.a.Md5Utils;
import com.galravia.android.b.ApiResponse;
import com.galravia.android.b.UserInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAPI extends BaseAPI {

	private final String idKey = "userid";
	private final String avatarKey = "avatar";

	/**
	 * The session hash is read from params, so this must run after setSessionHash within the same
	 * call; the user is marked logged in whenever data was returned.
	 */
	private UserInfo createUser(JSONObject jsonChild, String un, String pw) throws JSONException {
		UserInfo u = new UserInfo();
		u.setLoggedIn(true);
		u.setSessionHash((String) params.get("sessionhash"));
		u.setUsername(un);
		u.setPassword(pw);
		u.setUserId(jsonChild.getInt(idKey));
		if (!jsonChild.isNull(avatarKey)) {
			u.setAvatar(jsonChild.getString(avatarKey));
		}
		return u;
	}

	public ApiResponse login(String un, String pw) throws JSONException {
		setSessionHash();
		params.put("action", "login");
		params.put("username", un);
		// login hashes the plain password, while loginMd5 expects pw already hashed and sends it
		// as is.
		params.put("password", Md5Utils.md5(pw));
		JSONObject rtnJSON = postFunction(params);
		ApiResponse response = new ApiResponse();
		response.setCode(rtnJSON.getInt(codeKey));
		response.setMessage(rtnJSON.getString(msgKey));
		if (!rtnJSON.isNull(dataKey)) {
			// The stored password is the hash, which is the form loginMd5 takes for a later login.
			response.setData(createUser(rtnJSON.getJSONObject(dataKey), un, Md5Utils
					.md5(pw)));
		}
		return response;
	}

	public ApiResponse loginMd5(String un, String pw) throws JSONException {

		setSessionHash();
		params.put("action", "login");
		params.put("username", un);
		params.put("password", pw);
		JSONObject rtnJSON = postFunction(params);
		ApiResponse response = new ApiResponse();
		response.setCode(rtnJSON.getInt(codeKey));
		response.setMessage(rtnJSON.getString(msgKey));
		if (!rtnJSON.isNull(dataKey)) {
			response.setData(createUser(rtnJSON.getJSONObject(dataKey), un,
					pw));
		}
		return response;
	}

	public ApiResponse logout(HashMap requestVal) throws JSONException {
		setSessionHash((String) requestVal.get("sessionHash"));
		params.put("action", "logout");
		JSONObject rtnJSON = postFunction(params);
		ApiResponse response = new ApiResponse();
		response.setCode(rtnJSON.getInt(codeKey));
		response.setMessage(rtnJSON.getString(msgKey));
		return response;

	}

}
