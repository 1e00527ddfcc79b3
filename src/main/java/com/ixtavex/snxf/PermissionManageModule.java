/*
 * Gives uni-app JavaScript a start method that runs on the UI thread and opens PermissionActivity
 * from the module instance's context. The options and the callback are not read.
 */
package com.ixtavex.snxf;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class PermissionManageModule extends UniModule {
  @UniJSMethod(uiThread = true)
  public void start(JSONObject options, UniJSCallback uniJSCallback) {
    Context ctx = mUniSDKInstance.getContext();
    Intent intent = new Intent(ctx, PermissionActivity.class);
    ctx.startActivity(intent);
  }


}
