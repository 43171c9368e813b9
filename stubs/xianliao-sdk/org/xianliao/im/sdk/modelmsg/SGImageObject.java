// Stand-in for the Xianliao open SDK, which no registry serves: only the members the app calls.
package org.xianliao.im.sdk.modelmsg;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;

public class SGImageObject implements SGMediaMessage.IMediaObject {
    public byte[] imageData;

    public SGImageObject() {
    }

    public SGImageObject(Bitmap bitmap) {
        imageData = toPng(bitmap);
    }

    static byte[] toPng(Bitmap bitmap) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        return output.toByteArray();
    }

    public void serialize(Bundle bundle) {
        bundle.putByteArray("_sg_imagedata", imageData);
    }

    public void unserialize(Bundle bundle) {
        imageData = bundle.getByteArray("_sg_imagedata");
    }
}
