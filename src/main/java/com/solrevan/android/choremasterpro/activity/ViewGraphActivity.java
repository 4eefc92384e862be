/*
 * Shows a chart of the user's chore time in a WebView page that draws it with JavaScript. A
 * boolean intent extra chooses between a line graph of minutes completed per day this week and a
 * pie of total minutes per chore. onCreate loads one of two bundled HTML pages and registers the
 * matching handler object under the name "handler". Script in the page can call the handler for
 * sizes and for loadGraph, which reads the database through getDataAdapter and pushes the data
 * into the page by calling its GotGraph function. The adapter opened that way is closed in
 * onDestroy.
 */
package com.solrevan.android.choremasterpro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.solrevan.android.choremasterpro.Constants;
import com.solrevan.android.choremasterpro.R;
import com.solrevan.android.choremasterpro.chore.Chore;
import com.solrevan.android.choremasterpro.chore.HistoryEvent;
import com.solrevan.android.choremasterpro.db.ChoreMasterDataAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewGraphActivity extends ActionBarActivity {
    private static final String TAG = "ViewGraph";

	private Activity activity;
    private WebView mWebView;
    /**
     * Filled by GraphHandler.loadGraph with this week's events; null until the page asks for the
     * graph.
     */
    ArrayList<HistoryEvent> history = null;
    /**
     * Filled by PieHandler.loadGraph with the current user's chores; null until then.
     */
    ArrayList<Chore> chores = null;

    /**
     * False by default, so a missing extra or a missing extras bundle gives the weekly line graph.
     */
    private boolean pieMode = false;
	private ChoreMasterDataAdapter mDataAdapter;
	
	@Override
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);            
        getSupportActionBar().setTitle(R.string.graph);

        if (getIntent().getExtras() != null) {
        	Bundle nBundle = getIntent().getExtras();
        	pieMode = nBundle.getBoolean(Constants.EXTRA_PIE_CHART);
        }
        
        setContentView(R.layout.viewgraph);
        activity = this;

        // Set up the webview
        mWebView = (WebView) findViewById( R.id.graphwebview );
        mWebView.setWebChromeClient(new GraphWebChromeClient());
        mWebView.getSettings().setSupportMultipleWindows(false);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setUseWideViewPort(false);
        mWebView.setInitialScale(100);

        //Enables javascript calls                
        if (pieMode) {
        	final PieHandler pHandler = new PieHandler(mWebView);
	        mWebView.getSettings().setJavaScriptEnabled(true);
	        mWebView.addJavascriptInterface(pHandler, "handler");
	        mWebView.post(new Runnable() { 
	            @Override 
	            public void run() {
	            	mWebView.loadUrl("file:///android_asset/flot/html/pie.html");
	            }
	        });
        } else {
	        final GraphHandler gHandler = new GraphHandler(mWebView);
	        mWebView.getSettings().setJavaScriptEnabled(true);
	        mWebView.addJavascriptInterface(gHandler, "handler");
	        mWebView.post(new Runnable() { 
	            @Override 
	            public void run() { 
	            	mWebView.loadUrl("file:///android_asset/flot/html/basic.html");
	            }
	        });
        }       
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter is only created by getDataAdapter, so it is still null here if no graph was
		// ever loaded.
		if (mDataAdapter != null) {
			mDataAdapter.close();
		}
	}

	/**
	 * Creates the adapter on first use and calls open on every call, including when it already
	 * exists, before returning it; both handlers' loadGraph methods go through here.
	 */
	public ChoreMasterDataAdapter getDataAdapter() {
	    if (mDataAdapter == null) {
	    	mDataAdapter = new ChoreMasterDataAdapter(this);
	        mDataAdapter.open();
	    } else {
	    	mDataAdapter.open();
	    }
	    return mDataAdapter;
	}
	
	private class GraphWebChromeClient extends WebChromeClient {
	    public void onProgressChanged(WebView view, int progress) {
	    	// WebChromeClient reports progress as 0–100 while Activity.setProgress takes 0–10000,
	    	// so a progress of 50 becomes 5000.
	    	activity.setProgress(progress * 100); 
	    }
    }

	public class GraphHandler {
	    private WebView mAppView;

	    public GraphHandler(WebView appView) {
	        this.mAppView = appView;
	    }
	    
	    @JavascriptInterface
	    public String getViewHeight() {
	    	Log.d(TAG, "Got height: "+mAppView.getHeight());
	    	// Reports 90% of the WebView's current height as a CSS length; a height of 800 gives
	    	// "720.0px" because the double is concatenated as it is.
	    	return mAppView.getHeight()*0.9+"px";
	    }

	    @JavascriptInterface
	    public String getViewWidth() {
	    	Log.d(TAG, "Got width: "+mAppView.getWidth());
	        return mAppView.getWidth()*0.9+"px";
	    }
	    
	    @JavascriptInterface
	    public void loadGraph() {
	        // Called from script on a thread other than the UI thread, so the page update at the
	        // end goes through mAppView.post.
	        Calendar cal = Calendar.getInstance();
	        
	    	long todayInMillis = cal.getTimeInMillis(); 
		    // Steps back one day at a time to the most recent Monday and stays put if today is
		    // Monday; a Thursday takes three steps. The range queried is then Monday 00:00:00 up
		    // to the current moment.
		    while(cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
		    	cal.add(Calendar.DAY_OF_MONTH, -1);
		    }
		    cal.set(Calendar.HOUR_OF_DAY, 0);
		    cal.set(Calendar.MINUTE, 0);
		    cal.set(Calendar.SECOND, 0);
		    history = getDataAdapter().getHistoryBetweenDates(cal.getTimeInMillis(), todayInMillis, ViewGraphActivity.this);
		    
		    Log.d(TAG,"History this week: "+history);
		    JSONArray data = new JSONArray();
		    HashMap<Integer,Integer> dayTotals = HistoryEvent.formatForWeeklyGraph(history);
		    
		    try {
		    	// Each map entry becomes an [x, y] pair in the map's iteration order, with the key
		    	// as x against ticks 1 (Mon) to 7 (Sun); an empty map leaves data as [] and that
		    	// is still sent.
		    	if (dayTotals.size() > 0) {
		    		Iterator<Integer> i = dayTotals.keySet().iterator();
					while (i.hasNext()) {
						JSONArray point = new JSONArray(); 
						int day = i.next();
						point.put(day);
						point.put(dayTotals.get(day));
					    data.put(point);
					}
		    	}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
			
		    // Wraps the pairs in a single series object literal; this is JavaScript, not strict
		    // JSON, because its keys are unquoted.
		    final String JSONString = "[{label : \"Completed minutes this week\", data:"+data.toString()+", lines : {show : \"true\" }, points : {show : \"true\" }}]";
		    Log.d(TAG,"Loading: javascript:GotGraph("+JSONString+",{ xaxis : {ticks : [[1,\"Mon\"],[2,\"Tue\"],[3,\"Wed\"],[4,\"Thu\"],[5,\"Fri\"],[6,\"Sat\"],[7,\"Sun\"]], min : 1, max : 7},yaxis : {tickDecimals: 0, min:0},grid : {backgroundColor: { colors: [\"#fff\", \"#eee\"] }}})");
		    mAppView.post(new Runnable() { 
         	   @Override 
         	   public void run() {
        		    // Runs the page's GotGraph with the series and axis options: x fixed to 1–7,
        		    // whole-number y from 0, and a white-to-grey grid background.
        		    mAppView.loadUrl("javascript:GotGraph("+JSONString+",{ xaxis : {ticks : [[1,\"Mon\"],[2,\"Tue\"],[3,\"Wed\"],[4,\"Thu\"],[5,\"Fri\"],[6,\"Sat\"],[7,\"Sun\"]], min : 1, max : 7},yaxis : {tickDecimals: 0, min:0},grid : {backgroundColor: { colors: [\"#fff\", \"#eee\"] }}})");
         	   }
            });
		}
	}

	/**
	 * Counterpart of GraphHandler for the pie page; its two size methods work the same way.
	 */
	public class PieHandler {
	    private WebView mAppView;

	    public PieHandler(WebView appView) {
	        this.mAppView = appView;
	    }
	    
	    @JavascriptInterface
	    public String getViewHeight() {
	    	Log.d(TAG, "Got height: "+mAppView.getHeight());
	    	return mAppView.getHeight()*0.9+"px";
	    }

	    @JavascriptInterface
	    public String getViewWidth() {
	    	Log.d(TAG, "Got width: "+mAppView.getWidth());
	        return mAppView.getWidth()*0.9+"px";
	    }
	    
	    @JavascriptInterface
	    public void loadGraph() {		    
		    final JSONArray data = new JSONArray();
		    
		    // Only chores with more than zero total minutes get a slice, so a user with no logged
		    // time sends an empty array.
		    chores = getDataAdapter().getAllChoresForCurrentUser(ViewGraphActivity.this);
		    Iterator<Chore> i = chores.iterator();
		    while (i.hasNext()) {
		    	Chore chore = i.next();
			    JSONObject slice = new JSONObject();
			    try {
			    	if (chore.getTotalMinutes() > 0) {
						slice.put("label", chore.getName());
						slice.put("data", chore.getTotalMinutes());
						data.put(slice);
					}
				} catch (JSONException e) {
					Log.e(TAG, e.getMessage());
				}
		    }
		    
		    Log.d(TAG,"Loading: javascript:GotGraph("+data.toString()+",{series: {pie: {show:true, combine:{threshold:0.1}, label: {show:true, formatter:function(label,series){ return '<div style=\"font-size:8pt;text-align:center;padding:2px;color:white;\">'+label+'<br/>'+Math.round(series.percent)+'%</div>';}, background:{opacity: 0.5, color: '#000'}}}}, legend: {show:false}})");
		    mAppView.post(new Runnable() { 
		       @Override 
		       public void run(){
		  		    // The options ask the pie plugin to combine slices at a 0.1 threshold, label
		  		    // each slice with its name and rounded percent, and hide the legend.
		  		    mAppView.loadUrl("javascript:GotGraph("+data.toString()+",{series: {pie: {show:true, combine:{threshold:0.1}, label: {show:true, formatter:function(label,series){ return '<div style=\"font-size:8pt;text-align:center;padding:2px;color:white;\">'+label+'<br/>'+Math.round(series.percent)+'%</div>';}, background:{opacity: 0.5, color: '#000'}}}}, legend: {show:false}})");
		       }
		    });
		}
	}
}
