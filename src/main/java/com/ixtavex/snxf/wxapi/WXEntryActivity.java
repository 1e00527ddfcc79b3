/*
 * Declares an activity whose behaviour all comes from AbsWXCallbackActivity and adds two private
 * fields.
 */
package com.ixtavex.snxf.wxapi;

import com.tencent.mm.opensdk.openapi.IWXAPI;

import io.dcloud.share.mm.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {
    private IWXAPI api;
    private static final String TAG = "WXPayEntryActivity";
}
