/*
 * Empty subclass that receives WeChat callbacks using WXCallbackActivity's handling.
 */
package com.lanravio.rose.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
    
}
