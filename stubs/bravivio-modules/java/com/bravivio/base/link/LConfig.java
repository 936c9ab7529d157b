/* Stand-in for the maker's link module (not served): the WeChat API, from the real WeChat open SDK. */
package com.bravivio.base.link;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class LConfig {
    public static IWXAPI mWxApi;

    public static void initConfig(Context context, String serverUrl, String wxAppId) {
        mWxApi = WXAPIFactory.createWXAPI(context, wxAppId, true);
        mWxApi.registerApp(wxAppId);
    }
}
