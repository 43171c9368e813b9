// Stand-in for the Xianliao open SDK, which no registry serves: only the members the app calls.
package org.xianliao.im.sdk.modelmsg;

import android.graphics.Bitmap;
import android.os.Bundle;

public class SGGameObject implements SGMediaMessage.IMediaObject {
    public String roomId;
    public String roomToken;
    public byte[] imageData;

    public SGGameObject() {
    }

    public SGGameObject(Bitmap bitmap) {
        imageData = SGImageObject.toPng(bitmap);
    }

    public void serialize(Bundle bundle) {
        bundle.putString("_sg_roomid", roomId);
        bundle.putString("_sg_roomtoken", roomToken);
        bundle.putByteArray("_sg_imagedata", imageData);
    }

    public void unserialize(Bundle bundle) {
        roomId = bundle.getString("_sg_roomid");
        roomToken = bundle.getString("_sg_roomtoken");
        imageData = bundle.getByteArray("_sg_imagedata");
    }
}
