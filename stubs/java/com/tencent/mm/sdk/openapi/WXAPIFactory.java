/*
 * Stand-in for the WeChat SDK's entry point. The API it creates answers as an installed WeChat
 * app: a request sent after registerApp() is kept in lastRequest and answered as WeChat answers,
 * by starting the app's <package>.wxapi.WXEntryActivity with the response in its Intent;
 * handleIntent(intent, handler) reads it and calls handler.onResp. A sign-in (SendAuth.Req) is
 * approved with a new authorization code and its state; a share (SendMessageToWX.Req) with ERR_OK.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.UUID;

public class WXAPIFactory {

    static final String EXTRA_TYPE = "com.tencent.mm.sdk.type";
    static final String EXTRA_ERR_CODE = "com.tencent.mm.sdk.errcode";
    static final String EXTRA_TRANSACTION = "com.tencent.mm.sdk.transaction";
    static final String EXTRA_CODE = "com.tencent.mm.sdk.code";
    static final String EXTRA_STATE = "com.tencent.mm.sdk.state";

    /** The last request a WeChat API sent to the app, or null. */
    public static BaseReq lastRequest;

    /**
     * checkSignature is ignored here, unlike the WeChat SDK, which checks the WeChat app's
     * signature before dealing with it when this flag is true.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXAPI(context, appId);
    }

    private static class WXAPI implements IWXAPI {

        private final Context context;
        private String appId;
        private boolean registered = false;

        WXAPI(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            if (appId == null || appId.isEmpty()) {
                return false;
            }
            this.appId = appId;
            registered = true;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!registered || req == null) {
                return false;
            }
            lastRequest = req;

            Intent reply = new Intent();
            reply.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
            if (!(context instanceof Activity)) {
                reply.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            reply.putExtra(EXTRA_TYPE, req.getType());
            reply.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            reply.putExtra(EXTRA_TRANSACTION, req.transaction);
            if (req instanceof SendAuth.Req) {
                reply.putExtra(EXTRA_CODE, UUID.randomUUID().toString().replace("-", ""));
                reply.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
            }
            context.startActivity(reply);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_TYPE)) {
                return false;
            }
            BaseResp resp;
            if (intent.getIntExtra(EXTRA_TYPE, 0) == SendAuth.TYPE) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_CODE);
                auth.state = intent.getStringExtra(EXTRA_STATE);
                resp = auth;
            } else {
                resp = new SendMessageToWX.Resp();
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResp(resp);
            return true;
        }
    }
}
