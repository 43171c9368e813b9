/*
 * Wraps the WeChat OpenSDK for the app's login, sharing and payment, behind one lazily created
 * shared instance. initWxSDK must run first: it creates and registers the IWXAPI handle, and while
 * that handle is null every other call returns false or reports failure. Login, share and pay each
 * store their listener and set m_platform, then hand a request to WeChat. The reply comes back
 * later through onAuthResp, onShareResp or onPayResp, which report to whichever listener and
 * platform were stored last. A successful login reply carries a code that getWxUserInfo turns into
 * a token URL and passes to WxUserInfoReq, which finishes the login in the background.
 */
package org.cocos2dx.thirdparty.wechat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tmgp.dingding.R;

import java.io.File;

import org.cocos2dx.thirdparty.ThirdDefine;
import org.cocos2dx.thirdparty.ThirdParty;
import org.cocos2dx.thirdparty.Util;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信功能管理类，单例模式
 */
public class WXManager
{
    //缩略图的长高
    private static final int THUMB_WIDTH = 128;
    /**
     * Shared images get a thumbnail of THUMB_WIDTH x THUMB_HEIGHT (128x72); the web page thumbnail
     * uses THUMB_HEIGHT for both sides.
     */
    private static final int THUMB_HEIGHT = 72;

    //微信授权登陆
    private static final String URL_ACCESS_TOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token?";
    private static final String URL_REFRESH_TOKEN = "https://api.weixin.qq.com/sns/oauth2/refresh_token?";

    // IWXAPI 是第三方app和微信通信的 openapi 接口
    private IWXAPI m_IWxAPI;

    // 默认AppID，根据所在工程取值
    private String m_strWxAppID = "YOUR_WX_APP_ID";
    /**
     * Sent as the secret parameter of the access-token URL in getWxUserInfo; if initWxSDK was
     * given null, StringBuilder appends the text "null" in its place.
     */
    private String m_strWxAppSecret;

    /**
     * Only read by sendWebPageToWX to load the app icon; it is set by initWxSDK, and before init
     * that method has already returned false because m_IWxAPI is still null.
     */
    private Context m_Context;

    // 登陆、支付、分享回调
    private ThirdParty.OnLoginListener m_LoginListener;
    /**
     * Each listener is replaced by the next call of its own flow and stays set afterwards; the
     * response handlers drop a reply while their listener is still null.
     */
    private ThirdParty.OnPayListener m_PayListener;
    private ThirdParty.OnShareListener m_ShareListener;
    /**
     * Shared by all three flows: loginWithWx, userPay and shareWithWx overwrite it, and every
     * listener callback reports its current value, so a share to the circle leaves WECHAT_CIRCLE
     * here until another flow resets it.
     */
    private ThirdParty.PLATFORM m_platform = ThirdParty.PLATFORM.WECHAT;

    /**
     * volatile, so a thread that sees a non-null value in the unlocked check of getInstance also
     * sees the fully constructed object.
     */
    private static volatile WXManager singleton = null;

    /**
    * 单例
    * */
    public static WXManager getInstance()
    {
        // Double-checked locking: the unlocked test skips the lock once the instance exists, and
        // the second test inside the lock stops two threads that both saw null from each creating
        // one.
        if (singleton == null)
        {
            synchronized (WXManager.class)
            {
                if(singleton == null)
                {
                    singleton = new WXManager();
                }
            }
        }
        return singleton;
    }

    /**
     * Private, so getInstance is the only way to obtain the manager.
     */
    private WXManager() {}

    /**
    * 取appid
    * */
    public String getAppID() { return m_strWxAppID; }

    /**
    * 第一次初始化工作
    * @param context 一般是MainActivity
    * @param appId 开发者申请的appid
    * @param appSecret 开发者申请的api 密钥，可以为空
    * */
    public boolean initWxSDK(Context context, String appId, String appSecret)
    {
        // Stored before the API handle is created, so a failed init still leaves the new id and
        // secret in place; each call replaces m_IWxAPI.
        m_Context = context;
        m_strWxAppID = appId;
        m_strWxAppSecret = appSecret;

        //初始化 API，实际上就是注册到微信sdk
        m_IWxAPI = WXAPIFactory.createWXAPI(m_Context, m_strWxAppID, true);
        // A null handle makes every later wrapper return false, so an init failure shows up in all
        // callers.
        if (m_IWxAPI == null)
        {
            System.out.println("微信api初始化失败");
            return false;
        }

        // 将该app注册到微信
        boolean bRegisted = m_IWxAPI.registerApp(m_strWxAppID);
        System.out.println(bRegisted ? "注册微信 APP 成功" : "注册微信 APP 失败");
        // m_IWxAPI stays set even when registration fails, so later calls still reach the SDK;
        // this boolean is the caller's only signal.
        return bRegisted;
    }

    // 生成唯一标识符
    private String buildTransaction(final String type)
    {
        // Appends the current millisecond clock to the type tag, e.g. "img" at 1234 ms gives
        // "img1234"; a null type yields the digits alone.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /*****************************************************************************************
     * 第三方app和微信通信的openapi接口
     * 1.处理微信回调
     * 2.判断手机环境信息
     * 3.向微信发送请求
     * 4.登陆微信
     * 5.分享
     * 6.支付
     * 7.触发请求回调微信登录授权的url
     *
     *****************************************************************************************/

    /*******************    1.处理微信回调  *******************/

    /**
     * 处理微信发出的向第三方应用请求的事件
     *
     * 处理从 微信终端 发来的 请求
     * 微信处理完后做出回应
     *
     * @param intent  该Intent对应处理微信消息的
     * @param handler 该处理消息的接口实现类
     */
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler)
    {
        // Returns false before initWxSDK so the caller knows the intent was not handled.
        if (m_IWxAPI == null) return false;
        return m_IWxAPI.handleIntent(intent, handler);
    }

    /*******************    2.判断手机环境信息  *******************/

    // 判断是否安装了微信客户端
    public boolean isWXAppInstalled()
    {
        if (m_IWxAPI == null) return false;
        return m_IWxAPI.isWXAppInstalled();
    }

    // 判断微信是否可用，目前只检查是否安装了微信客户端
    public boolean isWXAppSupportAPI()
    {
        if (m_IWxAPI == null) return false;
        return m_IWxAPI.isWXAppInstalled();
    }

    /*******************    3.向微信发送请求  *******************/

    /**
     * 第三方应用发请求给微信终端，如授权请求、支付请求等。
     * 传入的参数需要是某个具体的请求子类
     * 例如 授权请求的子类：SendAuth.Req
     * 支付请求的子类：PayReq
     * 等等一堆等
     *
     * @param req 具体的发送请求，在调用sendReq之前，请判断是否已安装了微信客户端
     * @return 成功返回true，否则返回false
     */
    public boolean sendReq(BaseReq req)
    {
        // Because of this guard, callers such as loginWithWx get false rather than an exception
        // when init was skipped.
        if (m_IWxAPI == null) return false;
        return m_IWxAPI.sendReq(req);
    }

    /*******************    4.登陆微信  *******************/

    /**
     * 微信用户登陆
     *
     * @param onLoginListener 登陆监听器
     *
     * 发送一个登陆微信的请求，微信回应之后进入 onAuthResp
     */
    public boolean loginWithWx(ThirdParty.OnLoginListener onLoginListener)
    {
        // Reset because an earlier share to the circle may have left WECHAT_CIRCLE in the shared
        // field, and onAuthResp reports this value.
        m_platform = ThirdParty.PLATFORM.WECHAT;
        m_LoginListener = onLoginListener;

        // The listener is stored and used before any other check, so it must not be null.
        if (isWXAppInstalled() == false)
        {
            m_LoginListener.onLoginFail(m_platform, "没有安装微信");
            System.out.println("没有安装微信");
            return false;
        }

        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo is the scope that the later user-info request in WxUserInfoReq depends
        // on.
        req.scope = "snsapi_userinfo";
        req.state = "new_lele_game";
        // onLoginStart fires before the request is sent; the outcome arrives later in onAuthResp,
        // while a false from sendReq is only returned to the caller.
        m_LoginListener.onLoginStart(m_platform, "正在打开微信 ...");
        return sendReq(req);
    }

    /*******************    5.分享   *******************/

    /**
     * 微信分享
     * @param shareParam 分享参数
     * @param onShareListener 分享监听器
     * @return 成功返回true，否则返回false
     */
    public boolean shareWithWx(final ThirdDefine.ShareParam shareParam, ThirdParty.OnShareListener onShareListener)
    {
        m_ShareListener = onShareListener;
        m_platform = ThirdParty.PLATFORM.WECHAT;

        // Any target other than the circle's number shares to a chat session; the circle also
        // switches the reported platform to WECHAT_CIRCLE.
        boolean isIncircle = false;
        if (shareParam.nTarget == ThirdParty.SHARE_MEDIA.WEIXIN_CIRCLE.toNumber())
        {
            // 分享到朋友圈
            m_platform = ThirdParty.PLATFORM.WECHAT_CIRCLE;
            isIncircle = true;
        }

        // Checked after the platform is chosen, so the error reports the circle platform when that
        // was the target.
        if (isWXAppInstalled() == false)
        {
            m_ShareListener.onError(m_platform, "没有安装微信");
            System.out.println("没有安装微信");
            return false;
        }

        boolean bResult = false;
        // The first match wins: an image when bImageOnly is set and sMedia is non-empty, a link
        // when not image-only and sTargetURL is non-empty, otherwise plain text. For example,
        // bImageOnly true with an empty sMedia skips the first two branches and shares sContent as
        // text; if sContent is also empty, nothing is sent and bResult stays false.
        if (shareParam.bImageOnly && shareParam.sMedia != null && shareParam.sMedia.equals("") == false)
        {
            // 分享图片
            bResult = sendImageToWX(isIncircle, shareParam.sMedia, shareParam.sTitle, shareParam.sContent);
        }
        else if (shareParam.bImageOnly == false && shareParam.sTargetURL != null && shareParam.sTargetURL.equals("") == false)
        {
            // 分享链接
            bResult = sendWebPageToWX(isIncircle, shareParam.sTargetURL, shareParam.sTitle, shareParam.sContent);
        }
        else if (shareParam.sContent != null && shareParam.sContent.equals("") == false)
        {
            bResult = sendTextToWX(isIncircle, shareParam.sContent);
        }
        // Every false result, whether no branch matched or a sender returned false, is reported
        // once through onError; a true result waits for onShareResp.
        if (bResult == false) m_ShareListener.onError(m_platform, "微信分享失败");
        return bResult;
    }

    /**
     * 发送文本信息到微信
     *
     * @param nShareType 分享类型，2 为朋友圈
     * @param strText    文本类容
     * @return 成功返回true，否则返回false
     */
    public boolean shareMessage(final int nShareType, final String strText)
    {
        // nShareType 2 picks the timeline only when a client is installed; any other value, or 2
        // without a client, targets a chat session. For example, (2, "hi") with WeChat installed
        // shares "hi" to the timeline.
        return sendTextToWX(isWXAppSupportAPI() == true && nShareType == 2, strText);
    }

    /**
     * 发送文本信息到微信
     *
     * @param bIsTimlineCb 是否分享到朋友圈，此项只在好友会话和朋友圈中使用
     * @param strText      文本类容
     * @return 成功返回true，否则返回false
     */
    public boolean sendTextToWX(boolean bIsTimlineCb, final String strText)
    {
        if (m_IWxAPI == null) return false;
        // Null or empty text returns false without building a request.
        if (TextUtils.isEmpty(strText)) return false;

        // 初始化一个 WXTextObject 对象，填写分享的文本内容
        WXTextObject textObject = new WXTextObject();
        textObject.text = strText;

        // 用 WXTextObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObject;
        msg.description = strText;

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        // true selects the timeline scene and false a one-to-one chat session; every sender below
        // uses the same mapping.
        req.scene = bIsTimlineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        return m_IWxAPI.sendReq(req);
    }

    /**
     * 发送图片到微信
     *
     * @param bIsTimlineCb 是否分享到朋友圈，此项只在好友会话和朋友圈中使用
     * @param strImgPath   图片路径
     * @param strTitle     图片标题
     * @param strContent   图片描述
     * @return 成功返回true，否则返回false
     */
    public boolean sendImageToWX(boolean bIsTimlineCb, final String strImgPath, final String strTitle, final String strContent)
    {
        if (m_IWxAPI == null) return false;
        // A null path or a missing file returns false before any bitmap is loaded.
        if (strImgPath == null) return false;

        // 判断图片是否存在
        File file = new File(strImgPath);
        if (!file.exists())
        {
            String tip = "没有找到图片" + strImgPath;
            System.out.println(tip);
            return false;
        }

        // 初始化一个 WXImageObject 对象，并加载要发送的图片
        Bitmap bitmap = Util.GetLocalOrNetBitmap("file:" + strImgPath);
        WXImageObject imgObj = new WXImageObject(bitmap);

        // 用 WXImageObject 对象初始化一个 WXMediaMessage 对象
        // 设置标题、描述、缩略图
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        msg.title = strTitle;
        msg.description = strContent;
        // The thumbnail is forced to 128x72 whatever the source's aspect ratio, with filtering on.
        // The full bitmap is recycled only after both the image object and the thumbnail were
        // built from it, so it must not be used below this point.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_WIDTH, THUMB_HEIGHT, true);
        bitmap.recycle();
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = bIsTimlineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        System.out.println("发送请求完成");
        return m_IWxAPI.sendReq(req);
    }

    /**
     * 发送视频到微信
     *
     * @param bIsTimlineCb      是否分享到朋友圈，此项只在好友会话和朋友圈中使用
     * @param strVideoLowband   低分辨率视频地址
     * @param strVideoUrl       视频地址
     * @param strThumbPath      视频略缩图路径
     * @param title             分享的标题
     * @param description       分享的描述
     * @return 成功返回true，否则返回false
     */
    public boolean sendVideoToWX(boolean bIsTimlineCb, String strVideoLowband, final String strVideoUrl, final String strThumbPath, final String title, final String description)
    {
        if (null == m_IWxAPI) return false;

        // 初始化一个WXVideoObject，填写url
        WXVideoObject video = new WXVideoObject();
        // videoUrl wins when present; the low-band URL is filled only when strVideoUrl is null, so
        // passing both keeps only the normal one.
        if (strVideoUrl != null)
        {
            video.videoUrl = strVideoUrl;
        }
        else
        {
            video.videoLowBandUrl = strVideoLowband;
        }

        // 用WXVideoObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(video);
        msg.title = title;
        msg.description = description;
        msg.thumbData = Util.bmpToByteArray(BitmapFactory.decodeFile(strThumbPath), true);

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("video"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = bIsTimlineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        return m_IWxAPI.sendReq(req);
    }

    /**
     * 发送链接到微信
     *
     * @param bIsTimlineCb 是否分享到朋友圈，此项只在好友会话和朋友圈中使用
     * @param strUrl       分享的URL
     * @param strTitle     分享的标题
     * @param strContent   分享的描述
     * @return 成功返回true，否则返回false
     */
    public boolean sendWebPageToWX(boolean bIsTimlineCb, final String strUrl, final String strTitle, final String strContent)
    {
        if (m_IWxAPI == null) return false;

        System.out.println("分享链接开始");

        // 初始化一个WXWebpageObject，填写URL
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = strUrl;

        // 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = strTitle;
        msg.description = strContent;

        // 缩略图使用应用图标，缩放到 72x72
        Bitmap bmp = BitmapFactory.decodeResource(m_Context.getResources(), R.drawable.icon);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_HEIGHT, THUMB_HEIGHT, true);
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = bIsTimlineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        // checkArgs is only logged; its result does not stop the request.
        System.out.println("分享链接开始 结束+ " + req.checkArgs());
        return m_IWxAPI.sendReq(req);
    }

    /**
     * 发送链接到微信
     *
     * @param bIsTimlineCb 是否分享到朋友圈，此项只在好友会话和朋友圈中使用
     * @param strUrl       分享的URL
     * @param bmpThumb     分享的略缩图
     * @param strTitle     分享的标题
     * @param strContent   分享的描述
     * @return 成功返回true，否则返回false
     */
    public boolean sendWebPageToWX(boolean bIsTimlineCb, final String strUrl, Bitmap bmpThumb, final String strTitle, final String strContent)
    {
        if (m_IWxAPI == null) return false;

        // 初始化一个WXWebpageObject，填写URL
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = strUrl;

        // 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = strTitle;
        msg.description = strContent;
        // false is passed for the caller's own bitmap, while the other senders pass true for
        // thumbnails they created themselves.
        msg.thumbData = Util.bmpToByteArray(bmpThumb, false);

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = bIsTimlineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        return m_IWxAPI.sendReq(req);
    }

    /**
     * 发送应用消息到微信
     *
     * @param bIsTimlineCb 是否分享到朋友圈
     * @param strTitle     未使用
     * @param strContent   未使用
     * @return 成功返回true，否则返回false
     */
    public boolean sendAppMsgToWX(boolean bIsTimlineCb, final String strTitle, final String strContent)
    {
        if (m_IWxAPI == null) return false;

        // 初始化一个 WXAppExtendObject 对象，填写 appData ，extInfo
        WXAppExtendObject appdata = new WXAppExtendObject();
        appdata.fileData = Util.readFromFile("sdcard/test.jpg", 0, -1);
        appdata.extInfo = "this is ext info";

        // 用 WXAppExtendObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.setThumbImage(Util.extractThumbNail("sdcard/test.jpg", 150, 150, true));
        msg.title = "this is title";
        msg.description = "this is description";
        msg.mediaObject = appdata;

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("appdata"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = bIsTimlineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        return m_IWxAPI.sendReq(req);
    }

    /*******************    6.支付  *******************/

    /**
     * 支付
     *
     */
    public boolean userPay(JSONObject jsonObject, ThirdParty.OnPayListener onPayListener)
    {
        // This branch reports through the given listener before it is stored, using whatever
        // platform the last flow left in m_platform.
        if (m_IWxAPI == null)
        {
            onPayListener.onPayFail(m_platform, "微信初始化失败");
            return false;
        }

        m_PayListener = onPayListener;
        m_platform = ThirdParty.PLATFORM.WECHAT;

        // 判断当前微信版本是否支持 app支付API
        int wxSdkVersion = m_IWxAPI.getWXAppSupportAPI();
        if (wxSdkVersion >= Build.PAY_SUPPORTED_SDK_INT)
        {
            try
            {
                PayReq request = new PayReq();

                // All seven fields are read with getString, so any missing key throws
                // JSONException and ends in the order-parse failure below; the values are passed
                // to WeChat unchanged.
                request.appId = jsonObject.getString("appid");  //  APP 的 id
                request.partnerId = jsonObject.getString("partnerid");  //  微信支付分配的商户号
                request.prepayId = jsonObject.getString("prepayid");    //  预付款id
                request.packageValue = jsonObject.getString("package"); //  扩展字段
                request.nonceStr = jsonObject.getString("noncestr");    //  随机字符串
                request.timeStamp = jsonObject.getString("timestamp");  //  时间戳
                request.sign = jsonObject.getString("sign");            //  签名验证

                // true means only that the request was handed over; sendReq's own result is not
                // checked, and the payment outcome arrives through onPayResp.
                m_IWxAPI.sendReq(request);//调用微信API
                return true;
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            // Reached only after the catch, since a fully built request returns inside the try.
            m_PayListener.onPayFail(m_platform, "订单数据解析异常");
        }
        else
        {
            m_PayListener.onPayFail(m_platform, "未安装微信或微信版本过低");
        }
        return false;
    }

    /*******************    流程处理   *******************/

    // 剩余的收尾工作
    public void onAuthResp(BaseResp baseResp)
    {
        // Replies that arrive before any loginWithWx call are ignored; codes other than the three
        // handled fall to default and produce no listener callback.
        if (m_LoginListener == null) return;
        switch (baseResp.errCode)
        {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                System.out.println("WX::Auth Denied");
                m_LoginListener.onLoginCancel(m_platform, "拒绝微信登录");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                m_LoginListener.onLoginCancel(m_platform, "取消微信登录");
                System.out.println("WX::Auth Cancel");
                break;
            case BaseResp.ErrCode.ERR_OK:
                System.out.println("WX::Auth OK");
                // The cast relies on this method only receiving replies to the SendAuth request
                // sent by loginWithWx.
                SendAuth.Resp newResp = (SendAuth.Resp) baseResp;

                //获取微信传回的code
                String code = newResp.code;
                System.out.println("-----------------------------------------");
                System.out.println(code);
                System.out.println("----------------------------------------------");

                // The code is exchanged for a token over the network, so the login outcome is
                // reported later from WxUserInfoReq, not here.
                getWxUserInfo(code);
                break;
            default:
                break;
        }
    }

    public void onShareResp(BaseResp baseResp)
    {
        // Reports with m_platform, so a share to the circle completes as WECHAT_CIRCLE; unhandled
        // codes produce no callback.
        if (null == m_ShareListener) return;
        switch (baseResp.errCode)
        {
            case BaseResp.ErrCode.ERR_OK:
                m_ShareListener.onComplete(m_platform, 0, "微信分享成功");
                System.out.println("WX::Share OK");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                m_ShareListener.onCancel(m_platform);
                System.out.println("WX::Share Cancel");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                m_ShareListener.onError(m_platform, "拒绝微信分享");
                System.out.println("WX::Share Denied");
                break;
            default:
                break;
        }
    }

    /**
     * 支付的回调
     *
     */
    public void onPayResp(BaseResp baseResp)
    {
        // Cancel and deny both map to onPayFail with different text, so the listener gets no
        // separate cancel event; other codes give no callback.
        if (null == m_PayListener) return;
        switch (baseResp.errCode)
        {
            case BaseResp.ErrCode.ERR_OK:
                System.out.println("WX::Pay OK");
                m_PayListener.onPaySuccess(m_platform, "微信支付成功");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                System.out.println("WX::Pay Cancel");
                m_PayListener.onPayFail(m_platform, "微信支付取消");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                System.out.println("WX::Pay Denied");
                m_PayListener.onPayFail(m_platform, "拒绝微信支付");
                break;
            default:
                break;
        }
    }

    // 获取微信用户基本信息
    public void getWxUserInfo(String code)
    {
        // With app id A, secret S and code C this yields URL_ACCESS_TOKEN followed by
        // appid=A&secret=S&code=C&grant_type=authorization_code. The values are appended as they
        // are, without URL encoding.
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(URL_ACCESS_TOKEN);
        urlBuilder.append("appid=");
        urlBuilder.append(m_strWxAppID);
        urlBuilder.append("&secret=");
        urlBuilder.append(m_strWxAppSecret);
        urlBuilder.append("&code=");
        urlBuilder.append(code);
        urlBuilder.append("&grant_type=authorization_code");

        String url = urlBuilder.toString();

        // The current login listener is passed on; WxUserInfoReq then fetches the token and user
        // info in the background and calls it with the result.
        WxUserInfoReq req = new WxUserInfoReq(m_LoginListener);
        req.get(url);
    }
}
