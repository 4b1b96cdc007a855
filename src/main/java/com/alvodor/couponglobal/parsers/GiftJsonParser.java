/*
 * Converts a top-level JSON array of gift products into GiftData objects, with eight string fields
 * per element. A JSONException anywhere is printed, and null is returned instead of the entries
 * parsed so far.
 */
package com.alvodor.couponglobal.parsers;

import com.alvodor.couponglobal.model.GiftData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftJsonParser {

	public static ArrayList<GiftData> parseFeed(String content) {
		try {

			
			JSONArray ar = new JSONArray(content);
			
			ArrayList<GiftData> giftList = new ArrayList<GiftData>();

			for (int i = 0; i < ar.length(); i++) {
				JSONObject obj = ar.getJSONObject(i);
				GiftData gData = new GiftData();

                gData.setProduct_id(obj.getString("product_id"));
				// JSON keys differ from the setter names here: "product_name" feeds
				// setProduct_title and "product_denminations" feeds setProduct_denom, so keep both
				// sides in step when the feed changes.
				gData.setProduct_title(obj.getString("product_name"));
				gData.setProduct_desc(obj.getString("product_description"));
				gData.setProduct_terms(obj.getString("product_terms_conditions"));
				gData.setProduct_expiry(obj.getString("product_expiry_and_validity"));
				gData.setProduct_howto(obj.getString("product_how_to_use"));
				gData.setProduct_image(obj.getString("product_image"));
				gData.setProduct_denom(obj.getString("product_denminations"));

				giftList.add(gData);
			}
			return giftList;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

      return null;
	}
	
	
	
}
