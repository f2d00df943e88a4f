/*
 * Downloads remote images over HTTP, rescales bitmaps, and caches downloaded pictures in fixed
 * folders under LinkerData/Cach on external storage. It also offers a helper that reuses one
 * static Toast for messages. The loaders open an HttpURLConnection and decode the stream with
 * BitmapFactory. They return null when the URL lacks "http" or when nothing can be fetched or
 * decoded. savePic encodes an in-memory bitmap under a caller-chosen name, while savePicture
 * streams the raw bytes and reuses an existing non-empty file.
 */
package com.welmemex.msmedia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class RomoteFileLoader {

    private static final String TAG = "ShowMessage";
    private Context context;
    private ImageFileCache fileCache = new ImageFileCache();

    /**
     * 输出提示信息
     */
    public static void showMsg(Context context, String string) {
        if (context != null) {
            getToast(context, string, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Single Toast shared by every caller, so repeated messages update one toast rather than
     * creating a new one each time.
     */
    private static Toast toast = null;

    /**
     * @Description: TODO 获取当前的Toast
     */
    public static Toast getToast(Context context, String hint, int duration) {
        // Once the toast exists, only its text changes: the context and duration passed on later
        // calls are ignored, so the first caller's duration sticks.
        if (toast != null) {
            toast.setText(hint);
        } else {
            toast = Toast.makeText(context, hint, duration);
        }
        return toast;
    }

    /**
     * listView中图片自适应大小读取
     *
     * @param url
     * @return
     */
    public Bitmap returnBitMap(String url, int w, int h) {
        URL myFileUrl = null;
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            // Any string without "http" is rejected up front, so a local path such as
            // /storage/a.jpg returns null without touching the network.
            if (!url.contains("http")) {
                return null;
            }
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            Log.e(TAG, "exception", e);
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            // The 500 ms connect timeout keeps the wait short; a timeout surfaces as an
            // IOException and the method returns null.
            conn.setConnectTimeout(500);
            conn.setDoInput(true);
            conn.connect();
            // Only a 200 response is decoded; any other status leaves is null and the method
            // returns null.
            if (conn.getResponseCode() == 200) {
                is = conn.getInputStream();
            }
            if (is == null) {
                return null;
            }

            bitmap = BitmapFactory.decodeStream(is);
            if (bitmap == null) {
                return null;
            }
            int bitmapWidth = bitmap.getWidth();
            Log.i("width:", "" + bitmapWidth);
            int bitmapHeight = bitmap.getHeight();
            Log.i("height", "" + bitmapHeight);

            // A zero width or height means keep that dimension: for a 400x300 image with w=200 and
            // h=0, the scales are 0.5 and 1.0, giving a 200x300 result.
            int newWidth = w;
            if (newWidth == 0) {
                newWidth = bitmapWidth;
            }
            int newHeight = h;
            if (newHeight == 0) {
                newHeight = bitmapHeight;
            }

            float scaleWidth = ((float) newWidth) / bitmapWidth;
            float scaleHeight = ((float) newHeight) / bitmapHeight;

            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);

            Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
            // The full-size source is recycled once the scaled copy exists, freeing its pixels
            // since only resizeBmp is returned.
            bitmap.recycle();
            is.close();
            return resizeBmp;
        } catch (IOException e) {
            Log.e(TAG, "exception", e);
            return null;
        }
    }

    /**
     * Fetches the image at its original size with the connection's default connect timeout and no
     * response-code check; an error status surfaces as an IOException from getInputStream.
     */
    public static Bitmap returnBitMap(String url) {
        URL myFileUrl = null;
        Bitmap bitmap = null;
        if ("".equals(url) || url == null) {
            return null;
        }
        try {
            if (!url.contains("http")) {
                return null;
            }
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            Log.e(TAG, "exception", e);
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            if (bitmap == null) {
                return null;
            }
            is.close();
            return bitmap;
        } catch (IOException e) {
            Log.e(TAG, "exception", e);
            // If decoding succeeded but closing the stream failed, the decoded bitmap is still
            // returned; otherwise this is null.
            return bitmap;
        }

    }

    /**
     * Returns 1 on success and -1 if creating, opening, flushing or closing the file fails; a
     * failed createNewFile is only recorded, and opening the stream is still attempted.
     */
    public static int savePic(Bitmap mBitmap, String picUrl, String segmentId) {
        int result = 1;
        String pic = picUrl.substring(picUrl.lastIndexOf("/") + 1);
        // The saved name is segmentId plus the extension of the URL's last path segment, e.g. a
        // URL ending in /photo.jpg with segmentId 42 gives 42.jpg; a segment with no dot makes
        // substring(-1) throw.
        String picName = segmentId + pic.substring(pic.lastIndexOf("."));
        String path = Environment.getExternalStorageDirectory().getPath() + "/LinkerData/Cach/picture/";
        File parent = new File(path);
        File picFile = new File(path, picName);

        if (!parent.exists()) {
            parent.mkdirs();
        }
        try {
            picFile.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
            result = -1;
        }

        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(picFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            result = -1;
        }
        // the file could not be opened, nothing to write to
        if (fOut == null) {
            return result;
        }
        // The bitmap is always encoded as PNG whatever extension the name carries; PNG is
        // lossless, so the quality value 100 has no effect.
        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
            result = -1;
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
            result = -1;
        }
        return result;

    }

    /**
     * 改变Photo Image大小
     *
     * @param w
     * @return
     */
    public Drawable resizeImage(Bitmap bitmap, int w, int h) {
        // Scales to exactly w by h without keeping the aspect ratio: a 400x300 bitmap with w=100
        // and h=100 gives scales 0.25 and about 0.333. Both sizes should be positive.
        Bitmap BitmapOrg = bitmap;

        int width = BitmapOrg.getWidth();
        int height = BitmapOrg.getHeight();
        int newWidth = w;
        int newHeight = h;
        Log.i("w:", w + "-->h:" + h);

        // calculate the scale
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        Log.i("w:", scaleWidth + "-->h:" + scaleHeight);

        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the Bitmap
        matrix.postScale(scaleWidth, scaleHeight);

        // recreate the new Bitmap
        Bitmap resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, width, height, matrix, true);

        Log.i("rw", "rw:" + resizedBitmap.getWidth() + ",rh:" + resizedBitmap.getHeight());

        // make a Drawable from Bitmap to allow to set the BitMap
        // to the ImageView, ImageButton or what ever
        return new BitmapDrawable(resizedBitmap);
    }


    /**
     * Creates a videos folder at the external storage root only when that storage is mounted;
     * otherwise it does nothing and reports nothing.
     */
    public static void createSDCardDir() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            String path = sdcardDir.getPath() + "/videos";
            File path1 = new File(path);
            if (!path1.exists()) {
                path1.mkdirs();
            }
        }

    }


    /**
     * 获取照片详情对象
     *
     * @param url
     * @return
     */
    public static Bitmap returnBitMap2(String url) {
        // Same fetch as the static returnBitMap, but with a 2-second connect timeout; the decode
        // result, possibly null, is returned after the stream is closed.
        URL myFileUrl = null;
        Bitmap bitmap = null;
        if ("".equals(url) || url == null) {
            return null;
        }
        try {
            if (!url.contains("http")) {
                return null;
            }
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            Log.e(TAG, "exception", e);
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.setConnectTimeout(2 * 1000);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (IOException e) {
            Log.e(TAG, "exception", e);
            return bitmap;
        }
    }


    /**
     * 保存评论中的图片信息
     *
     * @param picUrl 网络图片路径
     * @return 本地图片路径
     */
    public static String savePicture(String picUrl) {
        // Files are cached by the URL's last path segment, so a URL ending in /abc.png maps to
        // CommentPicture/abc.png, and two URLs with the same file name share one file.
        String imagePath = null;
        if (picUrl == null || "".equals(picUrl)) {
            return null;
        }
        OutputStream output = null;
        InputStream istream = null;
        //本地文件夹路径
        final String path = Environment.getExternalStorageDirectory().getPath() + "/LinkerData/Cach/CommentPicture";
        //提取图片名字
        String picName = picUrl.substring(picUrl.lastIndexOf("/") + 1);
        File picFile = null;
        try {
            picFile = new File(path, picName);
            try {
                File parent = picFile.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                // A missing file is created empty before downloading; an existing file is returned
                // at once only if it has content, so an empty leftover is downloaded into again.
                if (!picFile.exists()) {
                    picFile.createNewFile();
                } else {
                    imagePath = picFile.getPath();
                    if (picFile.length() != 0) {
                        return imagePath;
                    }
                }
                //联网下载
                HttpURLConnection connection = (HttpURLConnection) new URL(picUrl).openConnection();
                connection.setConnectTimeout(5000);
                connection.setRequestMethod("GET");
                // Any non-200 status returns null before anything is written.
                if (connection.getResponseCode() == 200) {
                    istream = connection.getInputStream();
                } else {
                    return null;
                }
                output = new FileOutputStream(picFile);
                byte[] buffer = new byte[1024];
                if (output != null && istream != null) {
                    int lenght;
                    // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                    while ((lenght = istream.read(buffer)) > 0) {
                        output.write(buffer, 0, lenght);
                    }
                    output.flush();
                }
            } catch (Exception e) {
                Log.w(TAG, e);
                // Deleting on failure keeps a partial image from passing the non-empty check and
                // being served from the cache on the next call.
                picFile.delete();
                return null;
            } finally {
                // Runs on every path out of the inner try, including the early returns.
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        Log.e(TAG, "exception", e);
                    }
                }
                if (istream != null) {
                    try {
                        istream.close();
                    } catch (IOException e) {
                        Log.e(TAG, "exception", e);
                    }
                }
            }
            return picFile.getPath();
        } catch (Exception e) {
            Log.w(TAG, e);
            return null;
        }
    }
}
