/*
 * A list tab that pages coupon data from a server into a ListView. onCreate starts the first
 * request. A scroll listener asks for the next page when the footer comes into view, sending the
 * number of rows already shown as the offset. MyTask fetches and parses each page, creates the
 * adapter on the first result and appends later ones, while the server's total in count tells the
 * listener when to hide the footer. Failures show a retry dialog for the first or the next page,
 * and on first start after registration the tab also derives a referral code and posts it.
 */
package com.alvodor.couponglobal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;

import com.alvodor.couponglobal.model.Flower;
import com.alvodor.couponglobal.parsers.FlowerJSONParser;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Tab1 extends ListFragment {
	
	/**
	 * The page request in flight; each requestData call replaces it, so the field refers to the
	 * latest request.
	 */
	MyTask task;
	/**
	 * The adapter's backing list. The first page sets it, and later pages grow it in place.
	 */
	List<Flower> flowersList;
	FlowerArrayAdapter adapter;
	Typeface custom_font;
	private ProgressBarCircularIndeterminate progressBar;
	private String type;
	private Activity mActivity;
	private SearchView mSearchView;
	private ListView listView;
	ProgressBar footer_pb;
	MaterialDialog dialog;
	public static final String PREFERENCES_FILE_NAME =  "ProfilePreferences";
	/**
	 * Set when the first load finds no network, possibly before the view exists; onViewCreated
	 * then shows the dialog, since the progress bar is only found in onCreateView.
	 */
	boolean noInternet ;
	boolean viewCreated;
	
	/**
	 * True from the start of a next-page request until its task finishes or is cancelled. It keeps
	 * the scroll listener from sending a second request for the same page.
	 */
	private boolean mLoading = false;
    /**
     * Total number of items the server reports, read from the "count" field of each response.
     */
    private int count;
    /**
     * True until the first page is shown. It decides whether a result creates the adapter or is
     * appended, and which page the retry dialog reloads.
     */
    private boolean firstLoad = false;
    
    
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before loadPage so that the first result builds the adapter. mActivity is already
		// set here, because onAttach runs before onCreate.
		firstLoad = true;
		
		loadPage();
		
		SharedPreferences mysettings = mActivity.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		// A registered user gets a referral code only once; while the code stays in preferences,
		// it is neither made nor sent again.
		if(mysettings.getBoolean("registered", false)  && !mysettings.contains("referral_code")  ){
			SharedPreferences.Editor myeditor = mysettings.edit();
			// The MD5 hex of the email keeps only its letters, then each run of one repeated
			// letter collapses to a single letter. For example, "a3bb0c" becomes "abbc" and then
			// "abc", so the code depends only on the email.
			String norepeat = md5_referral(mysettings.getString("Email",null)).replaceAll("[^A-Za-z]+", "").replaceAll("(.)\\1{1,}", "$1");
			myeditor.putString("referral_code", norepeat);
			// commit writes synchronously before the send, so the code is stored even if the
			// request fails; an empty reply later removes it again.
			myeditor.commit();
			checkRefCode(mysettings.getString("Email",null),norepeat);
		}
		
		if(mysettings.getBoolean("firstLaunch", false) && mysettings.getBoolean("registered", false) )
			showRegisterDialog();
		
		 custom_font = Typeface.createFromAsset(mActivity.getAssets(),"fonts/MuseoSans-300.otf");
	}

	/**
	 * Returns the MD5 of the string's default-charset bytes as 32 lowercase hex digits, or null if
	 * MD5 is unavailable.
	 */
	private String md5_referral(String s) {
	    String digest=null;
	    try {
	        MessageDigest m = MessageDigest.getInstance("MD5");
	        m.update(s.getBytes());
	        // Signum 1 keeps the value non-negative, and the zero-padded format below restores
	        // leading zeros that BigInteger drops.
	        BigInteger i = new BigInteger(1,m.digest());
	        digest = String.format("%1$032x", i);
	    } 
	    catch (NoSuchAlgorithmException e) {
	        
	        e.printStackTrace();
	    }
	    return digest;

	}

	
	/**
	 * Posts the email and code as a form off the main thread and hands the reply's "msg" field to
	 * onPostExecute.
	 */
	private void checkRefCode(final String Email,final String code) {
		
		AsyncTask<Void, Void, String> updateRef = new AsyncTask<Void, Void, String>() {
			
		   

			@Override
			protected String doInBackground(Void... params) {

					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost("https://coupons.example/service/updateRef.php");
					// Stays empty on any network or JSON failure, which onPostExecute treats as a
					// failed send.
					String msg="";
					
					
					
		            try {
		            	StringBuilder stringBuilder =  new StringBuilder();
		            	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		                nameValuePairs.add(new BasicNameValuePair("email", Email));
		                nameValuePairs.add(new BasicNameValuePair("code", code));
		                
		                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		                // Execute HTTP Post Request
		                HttpResponse response = httpclient.execute(httppost);
		                
		                HttpEntity entity = response.getEntity();
		                
		                InputStream stream = entity.getContent();
		                // convert requested input stream to string
		            	int b;
		                // Reads one byte at a time and casts each to char, so only single-byte
		                // characters come through unchanged.
		                while ((b = stream.read()) != -1) {
		                stringBuilder.append((char) b);
		            	}
	                    
	                    try {
	                            JSONObject parentObject = new JSONObject(stringBuilder.toString());
	                          
	                            msg = parentObject.getString("msg");
	                            
	                    } catch (JSONException e) {
	                            
	                            e.printStackTrace();
	                    }
	                    
	                    
	                    
	                    

		            } catch (ClientProtocolException e) {
		            } catch (IOException e) {
		            }
		            
		            return msg;
		        
		    }

		@Override
		protected void onPostExecute(String msg) {
			
			Log.v("Ref Code", msg);
			// No answer: forget the code, so that the next start makes it and sends it again
			if (msg.equals(""))
				mActivity.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE).edit().remove("referral_code").commit();
		    

		}

		

	}; updateRef.execute(null, null, null);}
	
	private void showRegisterDialog() {
		 dialog = new MaterialDialog.Builder(mActivity)
		.typeface("MuseoSans-500.otf", "MuseoSans-300.otf")
		.title("Cheers")
		.content("Thanks for registering, Now Start Saving every time you shop!")
		.positiveText("OK")
		.callback(new MaterialDialog.ButtonCallback() {
	            
	            public void onPositive(MaterialDialog dialog) {
	            }

	            public void onNeutral(MaterialDialog dialog) {
	            }

	            public void onNegative(MaterialDialog dialog) {
	            }
	        })
		.show();
		
		
	}

	private void loadPage() {
		// Requests only the first page, at offset 0. With no network, the dialog appears now if
		// the view exists, or later from onViewCreated.
		if(isOnline())
			requestData("http://coupons.example/service/fetchCouponAndroidTesting.php",0);
		else{
			noInternet = true;
			if (viewCreated)
				ShowNoInternet();
				
		}
	}
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.tab_1, null, false);
		
		progressBar = (ProgressBarCircularIndeterminate)v.findViewById(R.id.ctrlActivityIndicator);  

		
		listView = (ListView) v.findViewById(android.R.id.list);
		
		// Create Footer View
        View footerView = inflater.inflate(R.layout.footer_view, null);
        // Find Progress Bar View Inside
        footer_pb = (ProgressBar) footerView.findViewById(R.id.progressBar1);
        // The footer spinner shows from the start and is hidden only once every server item is
        // listed.
        footer_pb.setVisibility(View.VISIBLE);
        footer_pb.setIndeterminate(true);
        
        // Add Footer View
        listView.addFooterView(footerView);
		
		// Pauses image loading during flings but not during touch scrolling, and still passes each
		// scroll event to the load-more check below.
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), false, true, new AbsListView.OnScrollListener() {
	            public void onScrollStateChanged(AbsListView view, int scrollState) { }
	           
	            public void onScroll(AbsListView view, int first, int visibleCount, int total) 
	            {
	                // visibleCount = visible elements on one screen
	                // total = total item count in the list, footer included
	                if (first + visibleCount >= total) { // if visibleItem + AlreadyScrolledDownItem >= Total Item
	                	Log.v("total", String.valueOf(total));
	                	Log.v("server count", String.valueOf(count));
	                    if (visibleCount > 0) {
	                        Log.v("adapter count", String.valueOf(adapter.getCount()));
	                    	// If the server count is 45, then 45 rows plus the footer give total
	                    	// 46, so the footer hides and no request is sent.
	                    	if( total == count + 1){ // every item from the server is shown, plus the footer
	                    		footer_pb.setVisibility(View.GONE);
	                    		Log.v("All Data", "Fetched");
	                    		return;
	                    	}
	                    	else if (!mLoading){
	                    		// mLoading is set once the request has started, and the task
	                    		// clears it in onPostExecute or onCancelled.
	                    		customLoadMoreDataFromApi();
	                            mLoading = true;}
	                    }
	                    Log.v("Bottom", "Bottom reached");
	                   
	                }
	            }
	        });
		listView.setOnScrollListener(listener);
		return v;
	}
	
	/**
	 * The offset sent is the number of rows already in the adapter, so the server returns the
	 * items after them. Nothing is sent once the adapter holds count items.
	 */
	public void customLoadMoreDataFromApi() {
        // Send an API request to retrieve appropriate paginated data  
		if(adapter.getCount() != count)
        requestData("http://coupons.example/service/fetchCouponAndroidTesting.php",adapter.getCount());
    }
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
		if(noInternet)
			ShowNoInternet();
		else
			progressBar.setVisibility(View.VISIBLE);
        
    }


	
	
 @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    	 Intent i = new Intent(mActivity,OfferDetailActivity.class);
    	    // Reading the item through the ListView maps the position to the adapter item, and the
    	    // Flower goes to the detail screen as a Serializable extra.
    	    Flower flower = (Flower) l.getItemAtPosition(position);
    		Bundle bundle = new Bundle();
    	
    		bundle.putSerializable("rowData", flower);
    		
    		i.putExtras(bundle);
    		
    		startActivity(i);
    }
	
	/**
	 * This count parameter is the offset posted as countTable, not the server total held in the
	 * field of the same name. storeName is always "all".
	 */
	private void requestData(String uri, int count) {
		RequestPackage p = new RequestPackage();
		p.setMethod("POST");
		p.setUri(uri);
		p.setParam("storeName","all");
		p.setParam("countTable",String.valueOf(count));
		
		task = new MyTask();
		task.execute(p);
	}

	protected void updateDisplay() {
		  
    	// The adapter wraps flowersList itself, so later additions to that list appear after
    	// notifyDataSetChanged.
    	adapter = new FlowerArrayAdapter(mActivity,
				R.layout.flower_listitem, flowersList);
		setListAdapter(adapter);
    }

	
	protected boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) mActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		// A connection that is still being set up counts as online.
		if (netInfo != null && netInfo.isConnectedOrConnecting())
			return true;

		else
			return false;
	}
	private void ShowNoInternet() {
		progressBar.setVisibility(View.INVISIBLE);
		new MaterialDialog.Builder(mActivity)
		.typeface("MuseoSans-500.otf", "MuseoSans-300.otf")
		.title("Whoops!")
		.cancelable(false)
		.content("You are not connected to Intenret. Check your Network Settings!")
		.positiveText("Retry")
		.callback(new MaterialDialog.ButtonCallback() {
	            

				@Override
				public void onPositive(MaterialDialog dialog) {
					progressBar.setVisibility(View.VISIBLE);
					// Retry repeats the first-page request, which shows this dialog again if the
					// device is still offline.
					loadPage();
				}

				@Override
				public void onNeutral(MaterialDialog dialog) {
					
				}

				@Override
				public void onNegative(MaterialDialog dialog) {
					
				}
	        })
		.show();
		
	}
	
	@Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mActivity = activity;

    }              
	
	private class MyTask extends AsyncTask<RequestPackage, String, List<Flower>> {
        private boolean running = true;
	
		/**
		 * Runs instead of onPostExecute when the task is cancelled before it finishes. It clears
		 * mLoading so scrolling can request again, then offers a retry.
		 */
		@Override
		protected void onCancelled() {
			running = false;
			mLoading = false;
			showBadInternet();
			Log.v("cancel tab1", "cancelled");
		}
		
		
		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected List<Flower> doInBackground(RequestPackage... params) {
			
			Log.v("started", "timer");
            // A 10-second timer, cancelled once the fetch and parse end, so a request that
            // finishes sooner never reaches it.
            Timer timer = new Timer();                    
            timer.schedule(new TaskKiller(task), 10000);
			String content;
			ArrayList<Flower> tempList = null;
			// A null response from getData yields a null result, which is treated as a failed
			// request.
			content = HttpManager.getData(params[0]);
			
			if(content != null){
				// The same JSON is parsed twice: once into the item list and once for the total
				// count.
				tempList = FlowerJSONParser.parseFeed(content);					
				try {
								JSONObject parentObject = new JSONObject(content);
								// Written on the background thread and read later by the scroll
								// listener; a missing "count" leaves the old value in place.
								count = parentObject.getInt("count");
								                    
				} catch (JSONException e1) {
					            
					e1.printStackTrace();
				}
				                    
				Log.v("content", content);
			}
			timer.cancel();
			return tempList;
		}
		
		@Override
		protected void onPostExecute(List<Flower> result) {
			// Cleared first, so that the next scroll to the bottom may request again whatever the
			// outcome.
			mLoading = false;
			task.cancel(true);
            progressBar.setVisibility(View.INVISIBLE); 
            // A null result means no content came back, and the retry dialog then repeats the same
            // page.
            if(result == null)
            	showBadInternet();
            else if (firstLoad) {
            	
                flowersList = result;
                updateDisplay();
                firstLoad = false;
            }
            else {
            	// Appends in place to the list the adapter wraps, so the new rows appear below the
            	// old ones.
            	flowersList.addAll(result);
                adapter.notifyDataSetChanged();
            }

	    }
		


	}
	/**
	 * Back presses and outside touches cannot dismiss this dialog, so the user must press the
	 * retry button.
	 */
	private void showBadInternet() {
		progressBar.setVisibility(View.INVISIBLE);
		new MaterialDialog.Builder(mActivity)
		.typeface("MuseoSans-500.otf", "MuseoSans-300.otf")
		.title("Uh Oh!")
		.cancelable(false)
		.content("We found some issues in connecting to our server , Try Again!")
		.positiveText("RETRY")
		.callback(new MaterialDialog.ButtonCallback() {
        @Override
			public void onPositive(MaterialDialog dialog) {
				progressBar.setVisibility(View.VISIBLE);
				// the page that failed: the first one, or the next after those shown
				if (firstLoad)
					loadPage();
				else {
					customLoadMoreDataFromApi();
					// Set after the call, as in the scroll listener, so that scrolling does not
					// start a second request meanwhile.
					mLoading = true;
				}
			}
			
			@Override
			public void onNeutral(MaterialDialog dialog) {
			}
			
			@Override
			public void onNegative(MaterialDialog dialog) {
			}
		})
		.show();
	}

}
