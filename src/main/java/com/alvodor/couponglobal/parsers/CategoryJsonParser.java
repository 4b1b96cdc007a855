/*
 * Turns a JSON response into CatData entries, one per element of the array under "category",
 * copying six string fields from each. Any JSONException, such as a key missing from one element,
 * discards every parsed entry and yields null.
 */
package com.alvodor.couponglobal.parsers;

import com.alvodor.couponglobal.model.CatData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryJsonParser {

	public static ArrayList<CatData> parseFeed(String content) {
		try {
			JSONObject ob = new JSONObject(content);  
			// Read as text, then parsed a second time into the array below.
			String aJsonString = ob.getString("category");
			
			JSONArray ar = new JSONArray(aJsonString);
			
			ArrayList<CatData> catlist = new ArrayList<CatData>();
			


			// An empty array gives an empty list, not null.
			for (int i = 0; i < ar.length(); i++) {
				JSONObject obj = ar.getJSONObject(i);
				CatData cat = new CatData();
				
				cat.setCategoryName(obj.getString("campaign_cat"));
				cat.setOffersCount(obj.getString("campaign_count"));
				cat.setSubcatCategory(obj.getString("subcat_name"));
				cat.setCatCashback(obj.getString("cat_cashback"));
				cat.setCatImage(obj.getString("cat_image"));
				cat.setCatCashbackType(obj.getString("cashback_type_cat"));

				catlist.add(cat);
			}
			return catlist;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

      return null;
	}
	
	
	
}
