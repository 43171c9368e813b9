// Stand-in for the WeChat app (a host program, not rebuilt). It is installed as com.tencent.mm,
// signed with the certificate that the WeChat SDK checks for (read from the SDK at run time), with
// the build-info provider the SDK asks for its API level and pay entry. It takes each request the
// SDK starts and answers through the SDK's own message channel into the app's entry activities.
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;

public final class WeChatApp {
    public static final String PACKAGE = "com.tencent.mm";
    public static final String USER = "o_wechat_tester";
    /** The first WeChat API level with app pay, as WXManager checks it. */
    public static final int PAY_SUPPORTED = 570425345;

    private static String appId;

    private WeChatApp() {
    }

    /** Installs WeChat answering supportApi as its API level. */
    public static void install(int supportApi) {
        try {
            Field field = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
            field.setAccessible(true);
            Hosts.install(PACKAGE, new Signature((String) field.get(null)));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        BuildInfo.supportApi = supportApi;
        Robolectric.setupContentProvider(BuildInfo.class, "com.tencent.mm.sdk.plugin.provider");
    }

    /** The next request the app sent to WeChat, as the SDK's request object; null when there is none. */
    public static BaseReq receive() {
        Intent intent = Hosts.nextStarted(PACKAGE);
        if (intent == null) return null;
        BaseReq req;
        switch (intent.getIntExtra("_wxapi_command_type", 0)) {
            case ConstantsAPI.COMMAND_SENDAUTH: req = new SendAuth.Req(); break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX: req = new SendMessageToWX.Req(); break;
            case ConstantsAPI.COMMAND_PAY_BY_WX: req = new PayReq(); break;
            // Only login, share and pay requests are taken; any other command the SDK can send,
            // such as launching a mini program, stops the run here, where WeChat would handle it.
            default: throw new IllegalStateException("WeChat stand-in has no answer for " + intent.getExtras());
        }
        req.fromBundle(intent.getExtras());
        // A pay request names its app in the order; the others in the message content.
        appId = req instanceof PayReq ? ((PayReq) req).appId
                : Uri.parse(intent.getStringExtra("_mmessage_content")).getQueryParameter("appid");
        return req;
    }

    /** Answers req with errCode; a granted login carries a code from the sign-in API stand-in. */
    public static void answer(BaseReq req, int errCode) {
        BaseResp resp;
        String entry = ".wxapi.WXEntryActivity";
        if (req instanceof SendAuth.Req) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.state = ((SendAuth.Req) req).state;
            // The code is issued at once for the fixed USER, with no consent screen as in WeChat.
            if (errCode == BaseResp.ErrCode.ERR_OK) auth.code = SignInServer.issueCode(appId, USER);
            resp = auth;
        } else if (req instanceof PayReq) {
            PayResp pay = new PayResp();
            // Only the prepay id is echoed; other fields of WeChat's pay response, such as
            // extData, stay null here.
            pay.prepayId = ((PayReq) req).prepayId;
            resp = pay;
            entry = ".wxapi.WXPayEntryActivity";
        } else {
            resp = new SendMessageToWX.Resp();
        }
        resp.errCode = errCode;
        resp.transaction = req.transaction;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");

        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = Hosts.app().getPackageName();
        args.targetClassName = args.targetPkgName + entry;
        args.content = "weixin://sendresp?appid=" + appId;
        args.bundle = bundle;
        // Only the package name is WeChat's; every other call on this context reaches the app's
        // own context, unlike a message really sent from the WeChat process.
        Context weChat = new ContextWrapper(Hosts.app()) {
            @Override
            public String getPackageName() {
                return PACKAGE;
            }
        };
        MMessageActV2.send(weChat, args);
        Hosts.deliver(Hosts.nextStarted(args.targetPkgName));
    }

    /** WeChat's build-info provider: its API level and the activity that takes pay requests. */
    public static class BuildInfo extends ContentProvider {
        static int supportApi;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "key", "type", "value"});
            if ("_build_info_sdk_int_".equals(args[0])) {
                cursor.addRow(new Object[] {1, args[0], 1, supportApi});
            } else if ("_wxapp_pay_entry_classname_".equals(args[0])) {
                cursor.addRow(new Object[] {2, args[0], 3, "com.tencent.mm.plugin.base.stub.WXPayEntryActivity"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
