package com.alvodor.couponglobal.parsers;

import com.alvodor.couponglobal.model.Flower;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowerJSONParser {

	/**
	 * Expects the content itself to be a top-level JSON array, unlike the feeds wrapped in an
	 * "info" or "category" object. All fifteen keys are required in every entry, and one missing
	 * key returns null instead of a partial list.
	 */
	public static ArrayList<Flower> parseFeed(String content) {
		try {

			
			// An empty array yields an empty list, so callers can tell no offers apart from a
			// parse failure.
			JSONArray ar = new JSONArray(content);
			
			ArrayList<Flower> offersList = new ArrayList<Flower>();

			for (int i = 0; i < ar.length(); i++) {
				JSONObject obj = ar.getJSONObject(i);
				Flower offers = new Flower();

                offers.setCampaignId(obj.getString("campaign_id"));
				offers.setTitle(obj.getString("campaign_title"));
				offers.setPhoto(obj.getString("campaign_store_image"));
				offers.setCampaign_link(obj.getString("campaign_link"));
				offers.setCampaign_cat(obj.getString("campaign_cat"));
				offers.setCampaign_store(obj.getString("campaign_store"));
				offers.setCampaign_desc(obj.getString("campaign_desc"));
				offers.setCampaign_notes(obj.getString("campaign_notes"));
				offers.setCouponglobal_link(obj.getString("couponglobal_link"));
				offers.setCampaign_expdate(obj.getString("campaign_expdate"));
				offers.setCampaign_startdate(obj.getString("campaign_startdate"));
				offers.setCampaign_cashback(obj.getString("campaign_cashback"));
				offers.setCashback_type_store(obj.getString("cashback_type_store"));
                offers.setCampaign_couponcode(obj.getString("campaign_couponcode"));
				offers.setCampaign_type(obj.getString("campaign_type"));

				offersList.add(offers);
			}
			return offersList;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

      return null;
	}
	
	
	
}
