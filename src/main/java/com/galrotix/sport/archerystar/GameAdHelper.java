/*
 * Connects the game's numbered ad requests to the SDKAgent ad SDK and passes Activity lifecycle
 * events on to it. The constructor registers an ad listener and then calls SDKAgent.onCreate, so
 * it has to run before any show or hide call. The listener's reward callback sends a video reward
 * message back to the Unity object GameStaticController. Integer codes from the game select the
 * action: banner placement, rewarded video display or an availability check, interstitials by
 * placement name, the exit dialog, store and social links, and native ad placement.
 */
package com.galrotix.sport.archerystar;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;

import com.galrotix.sdk.AdListener;
import com.galrotix.sdk.ExitListener;
import com.galrotix.sdk.SDKAgent;
import com.galrotix.sdk.ads.model.AdBase;
import com.unity3d.player.UnityPlayer;

public class GameAdHelper {
	public int pauseCount=0;
	public int levelPassCount=0;
	public int levelFailCount=0;
	/**
	 * Activity given to the constructor; every SDK call and every link Intent in this class runs
	 * against it.
	 */
	public Activity mainAct;
	public GameAdHelper(Activity act) {
		this.mainAct = act;
		
		// The listener is set before SDKAgent.onCreate below, so it is already in place for
		// callbacks made during SDK startup.
		SDKAgent.setAdListener(new AdListener(){
	           @Override
	            public void onAdLoadSucceeded(AdBase ad) { Log.d("PlayVideoAD:", "onAdLoadSucceeded");
	            }

	            @Override
	            public void onAdNoFound(AdBase ad) {  Log.d("PlayVideoAD:", "onAdNoFound");
	            }

	            @Override
	            public void onAdError(AdBase ad, String msg, Exception e) { Log.d("PlayVideoAD:", "onAdError");
	            }

	            @Override
	            public void onAdClosed(AdBase ad) {
	                super.onAdClosed(ad);
	            }

	            @Override
	            public void onRewarded(AdBase ad) {
	                // Only video rewards reach the game, as the string "1" sent to
	                // OnMessageVideoReward; rewards of any other type produce no message.
	                if (ad.type.equals(SDKAgent.TYPE_VIDEO)) {
		            	  UnityPlayer.UnitySendMessage("GameStaticController","OnMessageVideoReward","1");
	                } else if (ad.type.equals("gift")) {
	                }
	            }
	            
	        });
		   SDKAgent.setUmengAnalyticsType(1);
		   SDKAgent.onCreate(act); 
	}
	
	
	/**
	 * Key 1 shows a banner at the bottom and key 2 shows one at the top. Key 3 hides the banner,
	 * and any other key is only logged.
	 */
	public void onAdControlEvent(int key) {
		Log.d("onAdControlEven","key="+key);
		switch(key)
		{
			case 1:
			{
				Log.d("onAdControlEven","showbanner bottom");
				SDKAgent.showBanner(mainAct,Gravity.BOTTOM);
			}
			break;
			case 2:
			{
				Log.d("onAdControlEven","showbanner top");
				SDKAgent.showBanner(mainAct,Gravity.TOP);
			}
			break;
			case 3:
			{
				SDKAgent.hideBanner(mainAct);
			}
			break;
		}
	}


	/**
	 * Codes 1 and 2 behave the same: each shows the "main" video only when one is loaded. Code 3
	 * shows nothing and reports availability through GamePlayHelper.onGameCall(-1, 1, 0) when a
	 * video is ready, or (-1, 0, 0) when none is.
	 */
	public void onVideoAdsEvent(int eid) {
		Log.e("GamePlayHelper","onVideoAdsEvent eid:"+eid);
		switch(eid)
		{
			case 1:
			{
				if(SDKAgent.hasVideo("main"))
					SDKAgent.showVideo("main");
			}
			break;
			case 2:
			{
				if(SDKAgent.hasVideo("main"))
					SDKAgent.showVideo("main");
			}
			break;
			case 3:
			{
				if(SDKAgent.hasVideo("main")){
					Log.e("GamePlayHelper", "canShowVideo 1");
	        		GamePlayHelper.onGameCall(-1, 1, 0);
				}
				else
				{
					Log.e("GamePlayHelper", "canShowVideo 0");
	        		GamePlayHelper.onGameCall(-1, 0, 0);
				}
			}
			break;
		}
	}
	
	/**
	 * Codes 0, 2, 3 and 4 map to the interstitial placements "home", "pause", "success" and
	 * "failed". Code 1 and any code without a case only produce the two log lines.
	 */
	public void onAdEvent(int eid) {
		Log.e("GameAdHelper", " onAdEvent:" + eid);
		switch (eid) {
			case 0:
				SDKAgent.showInterstitial("home");
				break;
			case 2:
				SDKAgent.showInterstitial("pause");
				break;
			case 3:
				SDKAgent.showInterstitial("success");
				break;
			case 4:
				SDKAgent.showInterstitial("failed");
				break;
			case 5:
				// Exit dialog: confirming calls SDKAgent.exit, and declining does nothing, so the
				// game keeps running.
				SDKAgent.showExit(mainAct, new ExitListener() {
					@Override
					public void onExit() {
						SDKAgent.exit(mainAct);
					}

					@Override
					public void onNo() {
						
					}
				});
				break;
			case 11:{
				String name =this.mainAct.getPackageName();
				Log.e("GameAdHelper", "onAdEvent_packname: " + name);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse("market://details?id=" + name);  
                intent.setData(uri);
				try {
					this.mainAct.startActivity(intent);
				} catch (ActivityNotFoundException anfe) {
					// When no app handles the market scheme, the same Intent is retried with an
					// http URL for the same package.
					Uri uri1 = Uri.parse("http://market.android.com/details?id=" + name);  
	                intent.setData(uri1);
					this.mainAct.startActivity(intent);
				}
			}
				break;
			case 12:
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Social links come from string resources. If no app can open them, the
				// ActivityNotFoundException is dropped and nothing happens.
				Uri u = Uri.parse(this.mainAct.getString(R.string.facebook));  
				intent.setData(u);
				try {
					this.mainAct.startActivity(intent);
				} catch (ActivityNotFoundException anfe) {
				}
			}
				break;
			case 13:
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri u = Uri.parse(this.mainAct.getString(R.string.twitter));  
				intent.setData(u);
				try {
					this.mainAct.startActivity(intent);
				} catch (ActivityNotFoundException anfe) {
				}
			}
				break;
			case 14:
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri u = Uri.parse(this.mainAct.getString(R.string.googlePlus));  
				intent.setData(u);
				try {
					this.mainAct.startActivity(intent);
				} catch (ActivityNotFoundException anfe) {
				}
			}
				break;
		}
		Log.e("GameAdHelper", eid + " over");
	}

	
	/**
	 * This method receives x, y, w, h, but SDKAgent.showNative takes them in the order w, h, x, y.
	 * Code 6 shows the "main" native ad in that rectangle and code 7 hides it.
	 */
	public void onAdEvent(int eid, int x, int y,int w,int h) {
		Log.e("GameAdHelper", " onAdEvent:" + eid);
		switch (eid) {
		 case 6:
			 {
				 Log.d("GameAdHelper", "call showNative,w="+w+",h="+h+",x"+x+",y"+y);
				 SDKAgent.showNative(mainAct,w, h, x, y, "main");
			 }
			 break;
		 case 7:
			 {
				 Log.d("GameAdHelper", "call hideNative=");
				 SDKAgent.hideNative(mainAct);
			 }
			 break;
		}
		Log.e("GameAdHelper", eid + " over");
	}
	
	/**
	 * Only resume, pause and destroy are forwarded to the SDK; onStart and onStop do nothing.
	 */
	public void onResume() {
		SDKAgent.onResume(mainAct);
	}

	public void onStart() {
	}
	public void onStop() {
	}
	public void onPause() {
	    SDKAgent. onPause(mainAct);
	}
	public void onDestroy() {
		SDKAgent.onDestroy(mainAct);
		
	}
	
	/**
	 * Returns true in every case.
	 */
	public boolean onBackPressed() {
		return true;
	}
}
