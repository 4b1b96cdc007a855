/*
 * Converts a top-level JSON array into Flower offers, copying fifteen string fields from each
 * element by key into the matching setter. The call returns null if the content is not an array or
 * any element lacks a key, so callers must handle null as well as an empty list.
 */
package com.alvodor.couponglobal.parsers;

import com.alvodor.couponglobal.model.Flower;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowerJSONParser {

	public static ArrayList<Flower> parseFeed(String content) {
		try {

			
			// Unlike the category and cashback parsers, the content itself must be the array; no
			// wrapping object is unwrapped.
			JSONArray ar = new JSONArray(content);
			
			ArrayList<Flower> offersList = new ArrayList<Flower>();

			for (int i = 0; i < ar.length(); i++) {
				JSONObject obj = ar.getJSONObject(i);
				Flower offer = new Flower();

                // Every key below is required; getString throws JSONException when one is absent,
                // which ends the loop and the parse.
                offer.setCampaignId(obj.getString("campaign_id"));
				offer.setTitle(obj.getString("campaign_title"));
				offer.setPhoto(obj.getString("campaign_store_image"));
				offer.setCampaign_link(obj.getString("campaign_link"));
				offer.setCampaign_cat(obj.getString("campaign_cat"));
				offer.setCampaign_store(obj.getString("campaign_store"));
				offer.setCampaign_desc(obj.getString("campaign_desc"));
				offer.setCampaign_notes(obj.getString("campaign_notes"));
				offer.setCouponglobal_link(obj.getString("couponglobal_link"));
				offer.setCampaign_expdate(obj.getString("campaign_expdate"));
				offer.setCampaign_startdate(obj.getString("campaign_startdate"));
				offer.setCampaign_cashback(obj.getString("campaign_cashback"));
				offer.setCashback_type_store(obj.getString("cashback_type_store"));
                offer.setCampaign_couponcode(obj.getString("campaign_couponcode"));
				offer.setCampaign_type(obj.getString("campaign_type"));

				offersList.add(offer);
			}
			return offersList;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

      return null;
	}
	
	
	
}
