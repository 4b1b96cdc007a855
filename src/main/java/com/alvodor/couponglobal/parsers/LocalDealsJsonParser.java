/*
 * Builds LocalDealsData entries from a JSON response whose "deals" array holds nested price,
 * option and location objects. For each deal it reads the first option's first redemption location
 * and measures the distance from a position stored in the "ProfilePreferences" shared preferences
 * via calculateDistance. It also turns the "endAt" field into a whole-day count via calculateDays.
 * Any JSON error, or an end date that cannot be parsed, makes parseFeed return null for the whole
 * feed.
 */
package com.alvodor.couponglobal.parsers;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.alvodor.couponglobal.model.LocalDealsData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalDealsJsonParser {
    /**
     * Name of the private SharedPreferences file from which the user's stored latitude and
     * longitude are read.
     */
    public static final String PREFERENCES_FILE_NAME = "ProfilePreferences";

    public static ArrayList<LocalDealsData> parseFeed(String content, Context context){

        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("dd/MM/yyyy");
            // End dates are read as UTC midnight; parse reads only the leading year-month-day part
            // of "endAt" and ignores any trailing text.
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

          JSONObject parentObject = new JSONObject(content);
            String aJsonString = parentObject.getString("deals");

            JSONArray ar = new JSONArray(aJsonString);
            ArrayList<LocalDealsData> offersList = new ArrayList<LocalDealsData>();

            for (int i = 0; i < ar.length(); i++) {

                JSONObject obj = ar.getJSONObject(i);
                JSONObject priceSummary = obj.getJSONObject("priceSummary");
                JSONObject priceDetail = priceSummary.getJSONObject("price");
                JSONObject valueDetail = priceSummary.getJSONObject("value");


                JSONArray options = obj.getJSONArray("options");


                LocalDealsData deal = new LocalDealsData();
                // Only the first option is used; an empty "options" array throws here, and the
                // whole parse returns null.
                JSONObject firstOption = options.getJSONObject(0);
                JSONArray redemptionLocations = firstOption.getJSONArray("redemptionLocations");

                // Without a location, the distance title gets a placeholder and the km title is
                // left unset.
                if(redemptionLocations.length() >=1) {
                    JSONObject firstLocation = redemptionLocations.getJSONObject(0);
                    String lat = firstLocation.getString("lat");
                    String lng = firstLocation.getString("lng");

                    SharedPreferences settingsfile = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);

                    // The stored coordinates are strings converted with Double.valueOf; when they
                    // are absent, the km title is "0".
                    if(settingsfile.contains("latitude") && settingsfile.contains("longitude")) {


                        double kmtitle = calculateDistance(Double.valueOf(settingsfile.getString("latitude", null)), Double.valueOf(settingsfile.getString("longitude", null)), Double.valueOf(lat), Double.valueOf(lng));
                        // Keeps two decimals, e.g. 3.456 km becomes "3.46".
                        deal.setKmTitle(String.format("%.2f", kmtitle));
                    }
                    else{

                        deal.setKmTitle("0");

                    }
                    deal.setDistanceTitle(firstLocation.getString("streetAddress1"));
                }
                else
                {
                    deal.setDistanceTitle("Location is not available");

                }

                deal.setOfferTitle(obj.getString("title"));
                deal.setDealImage(obj.getString("grid6ImageUrl"));
                deal.setDealURL(obj.getString("dealUrl"));
                deal.setDiscountTitle(priceSummary.getString("discountPercent"));
                deal.setOriginalPriceTitle(valueDetail.getString("formattedAmount"));
                deal.setPriceTitle(priceDetail.getString("formattedAmount"));
                String dateString = obj.getString("endAt");
                String timeLeft = "";

                try {
                    Date date = simpleDateFormat.parse(dateString);
                    timeLeft = calculateDays(date);
                    deal.setTimeLeftTitle(timeLeft);
                } catch (ParseException e) {
                    e.printStackTrace();
                    // One unparseable date abandons the whole list, not just this deal.
                    return null;

                }

                offersList.add(deal);

            }
            return offersList;
        }

        catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Location.distanceBetween writes the distance in metres into dist[0]; for example, 2500 m
     * returns 2.5.
     */
    public static double calculateDistance(double startLatitude,double startLongitude, double endLatitude, double endLongitude){


        float[] dist = new float[1];

        Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, dist);

        // Converts metres to kilometres.
        return (dist[0] / 1000);
    }

    /**
     * Returns the signed number of whole days from now to date as text, or "Not Found" for a null
     * date.
     */
    public static String calculateDays(Date date)
    {

        String days ="";
        long diff;
        Date todayDate = new Date();

        if(todayDate !=null && date !=null){

            diff = date.getTime() - todayDate.getTime();
            // Dividing by 86,400,000 ms truncates toward zero, so 36 hours ahead gives "1" and 12
            // hours past gives "0"; dates further in the past give negative counts.
            long myLong = (int)(diff/(24*60*60*1000));
            days = Long.toString(myLong);
        }
        else
        {
            days = "Not Found";
        }

        return days;
    }

}
