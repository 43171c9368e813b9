/*
 * Exercises SGManager the same way: start the launcher, call share, invite or login with a
 * Recorder, take what XianliaoApp received, answer it with a result code and wait for the
 * callback. SignInServer is started before every test so that the token and user-info POSTs
 * SgUserInfoReq makes after a login get an answer.
 */
package org.cocos2dx.thirdparty.xianliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.tencent.tmgp.dingding.MainActivity;
import com.tencent.tmgp.dingding.StartTest;

import java.io.File;
import java.io.FileOutputStream;

import org.cocos2dx.thirdparty.Recorder;
import org.cocos2dx.thirdparty.ThirdDefine;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xianliao.im.sdk.modelmsg.SGGameObject;
import org.xianliao.im.sdk.modelmsg.SGImageObject;
import org.xianliao.im.sdk.modelmsg.SGTextObject;
import org.xianliao.im.sdk.modelmsg.SendAuth;
import org.xianliao.im.sdk.modelmsg.SendMessageToSG;

import stubs.SignInServer;
import stubs.XianliaoApp;

/** Xianliao share, invitation and login, through the Xianliao and API stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class XianliaoTest {
    private final Recorder recorder = new Recorder();
    private final SGManager sg = SGManager.getInstance();

    @Before
    public void setUp() throws Exception {
        SignInServer.start();
    }

    /**
     * Builds a link share whose title carries the room number; SGManager sends such a share as a
     * game invitation.
     */
    private static ThirdDefine.ShareParam invitation(String title) {
        ThirdDefine.ShareParam param = new ThirdDefine.ShareParam();
        param.sTargetURL = "https://example.com/room";
        param.sTitle = title;
        return param;
    }

    @Test
    public void pictureInvitationAndTextReachXianliaoAndComplete() throws Exception {
        StartTest.start();
        File picture = File.createTempFile("share", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ThirdDefine.ShareParam image = new ThirdDefine.ShareParam();
        image.bImageOnly = true;
        image.sMedia = picture.getPath();
        assertTrue(share(image).mediaMessage.mediaObject instanceof SGImageObject);

        // Example: the title Room 123456, 4 players 1234567 gives roomId and roomToken 123456; the
        // seven-digit run is passed over, so only a run of exactly six digits counts.
        SGGameObject game = (SGGameObject) share(invitation("Room 123456, 4 players 1234567")).mediaMessage.mediaObject;
        assertEquals("123456", game.roomId);
        assertEquals("123456", game.roomToken);

        ThirdDefine.ShareParam text = new ThirdDefine.ShareParam();
        text.sContent = "come and play";
        SendMessageToSG.Req req = share(text);
        assertEquals("come and play", ((SGTextObject) req.mediaMessage.mediaObject).text);

        // 0 is the success code; the login test below uses -2 for a cancel and -4 for a refusal.
        XianliaoApp.answer(req, 0);
        recorder.await("complete XIANLIAO ");
    }

    private SendMessageToSG.Req share(ThirdDefine.ShareParam param) {
        assertTrue(sg.shareWithSG(param, recorder));
        return (SendMessageToSG.Req) XianliaoApp.receive();
    }

    @Test
    public void invitationOpenedInXianliaoReachesTheGame() throws Exception {
        StartTest.start();
        // inviteResp registers the listener before the invitation arrives; the callback message is
        // JSON with roomId and the user's openId.
        sg.inviteResp(recorder);
        XianliaoApp.invite("654321", "654321");
        String invite = recorder.await("invite XIANLIAO ");
        JSONObject room = new JSONObject(invite.substring("invite XIANLIAO ".length()));
        assertEquals("654321", room.getString("roomId"));
        assertEquals(XianliaoApp.USER, room.getString("openId"));
    }

    @Test
    public void loginEndsWithTheUsersInfoFromTheApi() throws Exception {
        StartTest.start();
        assertTrue(sg.loginWithSG(recorder));
        SendAuth.Req req = (SendAuth.Req) XianliaoApp.receive();
        // After a 0 answer the manager posts the code through SgUserInfoReq, so the success
        // message is the whole user-info answer with openId under data.
        XianliaoApp.answer(req, 0);
        String success = recorder.await("loginSuccess XIANLIAO ");
        JSONObject info = new JSONObject(success.substring("loginSuccess XIANLIAO ".length()));
        assertEquals(XianliaoApp.USER, info.getJSONObject("data").getString("openId"));
    }

    @Test
    public void xianliaoNotInstalledFailsLoginAndShare() throws Exception {
        // No Xianliao app is installed here, so login and share both return false, report
        // loginFail and onError, and send nothing.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(sg.loginWithSG(recorder));
        recorder.await("loginFail XIANLIAO ");
        ThirdDefine.ShareParam text = new ThirdDefine.ShareParam();
        text.sContent = "come and play";
        assertFalse(sg.shareWithSG(text, recorder));
        recorder.await("error XIANLIAO ");
        assertNull(XianliaoApp.receive());
    }

    @Test
    public void titleWithoutAnExactlySixDigitRunSendsNothing() throws Exception {
        StartTest.start();
        // Five digits and seven digits both fail; each false return comes with an onError, and
        // await finds the first one.
        assertFalse(sg.shareWithSG(invitation("Room 12345"), recorder));
        assertFalse(sg.shareWithSG(invitation("Room 1234567"), recorder));
        recorder.await("error XIANLIAO ");
        assertNull(XianliaoApp.receive());
    }

    @Test
    public void loginCancelledDeniedOrRefused() throws Exception {
        StartTest.start();
        sg.loginWithSG(recorder);
        // -2 and -4 both end as loginCancel, told apart only by the message text.
        XianliaoApp.answer(XianliaoApp.receive(), -2);
        recorder.await("loginCancel XIANLIAO 闲聊登录取消");
        sg.loginWithSG(recorder);
        XianliaoApp.answer(XianliaoApp.receive(), -4);
        recorder.await("loginCancel XIANLIAO 闲聊登录失败");

        // An unissued code makes SgUserInfoReq's task return null, which becomes loginFail.
        sg.getSGUserInfo("a-code-never-issued");
        recorder.await("loginFail XIANLIAO ");
    }
}
