// Stand-in for the Xianliao open SDK, which no registry serves: only the members the app calls.
package org.xianliao.im.sdk.modelmsg;

import android.os.Bundle;

public class SGMediaMessage {
    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public interface IMediaObject {
        void serialize(Bundle bundle);

        void unserialize(Bundle bundle);
    }

    void toBundle(Bundle bundle) {
        bundle.putString("_sg_title", title);
        bundle.putString("_sg_description", description);
        bundle.putByteArray("_sg_thumbdata", thumbData);
        bundle.putString("_sg_object", mediaObject.getClass().getName());
        mediaObject.serialize(bundle);
    }

    static SGMediaMessage fromBundle(Bundle bundle) {
        SGMediaMessage msg = new SGMediaMessage();
        msg.title = bundle.getString("_sg_title");
        msg.description = bundle.getString("_sg_description");
        msg.thumbData = bundle.getByteArray("_sg_thumbdata");
        try {
            msg.mediaObject = (IMediaObject) Class.forName(bundle.getString("_sg_object")).newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        msg.mediaObject.unserialize(bundle);
        return msg;
    }
}
