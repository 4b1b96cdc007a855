/*
 * Converts a top-level JSON array of stores into StoreData objects, with eight string fields each.
 * On any JSONException the stack trace is printed and null is returned, so callers can tell
 * failure (null) from no stores (empty list).
 */
package com.alvodor.couponglobal.parsers;

import com.alvodor.couponglobal.model.StoreData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreJsonParser {

	
	public static ArrayList<StoreData> parseFeed(String content) {
		try {
			
			JSONArray ar = new JSONArray(content);
			
			ArrayList<StoreData> storelist = new ArrayList<StoreData>();
			


			for (int i = 0; i < ar.length(); i++) {
				JSONObject obj = ar.getJSONObject(i);
				StoreData store = new StoreData();
				
				store.setStoreName(obj.getString("store_name"));
				// "campaign_count" feeds the offer count and "store_cat_icon" feeds setCatImage;
				// key names and setter names do not match one-to-one.
				store.setOffersCount(obj.getString("campaign_count"));
				store.setStoreCategory(obj.getString("store_cat"));
				store.setStoreCashback(obj.getString("store_cashback"));
				store.setStoreImage(obj.getString("store_image"));
				store.setStoreColorImage(obj.getString("store_color_image"));
				store.setCatImage(obj.getString("store_cat_icon"));
				store.setStoreCashbackType(obj.getString("cashback_type_store"));


				storelist.add(store);
			}
			return storelist;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

      return null;
	}
	
	
	
}
