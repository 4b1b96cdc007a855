/*
 * Reads the array held under "info" in a JSON object and maps each element to a NotifcationData
 * with title, message, type and date strings. Any JSONException discards the whole result and
 * returns null.
 */
package com.alvodor.couponglobal.parsers;

import com.alvodor.couponglobal.model.NotifcationData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyJsonParser {

	public static ArrayList<NotifcationData> parseFeed(String content) {
		try {
			JSONObject ob = new JSONObject(content);  
			// Taken as text and reparsed, so the array can arrive as a string field.
			String aJsonString = ob.getString("info");
			
			JSONArray ar = new JSONArray(aJsonString);
			
			ArrayList<NotifcationData> notifyList = new ArrayList<NotifcationData>();
			


			// An empty array yields an empty list.
			for (int i = 0; i < ar.length(); i++) {
				JSONObject obj = ar.getJSONObject(i);
				NotifcationData nData = new NotifcationData();
				
				nData.setNotify_title(obj.getString("notify_title"));
				nData.setNotify_msg(obj.getString("notify_msg"));
				nData.setNotify_type(obj.getString("notify_type"));
				nData.setNotify_date(obj.getString("notify_date"));

				notifyList.add(nData);
			}
			return notifyList;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

      return null;
	}
	
	
	
}
