/*
 * Turns a JSON reply into a reader's name plus a list of card entries. The static parse reads the
 * CardInfoResponse wrapper and copies Name. It then turns a single carditem object into one
 * CardInfo, which it appends to the list, and the getters expose the result afterwards.
 */
package com.garvolix.reader.bean;

import com.garvolix.reader.AppException;
import com.garvolix.reader.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** 读者卡信息 */

public class CardInfoResult {

	/**
	 * Public, and also reachable through getName and setName; stays null when Name is absent or
	 * null in the reply.
	 */
	public String		name;
	private List<CardInfo> cardInfos = new ArrayList<CardInfo>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<CardInfo> getCardInfos() {
		return cardInfos;
	}

	public void setCardInfos(List<CardInfo> cardInfos) {
		this.cardInfos = cardInfos;
	}

	public static CardInfoResult parse(String jsonString) throws IOException, AppException {
		CardInfoResult cardInfoResult = null;

		// Empty input or the text "null" in any letter case yields null rather than an empty
		// result.
		if (!StringUtils.isEmpty(jsonString) && !"null".equalsIgnoreCase(jsonString)) {
			cardInfoResult = new CardInfoResult();

			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				if (!jsonObject.isNull("CardInfoResponse")) {
					JSONObject cardInfoResponseObject = jsonObject.getJSONObject("CardInfoResponse");
					if (!cardInfoResponseObject.isNull("Name")) {
						cardInfoResult.setName(cardInfoResponseObject.getString("Name"));
					}
					// carditem is read as one object, so at most one CardInfo is added per parse.
					if (!cardInfoResponseObject.isNull("carditem")) {
						CardInfo cardInfo = new CardInfo();
						JSONObject carditemObject = cardInfoResponseObject.getJSONObject("carditem");
						if (!carditemObject.isNull("funName")) {
							cardInfo.setFunName(carditemObject.getString("funName"));
						}
						if (!carditemObject.isNull("funInfo")) {
							cardInfo.setFunInfo(carditemObject.getString("funInfo"));
						}

						cardInfoResult.getCardInfos().add(cardInfo);
					}
				}
			} catch (Exception e) {
				// Any failure, including a carditem that is not an object, is rethrown through
				// AppException.xml, so the caller gets no partly built result.
				throw AppException.xml(e);
			}
		}

		return cardInfoResult;
	}

}
