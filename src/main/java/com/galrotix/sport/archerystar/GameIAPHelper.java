/*
 * Runs Google Play in-app billing through IabHelper and reports product lists and purchase results
 * to the Unity object GameStaticController. The constructor fills the product id lists and starts
 * asynchronous setup. On success, setup sets mIsInit and queries the inventory. That query fills
 * mSkuDetailsMap, clears mIsRequest and consumes any consumable purchases the user already owns.
 * onIAPEvent serves requests only when mIsInit is set and mIsRequest is clear: code 1 sends the
 * cached product details, and code 2 starts a purchase. A purchase completes through
 * onActivityResult, which the host Activity has to forward. After a successful purchase,
 * consumable ids are consumed so they can be bought again.
 */
package com.galrotix.sport.archerystar;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.galrotix.sport.archerystar.util.IabBroadcastReceiver;
import com.galrotix.sport.archerystar.util.IabHelper;
import com.galrotix.sport.archerystar.util.IabResult;
import com.galrotix.sport.archerystar.util.Inventory;
import com.galrotix.sport.archerystar.util.Purchase;
import com.galrotix.sport.archerystar.util.SkuDetails;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

class GameIAPHelper {
	private boolean mBuying;
	private String mBuyingProduct;
	private int mBuyIndex;
	protected Activity mainAct;
	/**
	 * Set to true in the constructor and cleared only when an inventory query returns a non-null
	 * Inventory; while it is true, onIAPEvent refuses both codes.
	 */
	private  boolean mIsRequest;//是否在请求
	private  boolean mIsInit;//是否初始化成功
	IabBroadcastReceiver mBroadcastReceiver;
	IabHelper mHelper;
	/**
	 * Ids iap_1 to iap_6, consumed after purchase and whenever an inventory query finds them
	 * owned.
	 */
	List<String> consumeProductList = new ArrayList<String>(); 
	/**
	 * All ids whose details are queried: iap_1 to iap_19 plus iap_22, 20 in all.
	 */
	List<String> productNameList = new ArrayList<String>(); 
	/**
	 * Keyed by product id and rebuilt from scratch on each successful inventory query.
	 */
	private Map<String, SkuDetails> mSkuDetailsMap = new HashMap<String, SkuDetails>();//保存商品的数据
	/**
	 * Passed to launchPurchaseFlow; handleActivityResult uses this code to recognise the result of
	 * the purchase screen.
	 */
	static final int RC_REQUEST = 10001; // 页面返回
	
	public GameIAPHelper( Activity act) {
		this.mainAct = act;
		mIsRequest=true;
		mIsInit=false;
		 Log.d("GameIAPHelper", "GameIAPHelper init " );
		 String base64EncodedPublicKey = this.mainAct.getString(R.string.base64EncodedPublicKey);
	    
	    // Create the helper, passing it our context and the public key to verify signatures with
	    mHelper = new IabHelper(this.mainAct, base64EncodedPublicKey);
	    
	    // enable debug logging (for a production application, you should set this to false).
	    mHelper.enableDebugLogging(false);
	    // This has to run before startSetup, because the setup callback queries inventory for
	    // productNameList.
	    InitProductName();
	 // Start setup. This is asynchronous and the specified listener
	    // will be called once setup completes.
	    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	        public void onIabSetupFinished(IabResult result) {
	            Log.d("GameIAPHelper", "Setup finished.");
	            if (!result.isSuccess()) {
	                // Oh noes, there was a problem.
	                Log.e("GameIAPHelper","Problem setting up In-app Billing: " + result);
	                return;
	            }
	            
	            // Have we been disposed of in the meantime? If so, quit.
	            if (mHelper == null) return;
	            
	            mIsInit=true;//初始化成功
	            Log.d("GameIAPHelper","Setup successful. Querying inventory.");
	            QueryInventoryAsync();
	        }
	    });
	}
	
	/**
	 * Requests item details (true) for productNameList, with no subscription ids (null). If
	 * another IabHelper operation is running, the exception is only logged, and mIsRequest keeps
	 * its current value.
	 */
	void QueryInventoryAsync()
	{
		 try {
			mHelper.queryInventoryAsync(true, productNameList, null,new IabHelper.QueryInventoryFinishedListener() {
				
				@Override
				public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
					if(inventory==null)
					{
						 Log.e("GameIAPHelper","inventory is null!" + "result="+result.toString());
					}
					else
					{
						  mIsRequest=false;
						  LoadSkuDetailsMap(inventory);
						  CheckProductConsumeWhenRequest(inventory);
					}
				}
			});
		} catch (IabHelper.IabAsyncInProgressException e) {
			 Log.e("GameIAPHelper","launchPurchaseFlow error:" + e.toString());
		}
	}
	
	 void InitProductName()
	{
		   productNameList.add("iap_1");
		    productNameList.add("iap_2");
		    productNameList.add("iap_3");
		    productNameList.add("iap_4");
		    productNameList.add("iap_5");
		    productNameList.add("iap_6");
		    productNameList.add("iap_7");
		    productNameList.add("iap_8");
		    productNameList.add("iap_9");
		    productNameList.add("iap_10");
		    productNameList.add("iap_11");
		    productNameList.add("iap_12");
		    productNameList.add("iap_13");
		    productNameList.add("iap_14");
		    productNameList.add("iap_15");
		    productNameList.add("iap_16");
		    productNameList.add("iap_17");
		    productNameList.add("iap_18");
		    productNameList.add("iap_19");
	    
	    
	    productNameList.add("iap_22");
	    consumeProductList.add("iap_1");
	    consumeProductList.add("iap_2");
	    consumeProductList.add("iap_3");
	    consumeProductList.add("iap_4");
	    consumeProductList.add("iap_5");
	    consumeProductList.add("iap_6");
	}
	
	  /**
	   * Ids that the inventory has no details for are left out, so the map can be smaller than the
	   * list. For example, if the store knows only iap_1 and iap_2, the map holds 2 entries.
	   */
	  void LoadSkuDetailsMap(Inventory inventory)
	{
		  mSkuDetailsMap.clear();
		  for(int i=0;i<productNameList.size();i++)
		  {
			 SkuDetails sk= inventory.getSkuDetails(productNameList.get(i));
			 if(sk!=null)
			 {
				 mSkuDetailsMap.put(productNameList.get(i), sk);
			 }
		  }
	}
	
	
	/**
	 * buyIndex is only logged; code 1 reports products and code 2 buys productID.
	 */
	public void onIAPEvent(int eid, String productID, int buyIndex) {
		Log.e("GameIAPHelper","onIAPEvent eid:"+eid+" ,product:"+productID+" ,index:"+buyIndex);
		switch(eid)
		{
			case 1:
			{
				if(mIsInit&&!mIsRequest)
				{
					// An empty map is reported to Unity as "{}" and a new query is started. Its
					// results are not pushed to the game, so the game has to send code 1 again.
					if(mSkuDetailsMap==null||mSkuDetailsMap.size()==0)
					{
						Log.e("GameIAPHelper","mSkuDetailsMap is null!");
						onIAPProdectsCall(null);//请求失败
						QueryInventoryAsync();
					}
					else
					{
						onIAPProdectsCall(mSkuDetailsMap);//请求成功
					}
				}
				else
				{
					Log.e("GameIAPHelper","IAP request failed:IAP is not init!");
					onIAPProdectsCall(null);
				}
			}
			break;
			case 2:
			{
				// There is no else branch: a purchase request made before billing is ready sends
				// nothing back to Unity.
				if(mIsInit&&!mIsRequest)
				{
				    try {
						mHelper.launchPurchaseFlow(mainAct, productID, RC_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
							
							@Override
							public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
								// The game receives "0" for failure and "1" for success; the first
								// argument of onIAPResoultCall is not sent.
								if (result.isFailure()) {
					                Log.e("GameIAPHelper","Error purchasing: " + result);
					                onIAPResoultCall(2,0);//购买失败
					                return;
					            }
					            else {
					                // purchase successful
					                Log.d("GameIAPHelper","Purchasing Success!");
					                onIAPResoultCall(2,1);//购买成功
					                // Success is reported before consumption starts, so the game
					                // does not wait for the consume result.
					                CheckProductNeedConsume(purchase);//验证是否需要消耗
					            }
							}
						},"");
					} catch (IabHelper.IabAsyncInProgressException e) {
						 Log.e("GameIAPHelper","launchPurchaseFlow error:" + e.toString());
					}
				}
			}
			break;
		}
	}
	
	/**
	 * The host Activity must pass its results here for a purchase to complete. After onDestroy,
	 * mHelper is null and results are ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    Log.d("billing", "onActivityResult("+requestCode+","+resultCode+","+data);
	    if (mHelper == null) return;
	    // Pass on the activity result to the helper for handling
	    if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
	        Log.d("GameIAPHelper","onActivityResult handled by IABUtil.");
	    }
	}

	  /**
	   * Only the first matching consumable id triggers consumption; the loop stops there.
	   */
	  void CheckProductNeedConsume(Purchase pur)
	{
		// consume the purchase if its product is in the consumable list
		int max_CONSUME =consumeProductList.size();
		for(int i=0;i<max_CONSUME;i++)
		{
			if(pur.getSku().equals(consumeProductList.get(i)))
			{
				ConsumeAsyncAProduct(pur);
				break;
			}
		}
	}
	
	  /**
	   * Consumes consumables that are still owned from earlier purchases, for example an iap_3
	   * bought but never consumed. The game receives no reward message for these.
	   */
	  void CheckProductConsumeWhenRequest(Inventory inventory)
	{
		if(inventory==null)
			return;
		// consume any owned consumable products found in the inventory
		int max_CONSUME =consumeProductList.size();
		for(int i=0;i<max_CONSUME;i++)
		{
			Purchase pur=inventory.getPurchase(consumeProductList.get(i));
			if(pur!=null)
			{
				ConsumeAsyncAProduct(pur);
			}
			
		}
	}
	
	/**
	 * The consume result is only logged. If another IabHelper operation is in progress, the
	 * exception is logged and this purchase stays owned.
	 */
	void ConsumeAsyncAProduct(Purchase pur)
	{
		Log.d("GameIAPHelper", "We have " + pur.getSku() + ". Consuming it.");
		 try {
				mHelper.consumeAsync(pur, new IabHelper.OnConsumeFinishedListener() {
					public void onConsumeFinished(Purchase purchase, IabResult result) {
						Log.d("GameIAPHelper", "Consumption finished. Purchase: " + purchase + ", result: " + result);
					}
				});
			} catch (IabHelper.IabAsyncInProgressException e) {
				 Log.e("GameIAPHelper","consumeAsync error:" + e.toString());
			}
	}
	
	
	
	/**
	 * Setting mHelper to null makes the setup callback and onActivityResult return early.
	 */
	public void onDestroy() {
	    Log.d("GameIAPHelper", "Destroying helper.");
	    if (mHelper != null) {
	        mHelper.disposeWhenFinished();
	        mHelper = null;
	    }
	}
	
	public static void onIAPResoultCall(int eid,int parm1)
	{
		UnityPlayer.UnitySendMessage("GameStaticController","OnMessageBilling",parm1+"");
	}
	
	/**
	 * Builds JSON such as {"iap_1":{"productID":"iap_1","price":...,"title":...}} from each
	 * SkuDetails. A null map yields "{}". Any exception is swallowed, and then no message is sent.
	 */
	public static void onIAPProdectsCall(Map<String, SkuDetails> mSkuDetailsMap)
	{
		try{
			 JSONObject root=new JSONObject();
			if(mSkuDetailsMap!=null)
			{
				 Iterator<String> keys = mSkuDetailsMap.keySet().iterator();
				 
				 while(keys.hasNext()) {
					 String key = keys.next();//product id
					 JSONObject keyObject=new JSONObject();
					 keyObject.put("productID", key);
					 keyObject.put("price", mSkuDetailsMap.get(key).getPrice());//价格
					 keyObject.put("title", mSkuDetailsMap.get(key).getTitle());//名称
					 root.put(key, keyObject);
				 }   
			 }
			 
			 Log.e("GameIAPHelper", "products = :"+root.toString());
			 UnityPlayer.UnitySendMessage("GameStaticController","OnMessageProducts", root.toString());
		 }catch(Exception e){
		     
	      }
 }
	
}
