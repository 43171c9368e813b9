// Stand-in for the Xianliao open SDK, which no registry serves: only the members the app calls.
// Requests go to the Xianliao app as an activity intent; its answers come back to the app's
// sgapi.SGEntryActivity as an intent that handleIntent turns into response objects.
package org.xianliao.im.sdk.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.xianliao.im.sdk.modelbase.BaseReq;
import org.xianliao.im.sdk.modelbase.BaseResp;
import org.xianliao.im.sdk.modelmsg.InvitationResp;
import org.xianliao.im.sdk.modelmsg.SendAuth;
import org.xianliao.im.sdk.modelmsg.SendMessageToSG;

public class SGAPIFactory {
    public static final String SG_PACKAGE = "org.xianliao";
    public static final String SG_ENTRY = SG_PACKAGE + ".im.sdk.OpenApiActivity";
    public static final String KEY_APP_ID = "_sg_appid";
    public static final String KEY_PACKAGE = "_sg_package";

    public static ISGAPI createSGAPI(final Context context, final String appId) {
        return new ISGAPI() {
            public boolean isSGAppInstalled() {
                try {
                    return context.getPackageManager().getPackageInfo(SG_PACKAGE, 0) != null;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            public boolean isSGAppSupportAPI() {
                return isSGAppInstalled();
            }

            public boolean sendReq(BaseReq req) {
                if (!isSGAppInstalled()) return false;
                Bundle bundle = new Bundle();
                req.toBundle(bundle);
                context.startActivity(new Intent().setClassName(SG_PACKAGE, SG_ENTRY).putExtras(bundle)
                        .putExtra(KEY_APP_ID, appId).putExtra(KEY_PACKAGE, context.getPackageName())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }

            public boolean handleIntent(Intent intent, ISGAPIEventHandler handler) {
                Bundle bundle = intent.getExtras();
                if (bundle == null || !SG_PACKAGE.equals(bundle.getString(KEY_PACKAGE))) return false;
                BaseResp resp;
                switch (bundle.getInt(BaseReq.KEY_TYPE)) {
                    case SendMessageToSG.TYPE: resp = new SendMessageToSG.Resp(); break;
                    case SendAuth.TYPE: resp = new SendAuth.Resp(); break;
                    case InvitationResp.TYPE: resp = new InvitationResp(); break;
                    default: return false;
                }
                resp.fromBundle(bundle);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
