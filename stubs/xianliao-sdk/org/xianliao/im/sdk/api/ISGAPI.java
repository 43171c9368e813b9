// Stand-in for the Xianliao open SDK, which no registry serves: only the members the app calls.
package org.xianliao.im.sdk.api;

import android.content.Intent;

import org.xianliao.im.sdk.modelbase.BaseReq;

public interface ISGAPI {
    boolean handleIntent(Intent intent, ISGAPIEventHandler handler);

    boolean isSGAppInstalled();

    boolean isSGAppSupportAPI();

    boolean sendReq(BaseReq req);
}
