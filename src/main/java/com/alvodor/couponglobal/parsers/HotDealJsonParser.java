package com.alvodor.couponglobal.parsers;

import com.alvodor.couponglobal.model.HotDealData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotDealJsonParser {

	/**
	 * Parses a top-level JSON array of hot deals. All ten keys, including the two GIF fields, are
	 * required in each entry. One missing key returns null rather than a partial list. An empty
	 * array yields an empty list.
	 */
	public static ArrayList<HotDealData> parseFeed(String content) {
		try {

			
			JSONArray ar = new JSONArray(content);
			
			ArrayList<HotDealData> offersList = new ArrayList<HotDealData>();

			for (int i = 0; i < ar.length(); i++) {
				JSONObject obj = ar.getJSONObject(i);
				HotDealData offers = new HotDealData();

				offers.setDealTitle(obj.getString("deal_title"));
				offers.setDealSmallTitle(obj.getString("deal_small_title"));
				offers.setOfferImage(obj.getString("deal_image"));
				offers.setOriginalPrice(obj.getString("deal_original_price"));
				offers.setCurrentPrice(obj.getString("deal_current_price"));
				offers.setCashbackValue(obj.getString("deal_cashback"));
				offers.setExpiryTme(obj.getString("deal_exp"));
				offers.setOfferLink(obj.getString("deal_link"));
                offers.setDeal_gif(obj.getString("deal_gif_url"));
                offers.setDeal_gif_show(obj.getString("deal_gif_show"));
				
				
				offersList.add(offers);
			}
			return offersList;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

      return null;
	}
	
	
	
}
