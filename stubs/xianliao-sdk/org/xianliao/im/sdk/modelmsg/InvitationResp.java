// Stand-in for the Xianliao open SDK, which no registry serves: only the members the app calls.
package org.xianliao.im.sdk.modelmsg;

import android.os.Bundle;

import org.xianliao.im.sdk.modelbase.BaseResp;

public class InvitationResp extends BaseResp {
    public static final int TYPE = 10003;
    public String roomId;
    public String roomToken;
    public String openId;

    public int getType() {
        return TYPE;
    }

    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        bundle.putString("_sg_roomid", roomId);
        bundle.putString("_sg_roomtoken", roomToken);
        bundle.putString("_sg_openid", openId);
    }

    public void fromBundle(Bundle bundle) {
        super.fromBundle(bundle);
        roomId = bundle.getString("_sg_roomid");
        roomToken = bundle.getString("_sg_roomtoken");
        openId = bundle.getString("_sg_openid");
    }
}
