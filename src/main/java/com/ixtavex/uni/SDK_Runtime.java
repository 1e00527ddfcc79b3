/*
 * Launch activity built on PandoraEntry. After the base startup, it passes its launch intent to
 * PushUtil.saveExtra so that push extras are stored for later display.
 */
package com.ixtavex.uni;

import android.os.Bundle;

import com.ixtavex.base.igexin.util.PushUtil;

import io.dcloud.PandoraEntry;

public class SDK_Runtime extends PandoraEntry {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            // 如果用户在通知点击-启动应用的也需要保存extra用于前台展示
            PushUtil.saveExtra(SDK_Runtime.this, getIntent());
        }
    }
}
