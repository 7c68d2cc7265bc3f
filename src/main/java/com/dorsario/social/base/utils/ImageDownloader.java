/*
 * Fetches image bytes off the main thread as an AsyncTask, using only the first DownloadParams. It
 * downloads http and https URLs with OkHttp and reads anything else as a local file path. Both
 * paths pass the bytes through ImageUtil.scaleImage with the requested size in megabytes.
 * onPostExecute then hands the result, or null on any failure, to the listener.
 */
package com.dorsario.social.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ImageDownloader extends AsyncTask<DownloadParams, String, byte[]> {

    /**
     * Milliseconds, applied separately as the connect timeout and the read timeout.
     */
    private final int TIMEOUT = 1500;

    /**
     * Per-download state copied from DownloadParams at the start of downloadImage;
     * loadLocalImageByPath reads ImageSize from this field, so it must be set before the local
     * path runs.
     */
    private double ImageSize = -1;

    private String DownloadUrl = "";

    private IDownloadListener listener;

    public ImageDownloader(IDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    protected byte[]  doInBackground(DownloadParams... downloadParams) {
        return downloadImage(downloadParams[0]);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Runs on the main thread after doInBackground returns; with a null listener the result is
     * dropped.
     */
    @Override
    protected void onPostExecute(byte[] result) {
        super.onPostExecute(result);
        if (this.listener != null) {
            this.listener.onDownloadFinish(result);
        }
    }

    private byte[] downloadImage(DownloadParams downloadParams) {
        ImageSize = downloadParams.imageSize;
        DownloadUrl = downloadParams.downloadUrl;
        try {
            if (isNetworkImageUrl(DownloadUrl)) {
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                        .readTimeout(TIMEOUT, TimeUnit.MILLISECONDS).build();

                Request request = new Request.Builder()
                        .url(DownloadUrl)
                        .build();
                Call call = client.newCall(request);

                // execute() blocks, which doInBackground allows. An error status gives no bytes.
                Response response = call.execute();
                byte[] imageBytes = response.isSuccessful() ? response.body().bytes() : null;
               return ImageUtil.scaleImage(imageBytes, ImageSize);
            } else {
                return loadLocalImageByPath(DownloadUrl);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    private boolean isNetworkImageUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.startsWith("https://") || url.startsWith("http://");
    }

    private byte[] loadLocalImageByPath(String imagePath) {
        try {
            String uri = imagePath;
            // A file:/ prefix is rewritten to a plain path, so file:/sdcard/a.png becomes
            // /sdcard/a.png; decodeFile returns null for an unreadable file, and each later step
            // passes that null through.
            if (!TextUtils.isEmpty(uri) && (uri.startsWith("file:/"))) {
                uri = uri.replace("file:/", "/");
            }
            Bitmap bitmap = BitmapFactory.decodeFile(uri);
            byte[] byteImage = ImageUtil.bitmapToByte(bitmap);
            return ImageUtil.scaleImage(byteImage, ImageSize);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    public interface IDownloadListener {
         void onDownloadFinish(byte[] result);
    }
}
