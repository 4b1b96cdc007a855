/*
 * Turns a JSON response into a list of CashbackData, one per element of the array held under
 * "info", copying six string fields from each element. Any JSONException, such as a missing key,
 * is printed and makes the method return null rather than a partial list.
 */
package com.alvodor.couponglobal.parsers;

import com.alvodor.couponglobal.model.CashbackData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashbackJSONParser {

	public static ArrayList<CashbackData> parseFeed(String content) {
		try {
			JSONObject ob = new JSONObject(content);  
			// The field is read as text and then parsed a second time, so the array can arrive as
			// an encoded string inside the outer object.
			String aJsonString = ob.getString("info");
			
			JSONArray ar = new JSONArray(aJsonString);
			
			ArrayList<CashbackData> cashbackList = new ArrayList<CashbackData>();
			


			for (int i = 0; i < ar.length(); i++) {
				JSONObject obj = ar.getJSONObject(i);
				CashbackData cbData = new CashbackData();
				
				cbData.setCb_value(obj.getString("amount"));
				cbData.setCb_cashback_pending(obj.getString("payout_to_give"));
				cbData.setCb_purchase_date(obj.getString("timestamp"));
				cbData.setCb_type(obj.getString("type"));
				cbData.setCb_store(obj.getString("store"));
				cbData.setCb_status(obj.getString("status"));

				cashbackList.add(cbData);
			}
			return cashbackList;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

      return null;
	}
	
	
	
}
