/*
 * Hosts the Cordova web game in portrait mode and drives a union SDK around it. onCreate
 * initializes the SDK, and the SDK's init callback starts login. A successful login loads the game
 * URL with the user token into the web view and later hides the splash dialog. Role events and
 * payments arrive from the plugin as JSON, are copied into static fields or an Order, and are
 * submitted to the SDK. Lifecycle, activity-result, permission, intent and back-key events are
 * forwarded to the SDK singleton.
 */
package com.calvatra.dx;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.zenrotor.huounion.sdk.HuoUnionHelper;
import com.zenrotor.huounion.sdk.domain.pojo.UserToken;
import com.zenrotor.huounion.sdk.pay.Order;
import com.zenrotor.huounion.sdk.plugin.IHuoUnionSDKCallback;
import com.zenrotor.huounion.sdk.user.HuoUnionUserInfo;
import com.yltx.qljb.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends CordovaActivity implements View.OnClickListener
{

    public static String LOG_TAG = "swzg" ;
    /**
     * Role fields are static, so they persist across calls and activity instances; each
     * commitRoleInfo overwrites them, starting from empty strings.
     */
    private static String serverId = "";
    private static String serverName = "";
    private static String roleId = "";
    private static String roleName = "";
    private static String roleLevel = "";
    private static String roleVip = "";
    private static String roleBalence = "";
    private static String eventType = "";
    private FragmentManager fragmentManager;
    private FragmentTransaction ft;
    private SplashDialogFragment splashFragment;
    private boolean showingPopUpWindow = true;
    View contentview;
    PopupWindow popupWindow;
    private SplashDialogFragment newFragment;
    /**
     * Holds the callback of the last commitRoleInfo or pay call; pay answers through it.
     */
    public CallbackContext payCallback;
    final String WH_TAG="守卫主公";
    /**
     * Refers to this activity and is passed to the SDK init.
     */
    public MainActivity activity = this;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Portrait is requested only when a different orientation is currently requested.
        if (getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        
        // The SDK is initialized before the splash is shown; login starts from the init callback,
        // not here.
        initSdk();

        initSplashWindow(); //初始化启动界面
    }
    
    private void showPopupWindow()
    {
    	if (popupWindow != null)
    	{

			// Shown after a 500 ms delay on mHandler; the flag is set when the runnable runs, not
			// when it is scheduled.
			mHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					showingPopUpWindow = true;
					showToastTips("显示PopUpWindow");
					popupWindow.showAtLocation(contentview, Gravity.BOTTOM, 0, 0);
				}					
					
			}, 500);					
    	}
    }
    
    private void unShowPopupWindow()
    {
    	if (popupWindow != null)
		{
    		showingPopUpWindow = false;
			popupWindow.dismiss();
		}
    }
    
    private void initPopwindow()
	{
		initPopContentView();
		// The popup is full screen and focusable so it takes key and touch input, and touches
		// outside it do not dismiss it.
		popupWindow = new PopupWindow(contentview, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable (true);  
		popupWindow.setOutsideTouchable (false); 
	}
    
    private void initPopContentView()
    {
    	final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentview = inflater.inflate(R.layout.pop, null);
		contentview.setFocusableInTouchMode(true);
				
		// Measuring with UNSPECIFIED on both axes lets the inflated layout report its natural size
		// before it is placed in the popup.
		contentview.measure(MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED));
	}

    
    private void initSplashWindow()
    {
    	splashFragment = new SplashDialogFragment();        
        // The dialog fragment is shown through a fade transaction under the tag "df";
        // hideSplashWindow dismisses it.
        ft = getFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        splashFragment.show(ft, "df");
    }
    
    private void hideSplashWindow()
    {
    	if (splashFragment != null)
        {
        	 splashFragment.dismissDialog();
       }
    }
    
    
    private void exitApp()
    {
        AlertDialog isExit = new AlertDialog.Builder(this).create();
        isExit.setMessage("您要退出游戏吗？");
        // "不"按钮的监听事件
        isExit.setButton(Dialog.BUTTON_NEGATIVE, "不", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        // "是的"按钮的监听事件
        isExit.setButton(Dialog.BUTTON_POSITIVE, "是的", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            	// Only the positive button finishes the activity; the negative one just closes the
            	// dialog.
            	finish();
            }
        });
        // 显示对话框
        isExit.show();
    }

    // 当前时间（秒）
    private String getTime()
    {
        // The current time is formatted to whole seconds and parsed back, and dividing the
        // milliseconds by 1000 gives epoch seconds as text; a ParseException yields "0".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = format.format(new Date());
        long seconds;
        try
        {
            seconds = format.parse(time).getTime() / 1000;
        } catch (ParseException e)
        {
            e.printStackTrace();
            seconds = 0;
        }
        return String.valueOf(seconds);
    }
    
     
    // 登出账号
    public void Logout()
    {      	   
    	Log.d(WH_TAG , "HuoUnionHelper.getInstance().switchLogin();");
    	// The SDK logout runs on the UI thread; its outcome comes back through onLogoutFinished,
    	// which starts a new login.
    	runOnUiThread(new Runnable() {
            public void run() {
            	HuoUnionHelper.getInstance().logout();
                    }
	            });    	       
    }   
    

    @Override
    protected void onPause()
    {
        super.onPause();

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        //继续播放音频
        loadUrl("javascript:window.resumeAudio()");
        HuoUnionHelper.getInstance().showFloatButton();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        HuoUnionHelper.getInstance().onRestart();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // The floating button is shown in onResume and hidden in onStop.
        HuoUnionHelper.getInstance().hideFloatButton();
    }

    public void initSdk() {
        // All SDK results come back through this callback object; login is started again after
        // init, after a failed login and after a logout result of 0, 1 or -1.
        HuoUnionHelper.getInstance().init(activity, new IHuoUnionSDKCallback() {
            @Override
            public void onInitResult(int result, String msg) {
                //初始化回调后发起登录
                sdkLogin(false);
            }

            @Override
            public void onLoginSuccess(UserToken userToken) {
                String cp_mem_id = userToken.cp_mem_id;
                String cp_user_token = userToken.cp_user_token;

                // The game URL is launchUrl plus fixed channel and appId parameters and the SDK
                // member id and token.
                final String url = launchUrl+"?channel=qilinjubao&td_channelid=qilinjubao_yltx" +
                        "&cp_mem_id="+cp_mem_id+
                        "&cp_user_token="+cp_user_token+
                        "&appId=16";

                Log.d(LOG_TAG,launchUrl);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        loadUrl(url);
                    }
                });

                // The web view load is posted first, and the splash is hidden 2000 ms later on
                // mHandler.
                mHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        //关闭启动界面
                        hideSplashWindow();

                    }
                }, 2000);
            }

            @Override
            public void onLoginFail(int resultCode, String msg) {
                sdkLogin(false);
            }

            @Override
            public void onLogoutFinished(int resultCode) {

                // resultCode 1 switches account through switchLogin; 0 and -1 start a plain login;
                // other codes do nothing.
                if (resultCode==0){
                    sdkLogin(false);
                }
                if (resultCode==1) {
                    //切换账号
                    sdkLogin(true);
                }
                if(resultCode==-1){
                    sdkLogin(false);
                }
            }

            @Override
            public void onExitGameResult(int resultCode) {

                // -1 shows the SDK's default exit UI and 1 kills the game; any other code leaves
                // the game running.
                switch (resultCode) {
                    case -1:
                        //显示sdk默认的退出游戏界面
                        HuoUnionHelper.getInstance().showDefaultExitUI();
                        break;
                    case 1:
                        HuoUnionHelper.getInstance().killGame(MainActivity.this);
                        break;
                    default:
                }
            }

            @Override
            public void submitRoleEventResult(int resultCode, String msg) {
            }

            @Override
            public void onPaySuccess() {

            }

            @Override
            public void onPayFail(int resultCode, String msg) {

            }
        },true);

    }

    /**
     * Created when the activity is constructed, so its runnables run on the thread that built the
     * activity.
     */
    private final Handler mHandler = new Handler() {};

    /**
     * true calls switchLogin to change account, false calls login.
     */
    public void sdkLogin(boolean isReLogin){
        Log.i(TAG, "sdklogin");
        if (isReLogin){
            HuoUnionHelper.getInstance().switchLogin();
        }else{
            HuoUnionHelper.getInstance().login();
        }
    }

    public void showToastTips(String strTips){
        Toast.makeText(this,strTips , Toast.LENGTH_LONG).show();
    }    

    //提交角色相关
    public void commitRoleInfo(JSONObject params,CallbackContext callbackContext)
    {
        // The callback is stored, but no reply is sent from this method.
        payCallback = callbackContext;

        try
        {
        
            // Keys are read in order, and a missing one throws a JSONException that is caught and
            // printed; the fields after it keep their values from the previous call.
            roleName = params.get("roleName").toString();
            roleId = params.get("roleId").toString();
            roleLevel =  params.get("roleLevel").toString();
            // An empty level becomes "0", so the parse below succeeds.
            if (TextUtils.isEmpty(roleLevel) || "".equals(roleLevel))
            {
                roleLevel = "0";
            }

            serverId =  params.get("serverId").toString();
            serverName = params.get("serverName").toString();
            roleVip = params.get("roleVip").toString();
            roleBalence  = params.get("roleVip").toString();
            eventType = params.get("eventType").toString();                  
            
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        // These parses throw NumberFormatException for non-integer text such as "" or "5a"; it is
        // not caught here and leaves the method before submitRoleEvent.
        Integer.parseInt(roleLevel);
        final int iRoleVip = Integer.parseInt(roleVip);
        Integer.parseInt(roleBalence);
                
        // The page's event codes are remapped for the SDK: "0" (login) becomes "2", "1" (create
        // role) stays "1", "2" (level up) becomes "3", and anything else becomes "0".
        String event = "0";
        if (eventType.equals("0"))//登录
        {
            event ="2";
        }else if (eventType.equals("1"))//创建角色
        {
            event ="1";
        }else if (eventType.equals("2"))//升级
        {
            event ="3";
        }
       
        HuoUnionUserInfo huoUnionUserInfo = new HuoUnionUserInfo();
        huoUnionUserInfo.setEvent(event);//事件
        huoUnionUserInfo.setServerId(serverId);//游戏区服id
        huoUnionUserInfo.setServerName(serverName);//游戏区服名
        huoUnionUserInfo.setRoleId(roleId);//角色id
        huoUnionUserInfo.setRoleName(roleName);//角色名
        huoUnionUserInfo.setRoleLevel(Integer.parseInt(roleLevel));//角色等级
        huoUnionUserInfo.setRoleVip(iRoleVip);//vip等级
        HuoUnionHelper.getInstance().submitRoleEvent(huoUnionUserInfo);

    }
    
    //进入游戏
    public void enterGame(JSONObject params,CallbackContext callbackContext)
    {

        Log.d(WH_TAG , "提交进入游戏");
    }
    
    
    /**
     * 支付
     */
    public void pay(JSONObject params,CallbackContext callbackContext) {
        Log.d(TAG,params.toString());


        // The new callback replaces any earlier one, including one stored by commitRoleInfo.
        payCallback = callbackContext;

        String szProductId = "";
        String szProductName= "";
        String szOrderId= "";
        String szNprice= "";
        
        try
        {
        	
            // Reading stops at the first missing key, so the later values stay empty; a missing
            // productDesc, for example, leaves orderId as "".
            szProductId = params.get("productId").toString();
            szNprice = params.get("nPrice").toString();
            szProductName = params.get("productName").toString();
            params.get("productDesc").toString();
            szOrderId = params.get("orderId").toString();

            params.get("serverId").toString();
            params.get("serverName").toString();
            params.get("roleId").toString();
            params.get("roleName").toString();
            params.get("roleLevel").toString();                  
            
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        Log.d(LOG_TAG, "productId = " + szProductId);
        Log.d(LOG_TAG, "orderId = " + szOrderId);

        // nPrice is in fen; dividing by 100f keeps fractional yuan, e.g. 650 -> 6.5. Non-integer or
        // empty text throws.
        Float fNprice = Integer.parseInt(szNprice)/100f;

        //设置支付SDK参数
        final Order order = new Order();

        // One item is ordered in CNY at the yuan price; the description repeats the product name,
        // and ext repeats the game's order id.
        order.setIsStandard(2);
        //货币类型
        order.setCurrency("CNY");
        //订单号
        order.setCpOrderId(szOrderId);
        //商品价格
        order.setProductPrice(fNprice);

        //物品ID
        order.setProductId(szProductId);
        //商品个数
        order.setProductCnt(1);
        //商品名
        order.setProductName(szProductName);
        //商品描述
        order.setProductDesc(szProductName);

        //透传参数
        order.setExt(szOrderId);

        Log.d(LOG_TAG, order.toString());

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The SDK pay call is posted to the UI thread, so this method can return before
                // the payment UI appears.
                HuoUnionHelper.getInstance().pay(order);
            }
        });

        // The page gets succCode "0" as soon as the order is posted, regardless of the SDK's later
        // onPaySuccess or onPayFail callbacks.
        if (payCallback != null) {
            Log.d(TAG, "payCallback");

            JSONObject ret = new JSONObject();

            try {
                ret.put("succCode", "0");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            payCallback.success(ret);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the Cordova base class first and then to the SDK.
        HuoUnionHelper.getInstance().onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results also go to both the base class and the SDK.
        HuoUnionHelper.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to the SDK's exitGame, whose outcome arrives in onExitGameResult; other
        // keys are not handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            HuoUnionHelper.getInstance().exitGame();
        }

        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // New intents delivered to the running activity are passed on to the SDK as well.
        HuoUnionHelper.getInstance().onNewIntent(intent);
    }

	@Override
	public void onClick(View v) {
		
	}
}
