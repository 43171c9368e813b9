/*
 * Exercises WXManager end to end. Each test starts the launcher, calls a manager method with a
 * Recorder as listener, takes the request WeChatApp received, answers it with an error code and
 * waits for the callback. SignInServer is started before every test so that the token and
 * user-info exchanges after a login have a server to reach. The failure cases check both the false
 * return and that no request reached WeChat.
 */
package org.cocos2dx.thirdparty.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.tmgp.dingding.MainActivity;
import com.tencent.tmgp.dingding.StartTest;

import java.io.File;
import java.io.FileOutputStream;

import org.cocos2dx.thirdparty.Recorder;
import org.cocos2dx.thirdparty.ThirdDefine;
import org.cocos2dx.thirdparty.ThirdParty;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.SignInServer;
import stubs.WeChatApp;

/** WeChat login, share, pay and access token, through the WeChat and API stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
    /**
     * Each test gets a new Recorder, so callbacks from other tests stay apart, while wx is the
     * shared singleton whose state carries over between tests in the same JVM.
     */
    private final Recorder recorder = new Recorder();
    private final WXManager wx = WXManager.getInstance();

    @Before
    public void setUp() throws Exception {
        SignInServer.start();
    }

    @Test
    public void loginEndsWithTheUsersInfoFromTheApi() throws Exception {
        StartTest.start();
        // Login first sends a SendAuth request with the snsapi_userinfo scope; only after ERR_OK
        // does the manager fetch the token and user info, and the success message is that info as
        // JSON with an openid.
        assertTrue(wx.loginWithWx(recorder));
        SendAuth.Req req = (SendAuth.Req) WeChatApp.receive();
        assertEquals("snsapi_userinfo", req.scope);
        WeChatApp.answer(req, BaseResp.ErrCode.ERR_OK);
        String success = recorder.await("loginSuccess WECHAT ");
        assertEquals(WeChatApp.USER, new JSONObject(success.substring("loginSuccess WECHAT ".length())).getString("openid"));
    }

    @Test
    public void pictureLinkAndTextReachWeChatAndComplete() throws Exception {
        StartTest.start();
        File picture = File.createTempFile("share", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Image shares take a file path, so a real 200x100 PNG is written to a temporary file
            // first.
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ThirdDefine.ShareParam image = new ThirdDefine.ShareParam();
        image.bImageOnly = true;
        image.sMedia = picture.getPath();
        // nTarget 2 sends to the timeline scene; the link share below leaves nTarget at 0 and goes
        // to the session scene.
        image.nTarget = ThirdParty.SHARE_MEDIA.WEIXIN_CIRCLE.toNumber();
        SendMessageToWX.Req req = share(image);
        assertTrue(req.message.mediaObject instanceof WXImageObject);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);

        ThirdDefine.ShareParam link = new ThirdDefine.ShareParam();
        link.sTargetURL = "https://example.com/room";
        // The link share carries non-empty thumbData even though sMedia is unset.
        req = share(link);
        assertEquals("https://example.com/room", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertTrue(req.message.thumbData.length > 0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);

        ThirdDefine.ShareParam text = new ThirdDefine.ShareParam();
        text.sContent = "come and play";
        req = share(text);
        assertEquals("come and play", ((WXTextObject) req.message.mediaObject).text);

        // Only the last request is answered; one ERR_OK produces the complete callback.
        WeChatApp.answer(req, BaseResp.ErrCode.ERR_OK);
        recorder.await("complete WECHAT ");
    }

    private SendMessageToWX.Req share(ThirdDefine.ShareParam param) {
        assertTrue(wx.shareWithWx(param, recorder));
        return (SendMessageToWX.Req) WeChatApp.receive();
    }

    @Test
    public void orderReachesPayReqAndPaySucceeds() throws Exception {
        StartTest.start();
        // The order's fields are copied into the PayReq, which is checked here for prepay ID,
        // partner ID and sign.
        assertTrue(wx.userPay(order(), recorder));
        PayReq req = (PayReq) WeChatApp.receive();
        assertEquals("wx_prepay_1", req.prepayId);
        assertEquals("1900000109", req.partnerId);
        assertEquals("C380BEC2BFD727A4B6845133519F3AD6", req.sign);
        WeChatApp.answer(req, BaseResp.ErrCode.ERR_OK);
        recorder.await("paySuccess WECHAT ");
    }

    private static JSONObject order() throws Exception {
        // A complete order; the pay-failure test removes sign from a fresh copy to show that an
        // order with a missing field is refused.
        return new JSONObject("{\"appid\":\"YOUR_WX_APP_ID\",\"partnerid\":\"1900000109\",\"prepayid\":\"wx_prepay_1\","
                + "\"package\":\"Sign=WXPay\",\"noncestr\":\"5K8264ILTKCH16CQ\",\"timestamp\":\"1412000000\","
                + "\"sign\":\"C380BEC2BFD727A4B6845133519F3AD6\"}");
    }

    @Test
    public void getTokenHandsBackTheTokensValues() throws Exception {
        // Single-element arrays let the anonymous callback hand values back to the test, since
        // captured locals must be effectively final.
        final WxAccessToken[] token = new WxAccessToken[1];
        final int[] failed = {0};
        WxAccessTokenResp resp = new WxAccessTokenResp() {
            public void onSuccess(WxAccessToken t) { token[0] = t; recorder.calls.add("token"); }
            public void onFailed(int err) { failed[0] = err; recorder.calls.add("failed"); }
        };
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=app1&secret=s&grant_type=authorization_code&code=";
        // issueCode registers a code for app1 and the user with SignInServer, so the exchange with
        // that code succeeds and returns the user's openid.
        new WxAccessTokenReq(resp).getToken(url + SignInServer.issueCode("app1", WeChatApp.USER));
        recorder.await("token");
        assertEquals(WeChatApp.USER, token[0].getOpenId());
        assertEquals(7200, token[0].getExpires_in());
        assertEquals("snsapi_userinfo", token[0].getScope());
        assertTrue(token[0].getAccess_token().length() > 0);

        // A code the server never issued ends in onFailed with 2.
        new WxAccessTokenReq(resp).getToken(url + "unknown");
        recorder.await("failed");
        assertEquals(2, failed[0]);
    }

    @Test
    public void loginCancelledDeniedOrRefused() throws Exception {
        StartTest.start();
        wx.loginWithWx(recorder);
        // ERR_USER_CANCEL and ERR_AUTH_DENIED both end as loginCancel, told apart only by the
        // message text.
        WeChatApp.answer(WeChatApp.receive(), BaseResp.ErrCode.ERR_USER_CANCEL);
        recorder.await("loginCancel WECHAT 取消");
        wx.loginWithWx(recorder);
        WeChatApp.answer(WeChatApp.receive(), BaseResp.ErrCode.ERR_AUTH_DENIED);
        recorder.await("loginCancel WECHAT 拒绝");

        // Calling getWxUserInfo directly with an unissued code skips WeChat and shows the token
        // failure reported as loginFail with 2 at the end of the message.
        wx.getWxUserInfo("a-code-never-issued");
        recorder.await("loginFail WECHAT 获取微信凭据失败 2");
    }

    @Test
    public void weChatNotInstalledFailsLogin() throws Exception {
        // No WeChat app is installed here first, so login returns false at once, reports loginFail
        // and sends nothing.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(wx.loginWithWx(recorder));
        recorder.await("loginFail WECHAT ");
        assertNull(WeChatApp.receive());
    }

    @Test
    public void payFailsForAnOrderMissingAFieldOrAnOldWeChat() throws Exception {
        StartTest.start();
        JSONObject order = order();
        order.remove("sign");
        assertFalse(wx.userPay(order, recorder));
        recorder.await("payFail WECHAT 订单");
        assertNull(WeChatApp.receive());

        // Installing WeChat one level below PAY_SUPPORTED makes even a complete order fail.
        WeChatApp.install(WeChatApp.PAY_SUPPORTED - 1);
        assertFalse(wx.userPay(order(), recorder));
        recorder.await("payFail WECHAT 未安装");
    }

    @Test
    public void nothingToShareIsAnError() throws Exception {
        StartTest.start();
        // A ShareParam with no image, link or text gives nothing to share, so shareWithWx returns
        // false and reports onError.
        assertFalse(wx.shareWithWx(new ThirdDefine.ShareParam(), recorder));
        recorder.await("error WECHAT ");
        assertNull(WeChatApp.receive());
    }
}
