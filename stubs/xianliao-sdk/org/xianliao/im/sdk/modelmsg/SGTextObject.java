// Stand-in for the Xianliao open SDK, which no registry serves: only the members the app calls.
package org.xianliao.im.sdk.modelmsg;

import android.os.Bundle;

public class SGTextObject implements SGMediaMessage.IMediaObject {
    public String text;

    public void serialize(Bundle bundle) {
        bundle.putString("_sg_text", text);
    }

    public void unserialize(Bundle bundle) {
        text = bundle.getString("_sg_text");
    }
}
