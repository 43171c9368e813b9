/*
 * Wraps the Xianliao chat SDK behind one shared instance that handles login, sharing, invitation
 * and payment callbacks for the game. initSGSDK must run first: it creates the API handle, and
 * every sending or checking method returns false while that handle is null. Login and share calls
 * store the caller's listener, send a request through the SDK, and the matching on...Resp method
 * later maps the SDK's errCode onto that listener. A successful login code is turned into user
 * info by posting the app ID, secret and code through SgUserInfoReq.
 */
package org.cocos2dx.thirdparty.xianliao;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.tmgp.dingding.R;

import java.io.File;

import org.cocos2dx.thirdparty.ThirdDefine;
import org.cocos2dx.thirdparty.ThirdParty;
import org.cocos2dx.thirdparty.Util;
import org.json.JSONObject;
import org.xianliao.im.sdk.api.ISGAPI;
import org.xianliao.im.sdk.api.ISGAPIEventHandler;
import org.xianliao.im.sdk.api.SGAPIFactory;
import org.xianliao.im.sdk.modelbase.BaseReq;
import org.xianliao.im.sdk.modelbase.BaseResp;
import org.xianliao.im.sdk.modelmsg.InvitationResp;
import org.xianliao.im.sdk.modelmsg.SGGameObject;
import org.xianliao.im.sdk.modelmsg.SGImageObject;
import org.xianliao.im.sdk.modelmsg.SGMediaMessage;
import org.xianliao.im.sdk.modelmsg.SGTextObject;
import org.xianliao.im.sdk.modelmsg.SendAuth;
import org.xianliao.im.sdk.modelmsg.SendMessageToSG;

public class SGManager
{
	/**
	 * Volatile so that the double-checked locking in getInstance publishes a fully built instance
	 * to other threads.
	 */
	private static volatile SGManager singleton = null;	
	private Context m_Context;
	/**
	 * Replaced by initSGSDK; getAppID returns this value until then.
	 */
	private String m_strSgAppID="YOUR_XIANLIAO_APP_ID";
	private String m_strSgAppSecret;
	
	private ThirdParty.OnLoginListener m_LoginListener;
	private ThirdParty.OnShareListener m_ShareListener;
	private ThirdParty.OnPayListener m_PayListener;
	private ThirdParty.OnInviteListener m_InviteListener;
	
	private ISGAPI m_ISGAPI;//闲聊Api
	/**
	 * Reset to XIANLIAO by login and share and passed back to listeners in every callback.
	 */
	private ThirdParty.PLATFORM m_platform = ThirdParty.PLATFORM.XIANLIAO;
		
	private SGManager()
	{
		
	}
	
	/**
	 * 获取单例
	 * @return
	 */
	public static SGManager getInstance()
	{
		// 单例模式中获取唯一的SGManager实例
		if (singleton == null)
		{
			// The second null check inside the lock stops two threads that both saw null from
			// creating two instances.
			synchronized (SGManager.class)
			{
				if(singleton == null)
				{
					singleton = new SGManager();
				}
			}
		}
		return singleton;
	}
	public String getAppID()
	{
		return  m_strSgAppID; 
	}
	
	/**
	 * 初始化闲聊SDK
	 * @return
	 */
	public boolean initSGSDK(Context context,String strSgAppID,String strSgAppSecret)
	{
		m_Context=context;
		m_strSgAppID=strSgAppID;
		m_strSgAppSecret=strSgAppSecret;
		m_ISGAPI=SGAPIFactory.createSGAPI(context, strSgAppID);
    	
    	if(m_ISGAPI==null)
    	{
    		System.out.println("闲聊api初始化失败");
    		return false;
    	}
    	else
    	{
    		return true;
    	}
	}
	
    /**
     * Builds an ID from the type plus the current time in milliseconds, for example "img" followed
     * by the millis, or the millis alone when type is null.
     */
    private String buildTransaction(final String type) 
    {
    	return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    
    /**
     * 处理回调
     * @param intent
     * @param handler
     * @return
     */
    public boolean handleIntent(Intent intent, ISGAPIEventHandler handler)
    {
    	if(m_ISGAPI==null)
        {
        	return false;
        }
		return m_ISGAPI.handleIntent(intent, handler);
	}
    //是否安装闲聊
    public boolean isSGAppInstalled()
    {
    	if(m_ISGAPI==null)
        {
        	return false;
        }
		return m_ISGAPI.isSGAppInstalled();
	}
    //闲聊版本是否支持
    public boolean isSGAppSupportAPI()
    {
    	if(m_ISGAPI==null)
        {
        	return false;
        }
		return m_ISGAPI.isSGAppSupportAPI();
	}
    
    //发送闲聊请求
    public boolean sendReq(BaseReq req)
    {
    	if(m_ISGAPI==null)
        {
        	return false;
        }
		return m_ISGAPI.sendReq(req);
	}
	
	/*闲聊登录*/
	public boolean loginWithSG(ThirdParty.OnLoginListener listener)
	{
		m_platform = ThirdParty.PLATFORM.XIANLIAO;
		m_LoginListener = listener;
		
		if (!isSGAppInstalled())
		{
			listener.onLoginFail(m_platform, "没有安装闲聊");
			System.out.println("没有安装闲聊");
			return false;
		}
		
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "new_lele_game";
		listener.onLoginStart(m_platform, "正在打开闲聊 ...");
		// Success here only means the request was sent; the auth result arrives through
		// onAuthResp.
		return sendReq(req);
	}
	//闲聊获取登录后的用户信息
	public void getSGUserInfo(String code)
	{
		String form = "appid=" + m_strSgAppID + "&appsecret=" + m_strSgAppSecret
				+ "&grant_type=authorization_code&code=" + code;
		new SgUserInfoReq(m_LoginListener).post(form);
	}
	
	/*闲聊分享*/
	//分享处理
	public boolean shareWithSG(ThirdDefine.ShareParam stParam, ThirdParty.OnShareListener listener)
	{
		Log.w("HGX:","SGManager shareWithSG enter");
		this.m_ShareListener = listener;
		m_platform = ThirdParty.PLATFORM.XIANLIAO;
		boolean bRet = false;
		
		// 判断是否安装闲聊
		boolean bSGInstalled = isSGAppInstalled();
		if (!bSGInstalled)
		{
			listener.onError(m_platform, "没有安装闲聊");
			System.out.println("没有安装闲聊");
			return false;
		}
		else
		{
			// An image-only request with empty media falls through to the text branch, not the URL
			// branch.
			if (stParam.bImageOnly && stParam.sMedia!=null&&!stParam.sMedia.equals(""))
			{
				Log.w("HGX:","SGManager shareWithSG image");
				
				bRet = sendImageToSG(false, stParam.sMedia,stParam.sTitle, stParam.sContent);
			}
			else if(!stParam.bImageOnly && stParam.sTargetURL!=null&&!stParam.sTargetURL.equals(""))
			{
				bRet=sendWebPageToSG(false, stParam.sTargetURL, stParam.sTitle, stParam.sContent);
			}
			else if(stParam.sContent != null && !stParam.sContent.equals(""))
			{
				Log.w("HGX:","SGManager shareWithSG text");
				bRet=sendTextToSG(false, stParam.sContent);
			}
			
			// Also reached when no branch matched, since bRet stays false, so the listener hears
			// onError for empty input too.
			if(bRet == false)
			{
				listener.onError(m_platform, "闲聊分享失败");
				Log.w("HGX:","SGManager shareWithSG Fail");
			}
			Log.w("HGX:","SGManager shareWithSG leave");
			return bRet;
		}
	}
	public boolean shareMessage(int socialType,String message)
    {
		// True only for socialType 2 on a client that supports the API; the result is passed on as
		// the flag.
		boolean bSceneTimeline = isSGAppSupportAPI()&&socialType==2;
    	return sendTextToSG(bSceneTimeline, message);
    }
    /**
     * 分享文本消息
     * 
     * @param text
     *            文本
     */
    public boolean sendTextToSG(boolean flag, String text)
    {
    	if(m_ISGAPI==null)
    	{
    		return false;
    	}
		
    	// TextUtils.isEmpty rejects both null and "".
    	if (TextUtils.isEmpty(text))
        {
        	return false;
        }
		SGTextObject textObj = new SGTextObject();
		textObj.text=text;
		
		SGMediaMessage msg = new SGMediaMessage();
        msg.mediaObject = textObj;
        msg.description = text;

        SendMessageToSG.Req req = new SendMessageToSG.Req();
        req.transaction = "t_text";
        req.mediaMessage = msg;
        // Every request in this class uses scene 0.
        req.scene = 0;
		return m_ISGAPI.sendReq(req);
	}

    /**
     * 分享图片消息
     * 
     * @param path
     *            图片路径
     */
    public boolean sendImageToSG(boolean flag, String path,String title,String description)
    {
    	if(m_ISGAPI==null)
    	{
    		return false;
    	}
    	
    	if(path==null)
		{
			 return false;
		}
    
		// Only local files are accepted; a missing file returns false before any bitmap is
		// decoded.
		File file = new File(path);
		if (!file.exists()) 
		{
			System.out.println("没有找到图片"+path);
			return false;
		}

		Bitmap bmp=Util.GetLocalOrNetBitmap("file:"+path);
		SGImageObject imgObj = new SGImageObject(bmp);
		SGMediaMessage msg = new SGMediaMessage(); 
        msg.mediaObject = imgObj;
        msg.title = title;
        msg.description = description;
		
        // The thumbnail is 128x72, taken from the full image before that image is recycled, so the
        // order of these two lines matters.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_WIDTH, THUMB_HEIGHT, true);
        bmp.recycle();
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

        SendMessageToSG.Req req = new SendMessageToSG.Req();
        req.transaction = "t_image";
        req.mediaMessage = msg;
        req.scene = 0;
        
        System.out.println("发送请求完成");
		return m_ISGAPI.sendReq(req);
    }
    
    private static final int THUMB_WIDTH = 128;
    private static final int THUMB_HEIGHT = 72;
    // 从标题中取出第一个6位数字作为房间号
    public boolean sendWebPageToSG(boolean flag, String url, String title,String description) 
    {
    	if(m_ISGAPI==null)
    	{
    		return false;
    	}
    	String strRoomId="";
    	for(int i=0;i<title.length();i++)
    	{
    		char ch=title.charAt(i);
    		if(ch>='0'&&ch<='9' )
    		{
    			strRoomId+=ch;
    		}
    		else
    		{
    			if(strRoomId.length()==6)break;
    			strRoomId="";
    		}
    	}
    	if(strRoomId.length()!=6 )
		{
			return false;
		}
    	Log.w("HGX:","roomId "+strRoomId);
    	// The thumbnail is the app icon scaled to a 72x72 square, since THUMB_HEIGHT is used for
    	// both sides.
    	Bitmap bmp =BitmapFactory.decodeResource(m_Context.getResources(), R.drawable.icon); 
    	Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_HEIGHT, THUMB_HEIGHT, true);
    	SGGameObject gameObj=new SGGameObject(thumbBmp);
    	
    	// The room ID is used as both the room ID and the room token.
    	gameObj.roomId=strRoomId;
    	gameObj.roomToken=strRoomId;
    	
    	SGMediaMessage msg = new SGMediaMessage();
    	msg.mediaObject = gameObj;
        msg.title = title;
        msg.description = description;
    	
    	SendMessageToSG.Req req = new SendMessageToSG.Req();
        req.transaction = "t_game";
        req.mediaMessage = msg;
        req.scene = 0;
        return  m_ISGAPI.sendReq(req);
     }
    
    /**
     * Same room-ID scan and game card as the overload above, but the caller supplies the card's
     * bitmap and no app context is needed.
     */
    public boolean sendWebPageToSG(boolean flag, String url,Bitmap bitmap, String title,String description) 
    {
    	if(m_ISGAPI==null)
    	{
    		return false;
    	}
    	String strRoomId="";
    	for(int i=0;i<title.length();i++)
    	{
    		char ch=title.charAt(i);
    		if(ch>='0'&&ch<='9' )
    		{
    			strRoomId+=ch;
    		}
    		else
    		{
    			if(strRoomId.length()==6)
    				break;
    			strRoomId="";
    		}
    	}
    	if(strRoomId.length()!=6 )
		{
			return false;
		}
    	Log.w("HGX:","roomId "+strRoomId);
    
    	SGGameObject gameObj=new SGGameObject(bitmap);
    	
    	gameObj.roomId=strRoomId;
    	gameObj.roomToken=strRoomId;
    	
    	SGMediaMessage msg = new SGMediaMessage();
    	msg.mediaObject = gameObj;
        msg.title = title;
        msg.description = description;
    	
    	SendMessageToSG.Req req = new SendMessageToSG.Req();
        req.transaction = "t_game";
        req.mediaMessage = msg;
        req.scene = 0;
        return  m_ISGAPI.sendReq(req);
     }
     /*闲聊支付*/
	public boolean userPay(JSONObject jPayInfo,ThirdParty.OnPayListener listener)
	{
		// Only checks initialisation and reports failure through the given listener.
		if(m_ISGAPI==null)
		{
			listener.onPayFail(m_platform, "闲聊初始化失败");
			return false;
		}
		return true;
	}	
	/*闲聊邀请*/
	public boolean inviteResp(ThirdParty.OnInviteListener listener)
	{
		this.m_InviteListener=listener;
		return true;
	}

	// 闲聊授权回调
	public void onAuthResp(BaseResp resp)
	{
		if (m_LoginListener == null)
		{
			return;
		}
		
		// errCode 0 starts the user-info request; -2 (cancelled) and -4 (denied) both call
		// onLoginCancel with different messages; any other code is ignored.
		switch (resp.errCode)
		{
		case 0:
			// 授权成功
			System.out.println("SG::Auth OK");
			// Casting is valid only because this method is called for auth responses.
			final String code = ((SendAuth.Resp) resp).code;
			System.out.println("-----------------------------------------");
			System.out.println("----------------------------------------------");
			getSGUserInfo(code);
			
			break;
		case -2:
			// 授权取消
			m_LoginListener.onLoginCancel(m_platform, "闲聊登录取消");
			System.out.println("SG::Auth Cancel");
			break;
		case -4:
			// 授权拒绝
			System.out.println("SG::Auth Denied");
			m_LoginListener.onLoginCancel(m_platform, "闲聊登录失败");
			break;
		default:
			break;
		}
	}
	// 闲聊分享回调
	public void onShareResp(BaseResp resp)
	{
		if (m_ShareListener == null)
		{
			return;
		}
		// 0 calls onComplete, -2 calls onCancel, -4 calls onError; other codes are ignored.
		switch (resp.errCode)
		{
		case 0:
			// 分享成功
			m_ShareListener.onComplete(m_platform, 0, "闲聊分享成功");
			System.out.println("SG::Share OK");
			break;
		case -2:
			// 分享取消
			m_ShareListener.onCancel(m_platform);
			System.out.println("SG::Share Cancel");
			break;
		case -4:
			// 分享被拒绝
			m_ShareListener.onError(m_platform, "闲聊分享失败");
			System.out.println("SG::Share Fail");
			break;
		default:
			break;
		}
	}
	// 闲聊支付回调
	public void onPayResp(BaseResp resp)
	{
		// m_PayListener is never assigned in the code shown, so this method returns here every
		// time.
		if (m_PayListener == null)
		{
			return;
		}
		
		switch (resp.errCode)
		{
		case 0:
			// 支付成功
			System.out.println("SG::Pay OK");
			m_PayListener.onPaySuccess(m_platform, "闲聊支付成功");
			break;
		case -2:
			// 支付取消
			System.out.println("SG::Pay Cancel");
			m_PayListener.onPayFail(m_platform,"闲聊支付取消");
			break;
		case -4:
			// 支付被拒绝
			System.out.println("SG::Pay Fail");
			m_PayListener.onPayFail(m_platform, "闲聊支付失败");
			break;
		default:
			break;
		}
	}
	
	// 闲聊邀请回调
	public void onInviteResp(BaseResp resp)
	{
		if (m_InviteListener == null)
		{
			return;
		}
		
		// The response must be an InvitationResp or this cast throws.
		InvitationResp invitationResp = (InvitationResp) resp;
		// Builds JSON by concatenation, for example
		// {"platform":N,"roomId":"123456","roomToken":"123456","openId":"..."} where N is
		// XIANLIAO's number; values are inserted as they are.
		String strResult="{\"platform\":"+ThirdParty.PLATFORM.XIANLIAO.toNumber()+",\"roomId\":\""+invitationResp.roomId+"\","+
							"\"roomToken\":\""+invitationResp.roomToken+"\","+"\"openId\":\""+invitationResp.openId+"\"}";
		
		m_InviteListener.onInviteResp(ThirdParty.PLATFORM.XIANLIAO, strResult);
	}

	public boolean sendVideoToSG(boolean flag, String videoUrl, String title,
			String desc, String imagePath, String transaction) {
		return true;
	}
	public boolean sendAppMsgToSG(boolean flag, String url, String path) {
		return true;
	}
}
