/*
 * Maps a top-level JSON array of deals to HotDealData objects, with ten string fields each, keyed
 * by the feed's "deal_" names. Parsing is all-or-nothing: one malformed element or missing key
 * makes the method return null.
 */
package com.alvodor.couponglobal.parsers;

import com.alvodor.couponglobal.model.HotDealData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotDealJsonParser {

	public static ArrayList<HotDealData> parseFeed(String content) {
		try {

			
			// Throws JSONException, and so yields null, when the content is an object rather than
			// an array.
			JSONArray ar = new JSONArray(content);
			
			ArrayList<HotDealData> offersList = new ArrayList<HotDealData>();

			for (int i = 0; i < ar.length(); i++) {
				JSONObject obj = ar.getJSONObject(i);
				HotDealData deal = new HotDealData();

				deal.setDealTitle(obj.getString("deal_title"));
				deal.setDealSmallTitle(obj.getString("deal_small_title"));
				deal.setOfferImage(obj.getString("deal_image"));
				deal.setOriginalPrice(obj.getString("deal_original_price"));
				deal.setCurrentPrice(obj.getString("deal_current_price"));
				deal.setCashbackValue(obj.getString("deal_cashback"));
				deal.setExpiryTime(obj.getString("deal_exp"));
				deal.setOfferLink(obj.getString("deal_link"));
                // Both GIF fields are required keys; an element lacking either one fails the whole
                // feed.
                deal.setDeal_gif(obj.getString("deal_gif_url"));
                deal.setDeal_gif_show(obj.getString("deal_gif_show"));
				
				
				offersList.add(deal);
			}
			return offersList;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

      return null;
	}
	
	
	
}
