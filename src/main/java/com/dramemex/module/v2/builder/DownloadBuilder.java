/*
 * Runs one APK update from a fluent setup: each setter stores a flag and returns this, then
 * executeMission either asks the user first or goes straight to download. download reuses a file
 * already on disk, or shows the optional progress dialog and notification and streams the file on
 * a worker thread. Every UI change from that thread is posted through mainHandler, so it runs on
 * the main thread, where finish removes the progress UI before the installer or the failure dialog
 * appears. progressDialog and notification are the state these steps share.
 */
package com.dramemex.module.v2.builder;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dramemex.module.v2.callback.ForceUpdateListener;
import com.facebook.common.logging.FLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One app update: asks the user (unless direct), downloads the APK off the main thread, and
 * starts the package installer for it. Silent downloads show nothing until the installer.
 */
public class DownloadBuilder {
    private static final String TAG = "@terminus/react-native-appupdate";
    private static final String CHANNEL_ID = "app_update";
    private static final int NOTIFICATION_ID = 1;

    private final UIData uiData;
    /**
     * The worker thread posts progress, completion and failure through this handler, so dialog and
     * notification calls run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ForceUpdateListener forceUpdateListener;
    /**
     * Wins over showDownloadingDialog, showNotification and showDownloadFailDialog, and also skips
     * the confirm dialog.
     */
    private boolean silentDownload;
    /**
     * Without it, a file already at the target path goes straight to the installer and nothing is
     * downloaded.
     */
    private boolean forceRedownload;
    private boolean showDownloadingDialog = true;
    private boolean useInternalStorage;
    private boolean showNotification = true;
    private NotificationBuilder notificationBuilder;
    private boolean showDownloadFailDialog = true;
    /**
     * Skips only the confirm dialog. Progress and failure UI still follow their own flags.
     */
    private boolean directDownload;
    /**
     * When set, it is used as the directory exactly as given, and useInternalStorage is ignored.
     */
    private String downloadAPKPath;

    /**
     * Both are non-null only while progress UI is up. finish resets them to null, so a retry
     * builds fresh ones.
     */
    private ProgressDialog progressDialog;
    private Notification.Builder notification;

    public DownloadBuilder(UIData uiData) {
        this.uiData = uiData;
    }

    public DownloadBuilder setForceUpdateListener(ForceUpdateListener forceUpdateListener) {
        this.forceUpdateListener = forceUpdateListener;
        return this;
    }

    public DownloadBuilder setSilentDownload(boolean silentDownload) {
        this.silentDownload = silentDownload;
        return this;
    }

    public DownloadBuilder setForceRedownload(boolean forceRedownload) {
        this.forceRedownload = forceRedownload;
        return this;
    }

    public DownloadBuilder setShowDownloadingDialog(boolean showDownloadingDialog) {
        this.showDownloadingDialog = showDownloadingDialog;
        return this;
    }

    public DownloadBuilder setUseInternalStorage(boolean useInternalStorage) {
        this.useInternalStorage = useInternalStorage;
        return this;
    }

    public DownloadBuilder setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
        return this;
    }

    public DownloadBuilder setNotificationBuilder(NotificationBuilder notificationBuilder) {
        this.notificationBuilder = notificationBuilder;
        return this;
    }

    public DownloadBuilder setShowDownloadFailDialog(boolean showDownloadFailDialog) {
        this.showDownloadFailDialog = showDownloadFailDialog;
        return this;
    }

    public DownloadBuilder setDirectDownload(boolean directDownload) {
        this.directDownload = directDownload;
        return this;
    }

    public DownloadBuilder setDownloadAPKPath(String downloadAPKPath) {
        this.downloadAPKPath = downloadAPKPath;
        return this;
    }

    /**
     * context shows the dialogs, so it must be an Activity unless the download is silent.
     */
    public void executeMission(final Context context) {
        if (directDownload || silentDownload) {
            download(context);
            return;
        }
        // The dialog is not cancelable, so back presses and outside taps can't close it and the
        // user must pick a button. The negative button closes it and then tells the listener, if
        // one is set.
        new AlertDialog.Builder(context)
                .setTitle(uiData.title)
                .setMessage(uiData.content)
                .setCancelable(false)
                .setPositiveButton("下载", (dialog, which) -> download(context))
                .setNegativeButton("取消", (dialog, which) -> {
                    if (forceUpdateListener != null) {
                        forceUpdateListener.onShouldForceUpdate();
                    }
                })
                .show();
    }

    /**
     * The URL's file name in the APK path; without a path set, in the app's files (internal) or
     * external cache directory.
     */
    private File apkFile(Context context) {
        String dir = downloadAPKPath != null ? downloadAPKPath
                : (useInternalStorage ? context.getFilesDir() : context.getExternalCacheDir()).getPath();
        String name = Uri.parse(uiData.downloadUrl).getLastPathSegment();
        return new File(dir, TextUtils.isEmpty(name) ? "update.apk" : name);
    }

    private void download(final Context context) {
        final File file = apkFile(context);
        // A file left by an earlier completed run is reused. A failed download deletes its partial
        // file, so a broken file is not mistaken for a finished one.
        if (file.exists() && !forceRedownload) {
            install(context, file);
            return;
        }
        // This runs on the calling thread, which must be the main thread for the dialog. The 0–100
        // scale matches the percent that fetch computes.
        if (!silentDownload && showDownloadingDialog) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle(uiData.title);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(100);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        if (!silentDownload && showNotification) {
            notification = createNotification(context);
            // The notification is posted once at 0 percent. showProgress then updates it under the
            // same id.
            notificationManager(context).notify(NOTIFICATION_ID, notification.build());
        }
        // Android forbids network I/O on the main thread, so the transfer runs on a new thread,
        // and every UI step after it is posted back.
        new Thread(() -> {
            try {
                fetch(context, file);
                FLog.i(TAG, "downloaded " + file);
                // This uses the same handler queue as the progress posts, so any progress updates
                // still pending run before finish removes the UI.
                mainHandler.post(() -> {
                    finish(context);
                    install(context, file);
                });
            } catch (IOException e) {
                FLog.w(TAG, "download failed: " + e);
                // Deleting the partial file makes the next attempt download again instead of
                // installing it.
                file.delete();
                mainHandler.post(() -> {
                    finish(context);
                    showFailed(context);
                });
            }
        }).start();
    }

    /**
     * Blocks, so it must run on the worker thread. It streams the body to the file in 8 KB chunks,
     * overwriting any earlier file, and posts progress only when the whole percent changes, so a
     * download sends at most about 101 progress posts.
     */
    private void fetch(final Context context, File file) throws IOException {
        Request request = new Request.Builder().url(uiData.downloadUrl).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // A non-2xx status becomes an IOException, so it takes the same failure path as a
            // network error.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            ResponseBody body = response.body();
            // This is -1 when the server sends no length, and then percent stays 0 for the whole
            // download.
            long total = body.contentLength();
            long done = 0;
            int shown = 0;
            // Creates a custom or missing directory before the output stream opens the file.
            file.getParentFile().mkdirs();
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    done += count;
                    // Computed in long, so done*100 does not overflow on large files. Example:
                    // total 2,000,000 and done 45,000 give 4,500,000 / 2,000,000 = 2 after
                    // truncation.
                    final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != shown) {
                        shown = percent;
                        mainHandler.post(() -> showProgress(context, percent));
                    }
                }
            }
        }
    }

    private NotificationManager notificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * From the NotificationBuilder when one is set, else from the update's title and content.
     */
    private Notification.Builder createNotification(Context context) {
        Notification.Builder builder;
        // From Android O a notification needs a channel. Low importance keeps it silent, and
        // creating the same channel id again on later downloads is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager(context).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, uiData.title, NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // When a custom builder is set, its icon and all four texts are used as they stand, with
        // no per-field fallback for the ones it left unset.
        NotificationBuilder custom = notificationBuilder;
        // setOnlyAlertOnce stops each progress notify from alerting the user again.
        builder.setSmallIcon(custom != null ? custom.icon : android.R.drawable.stat_sys_download)
                .setTicker(custom != null ? custom.ticker : uiData.title)
                .setContentTitle(custom != null ? custom.contentTitle : uiData.title)
                .setContentText(custom != null ? custom.contentText : uiData.content)
                .setOnlyAlertOnce(true)
                .setProgress(100, 0, false);
        if (custom != null && custom.ringtone) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }
        return builder;
    }

    /**
     * Either field can be null, because its flag or silent mode kept it from being shown.
     */
    private void showProgress(Context context, int percent) {
        if (progressDialog != null) {
            progressDialog.setProgress(percent);
        }
        if (notification != null) {
            notification.setProgress(100, percent, false);
            notificationManager(context).notify(NOTIFICATION_ID, notification.build());
        }
    }

    private void finish(Context context) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (notification != null) {
            notificationManager(context).cancel(NOTIFICATION_ID);
            notification = null;
        }
    }

    private void showFailed(final Context context) {
        // Silent mode suppresses this dialog even when showDownloadFailDialog is true.
        if (silentDownload || !showDownloadFailDialog) {
            return;
        }
        // Retry runs download again, which fetches from the network because the failed file was
        // deleted. The negative button only closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle(uiData.title)
                .setMessage("下载失败")
                .setPositiveButton("重试", (dialog, which) -> download(context))
                .setNegativeButton("取消", null)
                .show();
    }

    private void install(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // Required when context is not an Activity, for example an application context in silent
        // mode.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
