/*
 * Hosts a web page in a BaseWebView and turns the page's payment callbacks into Alipay, WeChat Pay
 * and UnionPay SDK calls. initData builds the final URL by appending either the caller's
 * serialized parameter map (plus out_trade_no) or the common app parameters, and falls back to a
 * bundled error page when no URL is given. initView then hands an apk path to the system viewer or
 * loads the page. initExecute creates four Handlers that the web callbacks post payment data to,
 * and the resulting payment outcomes end in payDone. releaseView destroys the web view and empties
 * and drops every handler.
 */
package com.valtavo.msdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import com.alipay.sdk.app.PayTask;
import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.http.SORequestParams;
import com.startobj.util.log.SOLogUtil;
import com.startobj.util.toast.SOToastUtil;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.valtavo.msdk.XiPuSDK;
import com.valtavo.msdk.callback.XiPuWebCallback;
import com.valtavo.msdk.custom.dialog.XiPuDialog;
import com.valtavo.msdk.custom.view.BaseWebView;
import com.valtavo.msdk.listener.KeyBoardListener;
import com.valtavo.msdk.model.PayResultModel;
import com.valtavo.msdk.util.DialogUtil;
import com.valtavo.msdk.util.NetworkUtil;
import com.valtavo.msdk.util.ParamUtil;

import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class BrowserActivity extends XiPuBaseActivity {
	private static final String TAG = BrowserActivity.class.getName();
	private String mUrl;
	private BaseWebView mXpWv_browser;
	private KeyBoardListener mKeyBoardListener;
	/**
	 * mZfbHandler takes the decoded Alipay order and starts a worker thread, mAliHandler receives
	 * that thread's result, and mWxHandler and mYlHandler start WeChat and UnionPay payments.
	 */
	private Handler mZfbHandler, mAliHandler, mWxHandler, mYlHandler;

	/**
	 * Parameters passed by the caller; when present they replace the common parameters in the URL
	 * and may supply the amount.
	 */
	private HashMap<String, String> mParamsMap;
	/**
	 * When non-empty, payDone and onBackPressed ask NetworkUtil to query this order before
	 * leaving.
	 */
	private String mOutTradeNO;
	/**
	 * When false, the back key still queries the order but does not close the activity.
	 */
	private boolean mIsCloseView = true;

	/**
	 * Stays 1 unless the parameter map has a non-empty "amount", which is parsed as an int; a
	 * non-numeric amount throws NumberFormatException out of initData.
	 */
	private int mAmount = 1;

	/**
	 * Pending file-chooser callback; onActivityResult hands it the chosen Uri (request code 0) or
	 * null on cancel, then clears it.
	 */
	private ValueCallback<Uri> uploadFile;
	private ValueCallback<Uri[]> uploadFileList;

	/**
	 * Creates every payment handler; a payment callback fired before this finds a null handler,
	 * and the resulting NullPointerException is caught and shown as a toast.
	 */
	@Override
	public void initExecute() {
        alipay();
        wxpay();
        unpay();
	}
	@Override
	public void initData(Bundle savedInstanceState) {
		Intent mIntent = getIntent();
		Bundle bundle = mIntent.getExtras();

		mUrl = bundle.getString("url");
		mOutTradeNO = bundle.getString("out_trade_no");

		mIsCloseView = bundle.getBoolean("is_close_view", true);
		
		mParamsMap = (HashMap<String, String>) mIntent.getSerializableExtra("paramsMap");
		if (mParamsMap != null) {
			// Overwrites any out_trade_no already in the map so the order number always travels as
			// a query parameter.
			mParamsMap.put("out_trade_no", mOutTradeNO);

			SORequestParams mSoParams = new SORequestParams(mUrl, mParamsMap);
			mUrl += (mUrl.contains("?") ? "&" : "?") + mSoParams.getParamsStr();

			String amountStr = mParamsMap.get("amount");
			if (!TextUtils.isEmpty(amountStr)) {
				mAmount = Integer.parseInt(amountStr);
			}
		}else {
			// Without a caller map, the URL carries the common parameters plus app id and access
			// token instead.
			HashMap<String, String> commonParams = ParamUtil.getCommonParams(getApplicationContext());
			commonParams.put("app_id", ParamUtil.getAppID());
			commonParams.put("accesstoken", ParamUtil.getAccessToken());
			
			if (!TextUtils.isEmpty(mUrl)) {
				SORequestParams mSoParams = new SORequestParams(mUrl, commonParams);
				mUrl += (mUrl.contains("?") ? "&" : "?") + mSoParams.getParamsStr();
			}else {
				// No URL given: the bundled error page is loaded with no parameters appended.
				mUrl = "file:///android_asset/xp_error.html";
			}
		}
	}

	@Override
	public void initView() {
		
		setContentView(SOCommonUtil.getRes4Lay(getApplicationContext(), "xp_activity_browser"));

		mXpWv_browser = (BaseWebView) findViewById(SOCommonUtil.getRes4Id(getApplicationContext(), "xp_wv_browser"));

		mXpWv_browser.addWebEventListener(new XiPuWebCallback() {
			
			@Override
			public void onWxPay(String data) {
				// 微信支付
				try {
					// The app id is registered first so getWXAppSupportAPI can report the
					// installed WeChat's API level, which must reach the pay minimum.
					IWXAPI iwxapi = WXAPIFactory.createWXAPI(getApplicationContext(), ParamUtil.getWxAppID(), true);
					iwxapi.registerApp(ParamUtil.getWxAppID());
					int wxSdkVersion = iwxapi.getWXAppSupportAPI();

					// 微信支付所需的最低 SDK 版本
					if (wxSdkVersion >= Build.PAY_SUPPORTED_SDK_INT) {
						// 提交异步msg
						Message msg = mWxHandler.obtainMessage();
						// Page data arrives Base64-encoded and is decoded to a String with the
						// platform default charset before being posted.
						msg.obj = new String(Base64.decode(data, Base64.DEFAULT));
						mWxHandler.sendMessage(msg);
					}else {
						SOToastUtil.showShort(SOCommonUtil.S(getApplicationContext(), "xp_ask_wechat_install"));
					}
				} catch (NullPointerException e) {
					SOToastUtil.showLong("无支付信息");
				} catch (Exception e) {
					SOLogUtil.e(TAG, "onWxPay() Exception: " + e.getMessage());
				}
			}
			
			@Override
			public void onAliPay(String data) {
				// 支付宝支付
				try {
					Message msg = mZfbHandler.obtainMessage();
					msg.obj = new String(Base64.decode(data, Base64.DEFAULT));
					mZfbHandler.sendMessage(msg);
				} catch (NullPointerException e) {
					SOToastUtil.showLong("无支付信息");
				} catch (Exception e) {
					SOLogUtil.e(TAG, "onAliPay() Exception: " + e.getMessage());
				}
			}
			
			@Override
			public void onUnPayNoPlugin(String params) {
				// 银联支付
				try {
					// Only retCode 1 makes checkInstallPlugin act, so this path posts the raw,
					// undecoded params straight to the UnionPay handler.
					checkInstallPlugin(2);
					
					// 提交异步msg
					Message msg = mYlHandler.obtainMessage();
					msg.obj = params;
					mYlHandler.sendMessage(msg);
				} catch (NullPointerException e) {
					SOToastUtil.showLong("无支付信息");
				} catch (Exception e) {
					SOLogUtil.e(TAG, "onUnPayNoPlugin() Exception: " + e.getMessage());
				}
			}
			
			@Override
			public void onUnPayHasPlugin(String params) {
				// 银联支付
				try {
					// The wallet check may show an install dialog, but the payment message is
					// posted regardless of the user's answer.
					checkInstallPlugin(1);
					
					// 提交异步msg
					Message msg = mYlHandler.obtainMessage();
					msg.obj = params;
					mYlHandler.sendMessage(msg);
				} catch (NullPointerException e) {
					SOToastUtil.showLong("无支付信息");
				} catch (Exception e) {
					SOLogUtil.e(TAG, "onUnPayHasPlugin() Exception: " + e.getMessage());
				}
			}
			
			@Override
			public void onPayDone() {
				// 支付完成主动点击 返回
				payDone();
			}
			
			@Override
			public void onViewRelease() {
				finish();
			}
		});

		Uri uri = Uri.parse(mUrl);
		// Any path ending in "apk" is treated as a download and opened outside the app instead of
		// in the web view.
		if (uri.getPath().endsWith("apk")) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(uri);
			startActivity(intent);
			// Finishes right after handing off, so this activity never shows the apk link.
			finish();
		}else {
			mXpWv_browser.initDefaultUrl(mUrl);
			mXpWv_browser.loadUrl(mUrl);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the shared progress dialog so it does not stay on screen once the activity is no
		// longer in front.
		DialogUtil.getInstance().dismissProgressDialog();
	}
	
	@Override
	public void initListener() {
		// --- init kboard listener ---
		mKeyBoardListener = KeyBoardListener.getInstance(this, mXpWv_browser, new KeyBoardListener.OnChangeHeightListener() {
			
			@Override
			public void onShow(int height) {
				
			}
			
			@Override
			public void onHidden() {
				
			}
		});
		mKeyBoardListener.init();
	}
	
	@Override
	public void onClick(View v) {
		
	}

	
	/**
	 * 支付宝SDK
	 */
	@SuppressLint("HandlerLeak")
	private void alipay() {
		
		mAliHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// what == 1 marks the result posted by the Alipay worker thread.
				if (msg.what == 1) {
					PayResultModel payResult = new PayResultModel((String) msg.obj);
					String resultStatus = payResult.getResultStatus();
					SOLogUtil.d(TAG, "alipay() resultStatus = " + resultStatus);
					// Status is only logged: 9000, 8000, 6001 and any other value all end in
					// payDone.
					if (TextUtils.equals(resultStatus, "9000")) {
						payDone();
					} else if (TextUtils.equals(resultStatus, "8000")) {
						payDone();
					}else if (TextUtils.equals(resultStatus, "6001")) {
						payDone();
					}else {
						payDone();
					}
				}
			}
		};

		// PayTask.pay blocks until the payment ends, so it runs on a new thread, and its result
		// returns to the main thread through mAliHandler.
		mZfbHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				
				final String payInfo = (String) msg.obj;
				Runnable payRunnable = new Runnable() {
					
					@Override
					public void run() {
						PayTask alipay = new PayTask(BrowserActivity.this);
						String result = alipay.pay(payInfo, true);
						
						Message msg = new Message();
						msg.what = 1;
						msg.obj = result;
						mAliHandler.sendMessage(msg);
					}
				};
				
				Thread payThread = new Thread(payRunnable);
				payThread.start();
			}
		};
	}
	
	/**
	 * 页面关闭时的操作
	 */
	private void payDone() {
		// Queries the order only when an order number exists, then always closes the activity.
		if (!TextUtils.isEmpty(mOutTradeNO)) {
			NetworkUtil.getInstance().queryPayOrder(mOutTradeNO);
		}
		finish();
	}
	/**
	 * 微信SDK
	 */
	@SuppressLint("HandlerLeak")
	private void wxpay() {
		
		// Server errors come back as JSON with a "retcode" key and are shown as a toast; otherwise
		// the host app's WXPayEntryActivity, loaded by name from its package, receives the JSON as
		// "content".
		mWxHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String params = (String) msg.obj;

                SOLogUtil.d(TAG, "wxpay() params:" + params);
                try {
                    JSONObject wxObj = new JSONObject(params);
                    if (wxObj.has("retcode")) {
                        SOToastUtil.showShort("返回错误");
                        SOLogUtil.d(TAG, "wxpay() 返回错误" + wxObj.getString
                                ("retmsg"));
                    }else {
                        String className = getPackageName()
                                + ".wxapi.WXPayEntryActivity";
                        Intent intent = new Intent(BrowserActivity.this,
                                getClassLoader().loadClass(className));
                        intent.putExtra("content", params);
                        // onActivityResult checks resultCode, not requestCode, against WX_PAY, so
                        // the entry activity must finish with WX_PAY as its result code.
                        startActivityForResult(intent, XiPuSDK.WX_PAY);
                    }
                } catch (Exception e) {
                    // A missing WXPayEntryActivity class or malformed JSON is only logged; the
                    // page stays open.
                    SOLogUtil.e(TAG, "Exception: " + e.getMessage());
                }
			}
		};
		
	}

	/**
	 * 银联SDK
	 */
	@SuppressLint("HandlerLeak")
	private void unpay() {
		mYlHandler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				
				try {
					String params = (String) msg.obj;
					// params are passed straight through as the transaction data, with the mode
					// fixed to "00".
					UPPayAssistEx.startPay(BrowserActivity.this, null, null, params, "00");
				} catch (Exception e) {
					SOLogUtil.e(TAG, "unpay() Exception: " + e.getMessage());
				}
			}
		};
	}
	/**
	 * Shows an install dialog only for retCode 1 when the UnionPay wallet is missing; "yes"
	 * installs the plugin and "no" just dismisses.
	 */
	protected void checkInstallPlugin(int retCode) {
		// retCode=1代表检测到银联安全控件未安装，回调中启动安装；retCode=2代表银联没有提供安全控件；
		if (retCode == 1) {
			if (!UPPayAssistEx.checkWalletInstalled(getApplicationContext())) {
				
				XiPuDialog.Builder mBuilder = new XiPuDialog.Builder(getApplicationContext())
						.setMessage(SOCommonUtil.S(getApplicationContext(), "xp_ask_unpay_install"))
						.setConfirm(SOCommonUtil.S(getApplicationContext(), "xp_yes"))
						.setCancel(SOCommonUtil.S(getApplicationContext(), "xp_no"));
				mBuilder.setNegativeButton(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				mBuilder.setPositiveButton(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UPPayAssistEx.installUPPayPlugin(getApplicationContext());
						dialog.dismiss();
					}
				});
				mBuilder.create().show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// errCode defaults to -2 when absent; codes 0, -1 and -2 all call payDone, while any other
		// code returns and leaves the activity open.
		if (resultCode == XiPuSDK.WX_PAY) {
			int errCode = data.getIntExtra("errCode", -2);
			// 0 - 成功
			// -1 - 错误
			// -2 - 用户取消
			if (errCode == 0) {
				payDone();
			} else if (errCode == -1) {
				payDone();
			} else if (errCode == -2) {
				payDone();
			}

			return;
		} else if (resultCode == Activity.RESULT_OK) {
			// Request code 0 is the file chooser; it receives the returned Uri, or null when no
			// data came back.
			if (requestCode == 0) {
				if (uploadFile != null) {
					Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
					uploadFile.onReceiveValue(result);
					uploadFile = null;
				}
			} else if (requestCode == 0) {
				data.getData().getPath();
			} else {
				// Any other request code with RESULT_OK is read from the "pay_result" extra;
				// success, fail and cancel all call payDone, and other values leave the page open.
				if (data == null) {
					return;
				}

				String result = data.getExtras().getString("pay_result");
				SOLogUtil.d(TAG, "alipay, pay_result = " + result);
				if (result.equalsIgnoreCase("success")) {
					payDone();
				} else if (result.equalsIgnoreCase("fail")) {
					payDone();
				} else if (result.equalsIgnoreCase("cancel")) {
					payDone();
				}
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			// The chooser callback must still get a value on cancel so the page is not left
			// waiting for a file.
			if (uploadFile != null) {
				uploadFile.onReceiveValue(null);
				uploadFile = null;
			}
		}
	}

	/**
	 * 物理键监听回调
	 */
	@Override
	public void onBackPressed() {
		SOLogUtil.d(TAG, "onBackPressed()");
		
		// The order is queried even when mIsCloseView blocks closing.
		if (!TextUtils.isEmpty(mOutTradeNO)) {
			NetworkUtil.getInstance().queryPayOrder(mOutTradeNO);
		}
		
		if (mIsCloseView)
			super.onBackPressed();
	}

	/**
	 * 销毁对象
	 */
	@Override
	public void releaseView() {
		// The web view is detached from its parent before destroy(), and the field is nulled so
		// later calls skip it.
		if (mXpWv_browser != null) {
			mXpWv_browser.clearHistory();
			mXpWv_browser.removeAllViews();
			((ViewGroup) mXpWv_browser.getParent()).removeView(mXpWv_browser);
			mXpWv_browser.destroy();
			mXpWv_browser = null;
		}
		if (mKeyBoardListener != null) {
			mKeyBoardListener.releaseContext();
			mKeyBoardListener = null;
		}

		// Pending messages are dropped before each handler is nulled, so none of them runs after
		// the view is gone.
		if (mZfbHandler != null) {
			mZfbHandler.removeCallbacksAndMessages(null);
			mZfbHandler = null;
		}

		if (mAliHandler != null) {
			mAliHandler.removeCallbacksAndMessages(null);
			mAliHandler = null;
		}

		if (mWxHandler != null) {
			mWxHandler.removeCallbacksAndMessages(null);
			mWxHandler = null;
		}

		if (mYlHandler != null) {
			mYlHandler.removeCallbacksAndMessages(null);
			mYlHandler = null;
		}
	}

}
