/*
 * Loads and shapes images for sharing: GetLocalOrNetBitmap and extractThumbNail produce Bitmaps,
 * bmpToByteArray turns one into PNG bytes, and readFromFile reads raw bytes from a file. Failures
 * come back as null rather than as exceptions, so every caller must check the result.
 */
package org.cocos2dx.thirdparty;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;

/**
 * 分享用的图片和文件工具
 */
public class Util
{
    // 从本地（file:路径）或网络地址读取图片，失败返回 null
    public static Bitmap GetLocalOrNetBitmap(String url)
    {
        try
        {
            // URL accepts both file: and network schemes, so one path serves local and remote
            // images; decodeStream gives null for data that is not an image.
            InputStream in = new URL(url).openStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    // 图片转 PNG 字节
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle)
    {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect; the recycle comes after
        // compress, once the bytes are already in output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) bmp.recycle();
        return output.toByteArray();
    }

    // 从 offset 读 len 字节，len 为 -1 时读到文件末尾；文件不存在返回 null
    public static byte[] readFromFile(String fileName, int offset, int len)
    {
        File file = new File(fileName);
        if (!file.exists()) return null;
        // The length is cast to int, so reading to the end only works for files under 2 GB; if the
        // file ends before offset plus len, readFully throws and the method returns null.
        if (len == -1) len = (int) file.length();
        try
        {
            RandomAccessFile in = new RandomAccessFile(fileName, "r");
            byte[] b = new byte[len];
            in.seek(offset);
            in.readFully(b);
            in.close();
            return b;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    // 缩略图，crop 为 true 时按宽高比裁掉多余的边再缩放
    public static Bitmap extractThumbNail(final String path, final int height, final int width, final boolean crop)
    {
        Bitmap bm = BitmapFactory.decodeFile(path);
        if (bm == null) return null;
        if (crop)
        {
            // Example with height 100 and width 100 on a 200x100 image: w = min(200, 100*100/100)
            // = 100 and h = min(100, 200*100/100) = 100, so a centred 100x100 square starting at x
            // 50, y 0 is cut out before scaling.
            int w = Math.min(bm.getWidth(), bm.getHeight() * width / height);
            int h = Math.min(bm.getHeight(), bm.getWidth() * height / width);
            bm = Bitmap.createBitmap(bm, (bm.getWidth() - w) / 2, (bm.getHeight() - h) / 2, w, h);
        }
        // Without crop the whole image is stretched to width by height, whatever its aspect ratio.
        return Bitmap.createScaledBitmap(bm, width, height, true);
    }
}
