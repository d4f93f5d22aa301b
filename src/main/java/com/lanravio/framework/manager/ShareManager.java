/*
 * Posts a titled link with an image to WeChat chat, WeChat Moments, Sina Weibo or QQ through the
 * Umeng social SDK, on behalf of one Activity. The constructor fetches the social service once.
 * Each doShare call then clears that service's listeners, registers the chosen platform's handler,
 * puts platform-specific content on the service and posts it. All four post listeners report their
 * result code to afterShare. The QQ path only starts after an installed-app check answers through
 * a callback. The hosting Activity must forward onActivityResult to doSinaSSOAuthOnActivityResult
 * so that a pending SSO authorization can finish.
 */
package com.lanravio.framework.manager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.lanravio.framework.R;
import com.lanravio.framework.utils.AndroidAppUtil;
import com.lanravio.framework.utils.ImageUtils;
import com.lanravio.framework.utils.Logger;
import com.lanravio.framework.utils.ToastMaster;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareManager {
	/**
	 * Each constant carries an int code, so a platform can be passed around as a plain number and
	 * turned back into a constant with convert.
	 */
	public enum SharePlatform {
		WECHAT(1),//微信
		SINA(2),//新浪微博
		FRIEND(3),//微信朋友圈
		QQ(4);//QQ
		
		private int _value;
		
		private SharePlatform(int value) {
			this._value = value;
		}
		
		public int value() {
			return _value;
		}
		
		/**
		 * Compares the code with each constant's value in turn. An unknown code, such as 0 or 5,
		 * returns null, and callers must check for it because doShare switches on the channel and
		 * a null enum in a switch throws NullPointerException.
		 */
		public static SharePlatform convert(int value){
			if(value == WECHAT.value()){
				return WECHAT;
			}
			else if(value == SINA.value()){
				return SINA;
			}
			else if(value == FRIEND.value()){
				return FRIEND;
			}
			else if(value == QQ.value()){
				return QQ;
			}
			return null;
		}
	}
	
	/**
	 * Key given to UMServiceFactory to obtain the social service that every share made by this
	 * class goes through.
	 */
	public static final String DESCRIPTOR = "com.threegene.yeemiao.share";
	//微信
	protected String wx_appID = "YOUR_WX_APP_ID";
	protected String wx_appSecret = "YOUR_WX_APP_SECRET";
	/**
	 * Assigned once in the constructor through initUmengSDK, so it is non-null before doShare or
	 * getSocialService can run.
	 */
	protected UMSocialService mController = null;
	/**
	 * Serves as the context for the handlers, the image and the installed-app check, and as the
	 * Activity the posts are made from.
	 */
	private Activity mContext;
	
	public ShareManager(Activity context) {
		mContext = context;
		initUmengSDK();
	}
	private void initUmengSDK() {
        mController = UMServiceFactory.getUMSocialService(DESCRIPTOR);  
        // Turns off the SDK config's own toast, so the user sees only this class's messages from
        // afterShare and the catch blocks.
        mController.getConfig().closeToast();
    }  
	
	public UMSocialService getSocialService() {
		return mController;
	}
	
	/**
	 * The result arrives later through afterShare. channel must be non-null. For QQ, this method
	 * can return before the share has started, because that work happens inside the installed-app
	 * callback.
	 */
	public void doShare(final String shareURL, final String title, final String content, SharePlatform channel, Bitmap image){
	    // Falls back to the launcher icon so that every platform's content always has an image.
	    if(image == null){
	        image = ImageUtils.decodeFromResources(mContext, R.drawable.ic_launcher);
	    }
	    final UMImage shareImage = new UMImage(mContext, image);
	    //接下来移除所有监听
	    mController.getConfig().cleanListeners();
	    
	    
        switch (channel) {
            case WECHAT:
                //微信
                UMWXHandler wechatHandler = new UMWXHandler(mContext, wx_appID, wx_appSecret);  
                wechatHandler.addToSocialSDK();
                // false sends the share to a WeChat chat; the FRIEND case sets true on its own
                // handler to post to Moments instead.
                wechatHandler.setToCircle(false);
                WeiXinShareContent weixinContent = new WeiXinShareContent(); 
                weixinContent.setTitle(title);
                weixinContent.setShareContent(content);
                weixinContent.setShareImage(shareImage);
                weixinContent.setTargetUrl(shareURL); 
                
                mController.setShareMedia(weixinContent); 
                // Only exceptions thrown while the post starts show the failure toast. A failure
                // reported later as a non-200 eCode shows nothing, because afterShare reacts only
                // to 200.
                try{
                    mController.postShare(mContext, SHARE_MEDIA.WEIXIN, new SnsPostListener(){

                                @Override
                                public void onComplete(SHARE_MEDIA platform, int eCode,
                                        SocializeEntity entity) {
                                    afterShare(eCode);
                                }

                                @Override
                                public void onStart() {
                                    
                                }
                            });
                }
                catch (Exception  ex) {
                    ToastMaster.shortToast("分享失败");
                }
                break;
            case SINA:
              //新浪微博
                SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();  
                // The redirect URL is set before addToSocialSDK, so the handler is registered with
                // it already configured.
                sinaSsoHandler.setTargetUrl("https://api.weibo.com/oauth2/default.html");  
                sinaSsoHandler.addToSocialSDK();  
                
                SinaShareContent sinaContent = new SinaShareContent();  
                sinaContent.setTitle(title);
                // The link is also appended to the Weibo text. For example, content "Hi" and URL
                // "u" give the text "Hi, u".
                sinaContent.setShareContent(content + ", " + shareURL);
                sinaContent.setShareImage(shareImage);
                sinaContent.setTargetUrl(shareURL); 
                mController.setShareMedia(sinaContent); 
               
                try{
                    mController.postShare(mContext, SHARE_MEDIA.SINA, new SnsPostListener() {
                        
                        @Override
                        public void onStart() {
                            
                        }


                                @Override
                                public void onComplete(SHARE_MEDIA platform, int eCode,
                                        SocializeEntity entity) {
                                    afterShare(eCode);
                                }
                            });                            
                }
                catch(Exception ex){
                    ToastMaster.shortToast("分享失败");
                }
                break;
            case FRIEND:
                //微信朋友圈
                UMWXHandler wxCircleHandler = new UMWXHandler(mContext, wx_appID, wx_appSecret);  
                // true points this WeChat handler at Moments, which matches
                // SHARE_MEDIA.WEIXIN_CIRCLE in the post below.
                wxCircleHandler.setToCircle(true);  
                wxCircleHandler.addToSocialSDK();  

                CircleShareContent circleMedia = new CircleShareContent(); 
                
                circleMedia.setTitle(title);
                circleMedia.setShareContent(content);
                circleMedia.setShareImage(shareImage);
                circleMedia.setTargetUrl(shareURL); 
                mController.setShareMedia(circleMedia); 
                try{
                    mController.postShare(mContext, SHARE_MEDIA.WEIXIN_CIRCLE, new SnsPostListener() {


                        @Override
                        public void onStart() {
                            
                        }


                        @Override
                        public void onComplete(SHARE_MEDIA platform, int eCode,
                                SocializeEntity entity) {
                            afterShare(eCode);
                        }
                    });
                }
                catch(Exception ex){
                    // Unlike the other cases, this failure message also asks the user to try again
                    // later.
                    ToastMaster.shortToast("分享失败,请稍后再试");
                }
                break;
            case QQ:
                //首先需要判断是否安装了qq
                AndroidAppUtil.isAppInstalled(mContext, "com.tencent.mobileqq", new AndroidAppUtil.Callback() {
                    
                    @Override
                    public void callBack(boolean exist) {
                        // The handler and the content are built only when QQ is found. When it is
                        // missing, nothing is registered and only a toast is shown.
                        if(exist){
                            UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(mContext, "YOUR_QQ_APP_ID",  
                                    "YOUR_QQ_APP_KEY");  
                              
                                qqSsoHandler.addToSocialSDK();  
                                QQShareContent qqShareContent = new QQShareContent();  
                                qqShareContent.setTitle(title);
                                qqShareContent.setShareContent(content);
                                qqShareContent.setShareImage(shareImage);
                                qqShareContent.setTargetUrl(shareURL); 
                                mController.setShareMedia(qqShareContent); 
                               try{

                                   // QQ goes through directShare, while the other three platforms
                                   // use postShare; the result still goes to afterShare.
                                   mController.directShare(mContext, SHARE_MEDIA.QQ, new SnsPostListener() {
                                
                                @Override
                                public void onStart() {
                                    
                                }

                                @Override
                                public void onComplete(SHARE_MEDIA platform, int eCode,
                                                SocializeEntity entity) {
                                              afterShare(eCode);
                                }
                            }); 
                               }
                               catch(Exception ex){
                                   // Only the QQ branch logs the exception message before showing
                                   // the failure toast.
                                   Logger.e(Logger.TAG, ex.getMessage());
                                   ToastMaster.shortToast("分享失败");
                               }            
                        }
                        else{
                            ToastMaster.shortToast("您还没有安装手机QQ");
                        }
                    }
                });
                // This break runs as soon as isAppInstalled returns, whether or not its callback
                // has already run.
                break;
            default:
                break;
        }
	}
	
	/**
     * 在需要使用sso
     * 的activity的onActivityResult中调用此方法.
     * 
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void doSinaSSOAuthOnActivityResult(int requestCode, int resultCode,
            Intent data) {

        // Asks the SDK config for the handler registered for this requestCode. Results that belong
        // to no SSO handler come back null and are ignored.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
                requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
    
    /**
     * Only code 200 gives a success toast. Any other code ends the share without a message.
     */
    private void afterShare(int eCode){
        if(eCode == 200){
            ToastMaster.shortToast("分享成功");
        }
    }
}
