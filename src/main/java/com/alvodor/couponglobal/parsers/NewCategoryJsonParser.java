/*
 * Parses a top-level JSON array into CatData entries using the same six keys as the "category"
 * parser, but without the wrapping object. A JSONException from bad content or a missing key is
 * printed, and null is returned.
 */
package com.alvodor.couponglobal.parsers;

import com.alvodor.couponglobal.model.CatData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewCategoryJsonParser {

	public static ArrayList<CatData> parseFeed(String content) {
		try {
			
			// The content must itself be the array; an object here throws and yields null.
			JSONArray ar = new JSONArray(content);
			
			ArrayList<CatData> catlist = new ArrayList<CatData>();
			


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
