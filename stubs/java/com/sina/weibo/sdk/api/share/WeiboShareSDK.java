/*
 * Stand-in for the Weibo SDK's share entry point. The API it creates answers as an installed Weibo
 * app that supports the API: a request sent after registerApp() is kept in lastRequest and
 * answered as the app answers, by an Intent back to the sending screen (single top) that carries
 * the response; handleWeiboResponse(intent, handler) reads it and calls handler.onResponse.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {

    static final String EXTRA_ERR_CODE = "com.sina.weibo.sdk.errcode";
    static final String EXTRA_ERR_MSG = "com.sina.weibo.sdk.errmsg";
    static final String EXTRA_TRANSACTION = "com.sina.weibo.sdk.transaction";

    /** The last request a Weibo API sent to the app, or null. */
    public static BaseRequest lastRequest;

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new WeiboShareAPI(context, appKey);
    }

    private static class WeiboShareAPI implements IWeiboShareAPI {

        private final Context context;
        private final String appKey;
        private boolean registered = false;

        WeiboShareAPI(Context context, String appKey) {
            this.context = context;
            this.appKey = appKey;
        }

        @Override
        public boolean registerApp() {
            registered = appKey != null && !appKey.isEmpty();
            return registered;
        }

        /**
         * Always true in this stub, even without Weibo on the device, so checkEnvironment never
         * fails.
         */
        @Override
        public boolean isWeiboAppInstalled() {
            return true;
        }

        @Override
        public boolean isWeiboAppSupportAPI() {
            return true;
        }

        @Override
        public boolean checkEnvironment(boolean showDownloadDialog) {
            return isWeiboAppInstalled() && isWeiboAppSupportAPI();
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
            response.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
            response.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResponse(response);
            return true;
        }

        /**
         * Opens no Weibo app: it replies at once with errCode 0 to the sending screen.
         */
        @Override
        public boolean sendRequest(BaseRequest request) {
            if (!registered || request == null) {
                return false;
            }
            lastRequest = request;

            Intent reply = new Intent(context, context.getClass());
            reply.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (!(context instanceof Activity)) {
                reply.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            reply.putExtra(EXTRA_ERR_CODE, 0);
            reply.putExtra(EXTRA_TRANSACTION, request.transaction);
            context.startActivity(reply);
            return true;
        }
    }
}
