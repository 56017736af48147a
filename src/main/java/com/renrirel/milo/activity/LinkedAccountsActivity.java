/*
 * Lets the user link or unlink Weibo and Weixin sign-ins. Each button's image shows the state:
 * btn_constract when unlinked, btn_depress when linked. That state lives in SnsAccessTokenKeeper,
 * where a non-empty Weibo token or Weixin code means linked. Weibo sign-in goes through the SDK's
 * SSO handler, whose answer comes back via onActivityResult to WeiboLoginListener. Weixin sign-in
 * leaves the app, so weixinClick raises weixinAuthPending and onResume rechecks the stored code on
 * return. onCreate runs initShareSdks before any click can happen, because both click handlers use
 * the SDK objects it creates.
 */
package com.renrirel.milo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.renrirel.milo.R;
import com.renrirel.milo.utils.SnsAccessTokenKeeper;
import com.renrirel.milo.utils.SnsGetWeiboUserInfo;
import com.renrirel.milo.utils.SnsGetWeixinUserInfo;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class LinkedAccountsActivity extends MLActivity {
    private static String TAG = "LinkedAccountActivity";

    private boolean weiboAuthorizing = false;
    /**
     * Set when a Weixin request is sent and cleared on the next onResume, so the stored code is
     * rechecked once per attempt. This activity only reads that code and never writes it.
     */
    private boolean weixinAuthPending = false;

    ImageButton weiboButton;
    private ImageButton weixinButton;
    WeiboAuth weiboAuth;
    SsoHandler ssoHandler;

    private IWeiboShareAPI weiboShareApi = null;
    private IWXAPI weixinApi = null;

    // Methods for setting the UI.
    private void initViews() {
        // Get entry controls.
        weiboButton = (ImageButton) findViewById(R.id.linkAccountsWeiboBtn);
        weixinButton = (ImageButton) findViewById(R.id.linkAccountsWeixinBtn);

        // Set button images by login state.
        if (SnsAccessTokenKeeper.wbReadAccessToken(this).getToken().isEmpty()) {
            weiboButton.setImageResource(R.drawable.btn_constract);
        } else {
            weiboButton.setImageResource(R.drawable.btn_depress);
        }

        if (SnsAccessTokenKeeper.wxReadCode(this).isEmpty()) {
            weixinButton.setImageResource(R.drawable.btn_constract);
        } else {
            weixinButton.setImageResource(R.drawable.btn_depress);
        }
    }

    private void initShareSdks(Bundle savedInstanceState) {
        // Weibo handler.
        weiboShareApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        weiboShareApi.registerApp();
        weiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "");
        ssoHandler = new SsoHandler(this, weiboAuth);

        // Weixin handler.
        weixinApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
        weixinApi.registerApp("YOUR_WEIXIN_APP_ID");
    }

    public void goBack(View v) {
        this.finish();
    } // End of goBack method.

    /**
     * Every result is passed on to the SSO handler so the Weibo sign-in screen can deliver its
     * answer to WeiboLoginListener. super first runs MLActivity's combo and accessory dispatch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    } // End of onActivityResult method.

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    } // End of onBackPressed method.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linked_accounts);
        initViews();
        // This runs after initViews, so the SDK handlers don't exist yet while the buttons
        // are being set up.
        initShareSdks(savedInstanceState);
    } // End of onCreate method.

    @Override
    protected void onResume() {
        super.onResume();

        // Only a return from a Weixin request is handled here; ordinary resumes leave the button
        // alone. If the user comes back without authorizing, the code is still empty and the
        // button shows unlinked.
        if (weixinAuthPending) {
            weixinAuthPending = false;
            if (SnsAccessTokenKeeper.wxReadCode(this).isEmpty()) {
                weixinButton.setImageResource(R.drawable.btn_constract);
            } else {
                weixinButton.setImageResource(R.drawable.btn_depress);
                // User info is fetched only once a code is present.
                SnsGetWeixinUserInfo helper = new SnsGetWeixinUserInfo(this);
                helper.saveWeixinUserInfo();
            }
        }
    } // End of onResume method.

    public void weiboClick(View v) {
        // Toggle: when unlinked, SSO sign-in starts and its result arrives later; when linked, the
        // stored token is cleared and the image reset at once, with no server call.
        if (SnsAccessTokenKeeper.wbReadAccessToken(this).getToken().isEmpty()) {
            // not logined.
            ssoHandler.authorize(new WeiboLoginListener(this));
        } else {
            SnsAccessTokenKeeper.wbClear(this);
            weiboButton.setImageResource(R.drawable.btn_constract);
        }
    }

    public void weixinClick(View v) {
        if (SnsAccessTokenKeeper.wxReadCode(this).isEmpty()) {
            // not logined.
            weixinAuthPending = true;
            // scope asks for user-profile access; state is sent with the request, and this
            // activity never checks it.
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "none";
            // The answer arrives outside this activity, which is why the pending flag is checked
            // in onResume.
            weixinApi.sendReq(req);
        } else {
            // Unlinking clears only the stored code and the image; no request is sent.
            SnsAccessTokenKeeper.wxClear(this);
            weixinButton.setImageResource(R.drawable.btn_constract);
        }
    }

    /**
     * Weibo sign-in answer: a valid token is stored, the user's info asked for and the Weibo button
     * shows as linked.
     */
    static class WeiboLoginListener implements WeiboAuthListener {
        private final LinkedAccountsActivity activity;

        WeiboLoginListener(LinkedAccountsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onComplete(Bundle values) {
            Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
            // Only a non-empty token links the account; otherwise nothing is stored and the button
            // keeps its unlinked image.
            if (!token.getToken().isEmpty()) {
                // The token is stored before the user-info request is created, so the link stays
                // even if that request fails.
                SnsAccessTokenKeeper.wbWriteAccessToken(activity, token);
                new SnsGetWeiboUserInfo(activity).saveWeiboUserInfo();
                activity.weiboButton.setImageResource(R.drawable.btn_depress);
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            // Errors are only printed; the button keeps its unlinked image.
            e.printStackTrace();
        }

        @Override
        public void onCancel() {
        }
    }
}
