// Stand-in for the Xianliao app (a host program, not rebuilt). It is installed as the package the
// Xianliao SDK stand-in talks to, takes each request sent to it, and answers or opens an
// invitation with an intent to the app's sgapi.SGEntryActivity.
package stubs;

import android.content.Intent;
import android.content.pm.Signature;
import android.os.Bundle;

import org.xianliao.im.sdk.api.SGAPIFactory;
import org.xianliao.im.sdk.modelbase.BaseReq;
import org.xianliao.im.sdk.modelbase.BaseResp;
import org.xianliao.im.sdk.modelmsg.InvitationResp;
import org.xianliao.im.sdk.modelmsg.SendAuth;
import org.xianliao.im.sdk.modelmsg.SendMessageToSG;

public final class XianliaoApp {
    public static final String USER = "xl_tester";

    private static String appId;

    private XianliaoApp() {
    }

    public static void install() {
        Hosts.install(SGAPIFactory.SG_PACKAGE, new Signature("00"));
    }

    /** The next request the app sent to Xianliao; null when there is none. */
    public static BaseReq receive() {
        Intent intent = Hosts.nextStarted(SGAPIFactory.SG_PACKAGE);
        if (intent == null) return null;
        appId = intent.getStringExtra(SGAPIFactory.KEY_APP_ID);
        BaseReq req = intent.getIntExtra(BaseReq.KEY_TYPE, 0) == SendAuth.TYPE ? new SendAuth.Req() : new SendMessageToSG.Req();
        req.fromBundle(intent.getExtras());
        return req;
    }

    /** Answers req with errCode; a granted login carries a code from the sign-in API stand-in. */
    public static void answer(BaseReq req, int errCode) {
        BaseResp resp;
        if (req instanceof SendAuth.Req) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.state = ((SendAuth.Req) req).state;
            if (errCode == 0) auth.code = SignInServer.issueCode(appId, USER);
            resp = auth;
        } else {
            resp = new SendMessageToSG.Resp();
        }
        resp.errCode = errCode;
        resp.transaction = req.transaction;
        send(resp);
    }

    /** The user opens an invitation to a game room in Xianliao. */
    public static void invite(String roomId, String roomToken) {
        InvitationResp resp = new InvitationResp();
        resp.roomId = roomId;
        resp.roomToken = roomToken;
        resp.openId = USER;
        send(resp);
    }

    private static void send(BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String app = Hosts.app().getPackageName();
        // Sent from the app's own context, so the answer does not come from the org.xianliao
        // package; only the KEY_PACKAGE extra marks it, which is what handleIntent checks.
        Hosts.app().startActivity(new Intent().setClassName(app, app + ".sgapi.SGEntryActivity").putExtras(bundle)
                .putExtra(SGAPIFactory.KEY_PACKAGE, SGAPIFactory.SG_PACKAGE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Hosts.deliver(Hosts.nextStarted(app));
    }
}
