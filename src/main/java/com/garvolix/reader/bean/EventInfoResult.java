/*
 * Turns the JSON text of an events response into an EventInfoResult holding a count, an
 * organisation id and a list of EventInfo objects. parse returns null for empty or literal "null"
 * text. Otherwise it finds the GetEventsResponse object and copies only keys that are present and
 * non-null, so absent keys keep their Java defaults. The total it reads decides whether eventitem
 * is read as one object or as an array. Any failure while parsing is rethrown through
 * AppException.xml.
 */
package com.garvolix.reader.bean;

import com.garvolix.reader.AppException;
import com.garvolix.reader.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Result holder. eventInfos starts as an empty list so parse can append to it without a null
 * check, and setEventInfos replaces that list outright.
 */
public class EventInfoResult {
	// 活动信息总数
	private int total;
	// 机构编号
	private String orgid;
	// 活动信息
	private List<EventInfo> eventInfos = new ArrayList<EventInfo>();

	// get、set方法
	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getOrgid() {
		return orgid;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

	public List<EventInfo> getEventInfos() {
		return eventInfos;
	}

	public void setEventInfos(List<EventInfo> eventInfos) {
		this.eventInfos = eventInfos;
	}

	/**
	 * Builds a fresh result on each call, so separate calls never share a result object or its
	 * list.
	 */
	public static EventInfoResult parse(String jsonString)
			throws IOException, AppException {
		// Stays null when the guard below rejects the input, and callers get that null back for
		// empty text or any casing of "null".
		EventInfoResult eventsResult = null;

		if (!StringUtils.isEmpty(jsonString)
				&& !"null".equalsIgnoreCase(jsonString)) {
			eventsResult = new EventInfoResult();
			try {
				// Malformed text throws here, and the catch at the end converts that into an
				// AppException.
				JSONObject jsonObject = new JSONObject(jsonString);

				// Without this wrapper key the result is still returned, with total 0, a null
				// orgid and an empty list.
				if (!jsonObject.isNull("GetEventsResponse")) {

					JSONObject eventsObject = jsonObject
							.getJSONObject("GetEventsResponse");

					// total must be set before the branch below, because that branch tests it to
					// choose how eventitem is read.
					if (!eventsObject.isNull("total")) {
						eventsResult.setTotal(eventsObject.getInt("total"));
					}

					if (!eventsObject.isNull("orgid")) {
						eventsResult.setOrgid(eventsObject.getString("orgid"));
					}

					// The shape of eventitem depends on the count. With total 1 it is read as a
					// single object, so {"total":1,"eventitem":{"Name":"A"}} gives a list of one
					// EventInfo named A. Any other total, 0 included, reads it as an array. If the
					// shape does not match the count, the getter throws and the catch rethrows it.
					if (eventsResult.getTotal() == 1) {
						if (!eventsObject.isNull("eventitem")) {
							JSONObject eventItemObject = eventsObject
									.getJSONObject("eventitem");
							EventInfo eventInfo = new EventInfo();
							if (!eventItemObject.isNull("Name")) {
								eventInfo.setName(eventItemObject
										.getString("Name"));
							}
							// getBoolean accepts JSON true and false as well as the strings "true"
							// and "false"; any other value throws and ends the whole parse.
							if (!eventItemObject.isNull("isOrderNeeded")) {
								eventInfo
										.setOrderNeeded(eventItemObject
												.getBoolean("isOrderNeeded"));
							}
							if (!eventItemObject.isNull("SeriesName")) {
								eventInfo.setSeriesName(eventItemObject
										.getString("SeriesName"));
							}
							if (!eventItemObject.isNull("Intro")) {
								eventInfo.setIntro(eventItemObject
										.getString("Intro"));
							}
							if (!eventItemObject.isNull("Time")) {
								eventInfo.setTime(eventItemObject
										.getString("Time"));
							}
							if (!eventItemObject.isNull("StartOrderDate")) {
								eventInfo.setStartOrderDate(eventItemObject
										.getString("StartOrderDate"));
							}
							if (!eventItemObject.isNull("EndOrderDate")) {
								eventInfo.setEndOrderDate(eventItemObject
										.getString("EndOrderDate"));
							}
							if (!eventItemObject.isNull("OrderCode")) {
								eventInfo.setOrderCode(eventItemObject
										.getString("OrderCode"));
							}
							if (!eventItemObject.isNull("SMSNumber")) {
								eventInfo.setSmsNumber(eventItemObject
										.getString("SMSNumber"));
							}
							if (!eventItemObject.isNull("Location")) {
								eventInfo.setLocation(eventItemObject
										.getString("Location"));
							}
							if (!eventItemObject.isNull("Speaker")) {
								eventInfo.setSpeaker(eventItemObject
										.getString("Speaker"));
							}
							if (!eventItemObject.isNull("SpeakerInfo")) {
								eventInfo.setSpeakerInfo(eventItemObject
										.getString("SpeakerInfo"));
							}
							// 将对象添加到集合
							eventsResult.getEventInfos().add(eventInfo);
						}
					} else {
						// A response with no total leaves the count at 0, so it lands here and
						// eventitem must then be an array.
						if (!eventsObject.isNull("eventitem")) {
							JSONArray itemsArray = eventsObject
									.getJSONArray("eventitem");
							// Items keep their array order in eventInfos, and an empty array
							// leaves the list empty.
							for (int i = 0; i < itemsArray.length(); i++) {
								JSONObject jsonObj = itemsArray.getJSONObject(i);
								EventInfo eventInfo = new EventInfo();
								if (!jsonObj.isNull("Name")) {
									eventInfo.setName(jsonObj.getString("Name"));
								}
								if (!jsonObj.isNull("isOrderNeeded")) {
									eventInfo.setOrderNeeded(jsonObj
											.getBoolean("isOrderNeeded"));
								}
								if (!jsonObj.isNull("SeriesName")) {
									eventInfo.setSeriesName(jsonObj
											.getString("SeriesName"));
								}
								if (!jsonObj.isNull("Intro")) {
									eventInfo.setIntro(jsonObj
											.getString("Intro"));
								}
								if (!jsonObj.isNull("Time")) {
									eventInfo.setTime(jsonObj.getString("Time"));
								}
								if (!jsonObj.isNull("StartOrderDate")) {
									eventInfo.setStartOrderDate(jsonObj
											.getString("StartOrderDate"));
								}
								if (!jsonObj.isNull("EndOrderDate")) {
									eventInfo.setEndOrderDate(jsonObj
											.getString("EndOrderDate"));
								}
								if (!jsonObj.isNull("OrderCode")) {
									eventInfo.setOrderCode(jsonObj
											.getString("OrderCode"));
								}
								if (!jsonObj.isNull("SMSNumber")) {
									eventInfo.setSmsNumber(jsonObj
											.getString("SMSNumber"));
								}
								if (!jsonObj.isNull("Location")) {
									eventInfo.setLocation(jsonObj
											.getString("Location"));
								}
								if (!jsonObj.isNull("Speaker")) {
									eventInfo.setSpeaker(jsonObj
											.getString("Speaker"));
								}
								if (!jsonObj.isNull("SpeakerInfo")) {
									eventInfo.setSpeakerInfo(jsonObj
											.getString("SpeakerInfo"));
								}
								
								// 将对象添加到集合
								eventsResult.getEventInfos().add(eventInfo);
							}
						}
					}

				}

			} catch (Exception e) {
				// The catch takes every exception raised while parsing, not only JSON ones, and
				// throws what AppException.xml returns, so callers handle a single exception type.
				throw AppException.xml(e);
			}

		}

		return eventsResult;
	}

}
