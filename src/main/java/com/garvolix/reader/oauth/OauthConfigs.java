/*
 * Static fields read when the sign-in intent is built. They are not final, so any code in the
 * process can overwrite them before then.
 */
package com.garvolix.reader.oauth;

/**
 * Values the city-account sign-in intent sends (LoginActivity.startSSOOauth). The client
 * registration (id, secret, redirect, scope) is not in this code base, so those stay empty;
 * response and grant type are the OAuth 2 authorization-code ones.
 */
public class OauthConfigs {
	public static String CLIENT_ID = "";
	public static String RESPONSE_TYPE = "code";
	public static String REDIRECT_URI = "";
	public static String SCOPE = "";
	public static String GRANT_TYPE = "authorization_code";
	public static String CLIENT_SECRET = "";
}
