/*
 * Receives callbacks from the WeChat SDK. On creation, and again on each new intent, it passes the
 * intent to the SDK, which calls back onReq or onResp. A successful authorization response stores
 * its code through SnsAccessTokenKeeper.wxWriteCode. Denial or cancellation clears the stored
 * WeChat data through wxClear.
 */
package com.renrirel.milo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renrirel.milo.utils.SnsAccessTokenKeeper;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private final String shareTag = "ShareActivityWX";
	private IWXAPI wxApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130968617);

		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls return this newest intent
		// instead of the one that first started the activity.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		// Error codes other than the three listed reach the default branch, which leaves the
		// activity open.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			SnsAccessTokenKeeper.wxClear(WXEntryActivity.this);
			finish();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			SnsAccessTokenKeeper.wxClear(WXEntryActivity.this);
			finish();
			break;
		case BaseResp.ErrCode.ERR_OK:
			// An OK response that is not a SendAuth.Resp stores nothing, but the activity still
			// finishes.
			if (resp instanceof SendAuth.Resp) {
				SendAuth.Resp authResp = (SendAuth.Resp) resp;
				// A null or empty code is skipped, so the stored code is left unchanged.
				if (authResp.code != null && !authResp.code.isEmpty()) {
					SnsAccessTokenKeeper.wxWriteCode(this, authResp.code);
				}
			}
			finish();
			break;
		default:

			break;
		}

	}

}
