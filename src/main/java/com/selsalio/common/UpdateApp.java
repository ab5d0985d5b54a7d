/*
 * Checks a remote service for a newer build of the installed app, then downloads, verifies and
 * installs its APK. checkUpdate starts a worker thread that reads the installed version and the
 * server's JSON reply, then posts message 0 to downHandler, which closes the wait dialog and calls
 * check to choose a prompt. Accepting the prompt starts DownloadRunnable on another thread, which
 * streams the file to external storage and reports progress, completion or failure back through
 * downHandler with the codes 3, 1 and 2. The handler updates the notification, installs only after
 * the archive's signature matches the installed app, or shows a failure toast. Fields such as
 * progress, saveFileName and newVersionCode are written on worker threads and read on the
 * handler's thread.
 */
package com.selsalio.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.selsalio.EzManage.R;
import com.selsalio.help.VersionActivity;
import com.selsalio.service.impl.SelsaLioService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * apk更新
 */
public class UpdateApp {
    private Context mContext;
    //提示语
    private String updateTexts = "";

    //安装包url
    private String apkUrl = "http://downloads.example/files/EzManage.apk";

    private Dialog DownloadDialog;
    /* 额外注释:记录进度条数量 */
    private int progress;
    /* 额外注释:用于取消更新下载 */
    private boolean update = false;

    /* 额外注释:记录下载文件的路径 */
    private String SavePath;
    /**
     * Full path of the downloaded APK; set by the download thread and read by downHandler when the
     * download ends.
     */
    private String saveFileName = null;
    /**
     * These three values are the message codes downHandler switches on: 3 redraws progress, 1
     * finishes and 2 reports failure.
     */
    private int DOWNLOADING = 3;
    private int DOWNLOAD_OVER = 1;
    private int DOWNLOAD_FAULT = 2;
    /**
     * Both are created by DownloadRunnable, so downHandler's cases 1, 2 and 3 assume a download
     * has already started.
     */
    private NotificationManager notificationManager;
    private Notification notification;
    private Thread downloadThread;

    private String curVersion;   //当前版本
    private String newVersion;
    private int curVersionCode; //当前版本号
    private int newVersionCode;
    private ProgressBar updateProgressBar;

    private ProgressDialog pDialog;
    private Thread mThread = null;

    private Dialog TipsDialog;

    public UpdateApp(Context context) {
        this.mContext = context;
    }


    /**
     * 获取远程服务版本
     */
    public void checkUpdate() {
        // Runs at most once per instance: mThread is never cleared, so later calls do nothing.
        if (mThread == null) {
            mThread = new Thread(runnable);
            pDialog = ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.str_HistoryMainActivity_WaitQuery));
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setCancelable(true);
            mThread.start();
        }
    }

    /**
     * 比较版本
     */
    public void check() {

        // Example: installed 5, server 7 gives flag 2 (update prompt); server 0 with installed 5
        // gives flag 0 (error text); server 3 with installed 5 matches no branch and shows no
        // dialog.
        if (newVersionCode > curVersionCode) {
            tipsDialog(2);
        } else if (newVersionCode == curVersionCode) {
            tipsDialog(1);
        } else if (newVersionCode == 0) {
            tipsDialog(0);
        }

    }


    /**
     * Runs off the main thread because getVersionCode makes a network request; the result is
     * handed back as message 0.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            //自动检查版本更新
            getVersionCode();
            downHandler.sendEmptyMessage(0);
        }
    };

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs UpdateApp, and every case runs there.
     */
    private Handler downHandler = new android.os.Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // 下载完成
                case 1:
                    // A downloaded file whose signer differs from the installed app is routed back
                    // through this handler as a failure, so it is never installed.
                    if (!hasSameSigner(saveFileName)) {
                        sendEmptyMessage(DOWNLOAD_FAULT);
                        break;
                    }
                    notificationManager.cancelAll();
                    installApk(saveFileName);
                    break;
                // 下载失败
                case 2:
                    notificationManager.cancelAll();
                    Toast toast = Toast.makeText(mContext, mContext.getResources().getString(R.string.updateFail), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
                case 3:
                    // Reads the progress value last written by the download thread; the layout is
                    // the same one used for the notification's RemoteViews.
                    notification.contentView.setProgressBar(R.id.updateprogress, 100, progress, false);
                    notification.contentView.setTextViewText(R.id.updateText, progress + "%");
                    notificationManager.notify(0, notification);
                    break;
                case 0:
                    // 显示提示框
                    if (pDialog != null) {
                        pDialog.cancel();
                    }
                    // Runs only after the wait dialog closes, so the prompt appears on top of it
                    // rather than behind it.
                    check();
                    break;
            }
        }

    };

    /**
     * flag 0 shows the error text, 1 shows the no-update text, and 2 shows the update title, the
     * release notes in updateTexts and a button that starts the download.
     */
    private void tipsDialog(int flag) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        switch (flag) {
            case 0:
                builder.setMessage(mContext.getResources().getString(R.string.broastError));
                break;
            case 1:
                builder.setMessage(mContext.getResources().getString(R.string.non_update));

                break;
            case 2:
                builder.setTitle(mContext.getResources().getString(R.string.sofewareUpdate));
                builder.setMessage(mContext.getResources().getString(R.string.newVersion) + "\n" + updateTexts);
                builder.setPositiveButton(mContext.getResources().getString(R.string.now), new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        UpdateApk();
                    }
                });
                builder.setNegativeButton(mContext.getResources().getString(R.string.next), new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                break;
        }
        TipsDialog = builder.create();
        TipsDialog.show();
    }

    /* 额外注释:显示更新进度条 */
    private void downloadDialog() {
        // 构造软件下载对话框
        AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
        builder1.setTitle("正在更新");
        // 给下载对话框增加进度条
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.update, null);
        updateProgressBar = (ProgressBar) v.findViewById(R.id.updateprogress);
        builder1.setView(v);
        // 取消更新
        builder1.setNegativeButton("取消更新", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Setting update ends the read loop in DownloadRunnable after its current chunk.
                update = true;
            }
        });
        builder1.create();
        builder1.show();
        // 下载文件
        UpdateApk();
    }

    /* 额外注释:更新APK */
    private void UpdateApk() {
        // Each call starts a new thread; the download itself runs off the handler's thread.
        downloadThread = new Thread(DownloadRunnable);
        downloadThread.start();
    }

    /**
     * application updates upgrade to install the apk
     *
     * @param filename path of the downloaded apk
     */
    private boolean hasSameSigner(String filename) {
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(filename, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            // Returns true only when the archive parses, has the same package name as the running
            // app, carries at least one signature and its signature array equals the installed one
            // element by element; a lookup failure returns false.
            return archive != null && mContext.getPackageName().equals(archive.packageName)
                    && archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void installApk(String filename) {
        File file = new File(filename);
        Intent intent = new Intent();
        // Needed because mContext may not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        String type = "application/vnd.android.package-archive";
        intent.setDataAndType(Uri.fromFile(file), type);
        mContext.startActivity(intent);
    }

    /* 额外注释:执行下载操作 */
    private Runnable DownloadRunnable = new Runnable() {
        @Override
        public void run() {
            // Posts the notification before any bytes are read; tapping it opens VersionActivity.
            notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notification = new Notification(R.drawable.app_ico, "Downloading", System.currentTimeMillis());
            notification.contentView = new RemoteViews(mContext.getPackageName(), R.layout.update);
            Intent intent = new Intent(mContext, VersionActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
            notification.contentIntent = contentIntent;
            notificationManager.notify(0, notification);
            // Without mounted external storage nothing is downloaded and no message is sent, so
            // the notification stays at its initial state.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String sdpath = Environment.getExternalStorageDirectory() + "";
                SavePath = sdpath + "/Download";
                try {
                    // 服务器上新版apk地址
                    URL url = new URL(apkUrl);
                    // 创建连接
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // 50 * 1200 = 60000 ms, a one-minute connect timeout.
                    conn.setConnectTimeout(50 * 1200);
                    conn.connect();

                    int length = conn.getContentLength();
                    if (length == 0)
                        // 下载失败
                        downHandler.sendEmptyMessage(DOWNLOAD_FAULT);
                    // 从服务器获取数据流
                    InputStream is = conn.getInputStream();

                    File file = new File(SavePath);
                    // 判断文件目录是否存在
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    // 本地文件地址
                    saveFileName = SavePath + "/SelsaLioEzManage.apk";
                    // Each download writes to the same fixed name, replacing any earlier file.
                    File apkFile = new File(saveFileName);
                    FileOutputStream fos = new FileOutputStream(apkFile);

                    int count = 0;
                    // 缓存
                    byte buf[] = new byte[8 * 1024];
                    // step holds the next threshold for a progress message. Example: the first
                    // read sends one and sets step to 10; later a message goes out only once
                    // progress reaches step + 10 (20, then 30 and so on), so the notification is
                    // redrawn about every 10%.
                    int step = 0;
                    // 写入到文件中
                    do {
                        // 获得读取的长度
                        int numread = is.read(buf);
                        count += numread;
                        // 计算进度条位置
                        progress = (int) (((float) count / (length - 1)) * 100);
                        // 每次增长10%

                        if (step == 0 || progress - 10 >= step) {
                            // Progress is count divided by (length - 1), times 100; with length
                            // 1001 and count 500 that is 500 / 1000 * 100 = 50.
                            step += 10;
                            // 更新进度
                            downHandler.sendEmptyMessage(DOWNLOADING);
                        }

                        // A negative read count marks the end of the stream; completion is
                        // signalled and the loop left before anything else is written.
                        if (numread < 0) {
                            // 下载完了
                            downHandler.sendEmptyMessage(DOWNLOAD_OVER);
                            break;
                        }
                        // 写入文件
                        fos.write(buf, 0, numread);
                    } while (!update);
                    // Reached both at end of stream and after a user cancel; in the cancel case no
                    // completion message is sent.
                    is.close();
                    fos.close();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    // Any connection, read or write error becomes a DOWNLOAD_FAULT message, which
                    // clears the notification and shows a toast.
                    downHandler.sendEmptyMessage(DOWNLOAD_FAULT);
                } catch (IOException e) {
                    downHandler.sendEmptyMessage(DOWNLOAD_FAULT);
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * Fills curVersion and curVersionCode from the installed package, then newVersionCode and
     * updateTexts from the server reply; if the reply is "ERROR" or the JSON cannot be parsed,
     * newVersionCode keeps its previous value, 0 on first use.
     */
    private void getVersionCode() {
        try {
            // 获取packagemanager的实例
            PackageManager packageManager = mContext.getPackageManager();
            // getPackageName()是你当前类的包名，0代表是获取版本信息
            PackageInfo packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            curVersion = packInfo.versionName;
            curVersionCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A blocking network call, which is why this method runs only on the worker thread.
        SelsaLioService server = new SelsaLioService();
        String result = server.getApkVersionCode("EzManage");
        if (!result.equals("ERROR")) {
            try {
                JSONObject jo = new JSONObject(result);
                // The device language picks the release notes: "zh" uses the Chinese field, any
                // other language the English one.
                String l = Locale.getDefault().getLanguage();
                if ("zh".equals(l)) {
                    // The literal string "null" means the server has no code, and
                    // newVersionCode then stays 0.
                    if (!jo.getString("versionCode").equals("null")) {
                        newVersionCode = Integer.parseInt(jo.getString("versionCode"));
                    }
                    // Notes are pipe-separated; "a|b" is appended to updateTexts as "a\nb\n",
                    // added to whatever updateTexts already holds.
                    String[] strs = jo.getString("cn_updateDescription").split("\\|");
                    for (String str : strs) {
                        updateTexts += str + "\n";
                    }
                } else {
                    if (!jo.getString("versionCode").equals("null")) {
                        newVersionCode = Integer.parseInt(jo.getString("versionCode"));
                    }
                    String[] strs = jo.getString("en_updateDescription").split("\\|");
                    for (String str : strs) {
                        updateTexts += str + "\n";
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
