/*
 * Bridges Cordova JavaScript calls to MainActivity: execute matches the action name, parses the
 * first argument as a JSON object where one is needed, and hands it with the callback to a
 * MainActivity method that talks to the game SDK. The activity is captured statically in
 * initialize, so initialize must run before any execute.
 */
package com.calvatra.dx;

import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameSdkPlugin extends CordovaPlugin{
	private static final String Tag = "GameSdkPlugin";
    /**
     * Static and set on each initialize, so every plugin instance forwards to the most recently
     * initialized activity.
     */
    public static MainActivity mainActivity;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // The cast throws ClassCastException unless the hosting activity is a MainActivity.
        mainActivity = (MainActivity)cordova.getActivity();
    }
    
    @Override
	public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
    	Log.d(Tag, action);
    	if("commitRoleInfo".equals(action))
        {
    		
    		// The first argument must be a string holding a JSON object; otherwise the JSONObject
    		// constructor throws and the JSONException propagates out of execute.
    		JSONObject params = new JSONObject(data.getString(0));
    		Log.d("commitRoleInfo:", params.toString());
    		commitRoleInfo(params, callbackContext);
        }
    	else if ("login".equals(action))
    	{
    		
    		data.getString(0);
    		login(data, callbackContext);
    		// The callback receives "finish" right after login returns.
    		callbackContext.success("finish");
    		
    	}else if ("pay".equals(action))
    	{
    		JSONObject params = new JSONObject(data.getString(0));
    		this.pay(params, callbackContext);
    	}else if ("logout".equals(action))
    	{
    		this.logout();
    	}else if ("enterGame".equals(action))
    	{
    		JSONObject params = new JSONObject(data.getString(0));
    		this.EnterGame(params, callbackContext);
    	}else if ("getGameYuanBao".equals(action))
    	{
    		JSONObject params = new JSONObject(data.getString(0));
    		// getGameYuanBao goes through the same payment path as pay.
    		this.pay(params, callbackContext);
    	}else
    	{
    		// An unknown action returns false, so the bridge reports it as invalid.
    		return false;
    	}
    	// Known actions return true; those that never call the callback leave the JavaScript side waiting.
    	return true;		
	}    
    
    public void commitRoleInfo(JSONObject params, CallbackContext callbackContext)
    {    	
    	    	
    	mainActivity.commitRoleInfo(params, callbackContext);
    }
    
    public void EnterGame(JSONObject params, CallbackContext callbackContext)
    {
    	mainActivity.enterGame(params, callbackContext);
    }
    
    public void login(JSONArray data, CallbackContext callbackContext)
    {
    	
    }
    public void logout()
    {
    	mainActivity.Logout();
    }
    
    public void pay(JSONObject params, CallbackContext callbackContext)
    {
    	mainActivity.pay(params, callbackContext);
    }

	
	
}
