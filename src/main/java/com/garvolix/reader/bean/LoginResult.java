/*
 * Reads the authentication result string out of a login response's JSON. parse returns null for
 * empty or literal "null" text and otherwise a LoginResult whose mAuthResult is set only when
 * Reader_AuthByUserNameResponse holds a non-null AuthResult. cardInfoResult is not filled by parse
 * and stays null until setCardInfoResult is called.
 */
package com.garvolix.reader.bean;

import com.garvolix.reader.AppException;
import com.garvolix.reader.util.StringUtils;

import java.io.IOException;

import org.json.JSONObject;

public class LoginResult {
	private String mAuthResult;
	private CardInfoResult cardInfoResult;

	public String getmAuthResult() {
		return mAuthResult;
	}

	public void setmAuthResult(String mAuthResult) {
		this.mAuthResult = mAuthResult;
	}

	public CardInfoResult getCardInfoResult() {
		return cardInfoResult;
	}

	public void setCardInfoResult(CardInfoResult cardInfoResult) {
		this.cardInfoResult = cardInfoResult;
	}

	public static LoginResult parse(String jsonString) throws IOException,
			AppException {
		LoginResult loginResult = null;

		if (!StringUtils.isEmpty(jsonString)
				&& !"null".equalsIgnoreCase(jsonString)) {
			loginResult = new LoginResult();
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				// If the wrapper key is missing, a LoginResult with a null mAuthResult is returned
				// rather than null.
				if (!jsonObject.isNull("Reader_AuthByUserNameResponse")) {
					JSONObject cardObject = jsonObject
							.getJSONObject("Reader_AuthByUserNameResponse");
					if (!cardObject.isNull("AuthResult")) {
						loginResult.setmAuthResult(cardObject.getString("AuthResult"));
					}
				}
			} catch (Exception e) {
				// Any parse failure surfaces as the exception built by AppException.xml.
				throw AppException.xml(e);
			}

		}

		return loginResult;
	}
}
