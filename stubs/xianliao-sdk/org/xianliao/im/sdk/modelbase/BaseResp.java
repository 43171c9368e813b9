// Stand-in for the Xianliao open SDK, which no registry serves: only the members the app calls.
package org.xianliao.im.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    public int errCode;
    public String transaction;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(BaseReq.KEY_TYPE, getType());
        bundle.putInt("_sg_errcode", errCode);
        bundle.putString("_sg_transaction", transaction);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("_sg_errcode");
        transaction = bundle.getString("_sg_transaction");
    }
}
