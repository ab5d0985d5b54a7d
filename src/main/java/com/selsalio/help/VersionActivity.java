/*
 * Shows the installed app version and, when the user taps check, asks a remote service whether a
 * newer build exists. getVersion runs in onCreate and records currentVersionCode, which the later
 * comparison depends on. checkVersion parses the reply into newVersionName and newVersionInfo,
 * which showUpdateDialog then reads. Confirming the dialog hands the package download to the
 * system DownloadManager, writing into a folder on public external storage.
 */
package com.selsalio.help;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selsalio.EzManage.R;
import com.selsalio.api.SelsalioAPIs;
import com.selsalio.common.UpdateApp;
import com.selsalio.listener.DataReceiveListener;
import com.selsalio.utils.DownloadManagerPro;
import com.selsalio.utils.LocaleUtils;

import java.io.File;

import org.json.JSONObject;

public class VersionActivity extends AppCompatActivity {

    private DownloadManager downloadManager;
    private DownloadManagerPro downloadManagerPro;

    /**
     * The same folder and file name build both apkFilePath and the download destination, so the
     * delete step targets the file the download will write.
     */
    private static final String DOWNLOAD_FOLDER_NAME = "Selsalio";
    private static final String DOWNLOAD_FILE_NAME = "EzManage.apk";
    private static final String APK_URL = "http://203.0.113.10/files/EzManage.apk";
    /**
     * Sent to getNewVersion to say which app's release data to return.
     */
    private static final String APPNAME = "EzManage";

    private ListView versionListView;

    /**
     * Stays 0 if the package lookup in getVersion fails, so any positive remote code then counts
     * as newer.
     */
    private int currentVersionCode = 0;
    private int newVersionCode = 0;
    private TextView curVersionText;
    private TextView checkVersion;

    private String newVersionName = "";
    /**
     * Built up by appending lines, which is why checkVersion clears it before each request.
     */
    private String newVersionInfo = "";
    private UpdateApp updateApp;
    private String apkFilePath = (Environment.getExternalStorageDirectory()
            .getAbsolutePath()) + File.separator + DOWNLOAD_FOLDER_NAME + File.separator
            + DOWNLOAD_FILE_NAME;

    private long downloadId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.version);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_version);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        curVersionText = (TextView) findViewById(R.id.curVersion);
        checkVersion = (TextView) findViewById(R.id.checkVersion);
        // Also sets currentVersionCode as a side effect, before any check can run.
        curVersionText.setText(getVersion());
        checkVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkVersion();
            }
        });

        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        downloadManagerPro = new DownloadManagerPro(downloadManager);
    }

    private void checkVersion() {
        // Without this reset, notes from an earlier tap would be repeated in the next dialog.
        newVersionInfo = "";
        SelsalioAPIs.getNewVersion(APPNAME, new DataReceiveListener() {

            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    String language = LocaleUtils.getLocale();
                    // The code arrives as a string. A non-numeric value throws, and the catch
                    // below then shows the "latest version" toast.
                    newVersionCode = Integer.parseInt(object.getString("versionCode"));
                    newVersionName = object.getString("versionName");
                    // A locale of "zh" reads the Chinese notes, and any other locale reads the
                    // English ones.
                    if (language.equals("zh")) {
                        // Splits on a literal "|", escaped because split takes a regex. Each part
                        // goes on its own line, so "a|b" becomes "a\nb\n".
                        String[] info1 = object.getString("cn_updateDescription").split("\\|");
                        for (String txt : info1) {
                            newVersionInfo = newVersionInfo + txt + "\n";
                        }
                    } else {
                        String[] info1 = object.getString("en_updateDescription").split("\\|");
                        for (String txt : info1) {
                            newVersionInfo = newVersionInfo + txt + "\n";
                        }
                    }


                    // Only a strictly higher code offers an update. A remote 12 against an
                    // installed 12 shows the "latest version" toast.
                    if (newVersionCode > currentVersionCode) {
                        showUpdateDialog();
                    } else {
                        Toast temp = Toast.makeText(VersionActivity.this, getResources().getString(R.string.about_check_latest), Toast.LENGTH_LONG);
                        temp.setGravity(Gravity.CENTER, 0, 0);
                        temp.show();
                    }
                } catch (Exception e) {
                    // Any parse or key error falls back to the same message as having no update.
                    Toast temp = Toast.makeText(VersionActivity.this, getResources().getString(R.string.about_check_latest), Toast.LENGTH_LONG);
                    temp.setGravity(Gravity.CENTER, 0, 0);
                    temp.show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String error) {
                // Called when the request itself fails, as opposed to returning unusable data.
                Toast temp = Toast.makeText(VersionActivity.this, getResources().getString(R.string.networkError), Toast.LENGTH_LONG);
                temp.setGravity(Gravity.CENTER, 0, 0);
                temp.show();
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB) protected void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(VersionActivity.this);
        builder.setTitle(getString(R.string.about_found_new_version));
        // The dialog message is the version name prefixed with "v", followed by the release notes
        // one per line.
        builder.setMessage("v" + newVersionName + "\n" + newVersionInfo);

        builder.setPositiveButton(getString(R.string.about_download_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // Creates the public download folder if it is absent or not a directory, before
                // the request points into it.
                File file = Environment.getExternalStoragePublicDirectory(DOWNLOAD_FOLDER_NAME);
                if (!file.exists() || !file.isDirectory()) {
                    file.mkdirs();
                }
                // Removes an earlier download at the same path before a new one is queued.
                if (new File(apkFilePath).exists()) {
                    new File(apkFilePath).delete();
                }
                try {
                    DownloadManager.Request request = new DownloadManager.Request(
                            Uri.parse(APK_URL));
                    request.setDestinationInExternalPublicDir(DOWNLOAD_FOLDER_NAME,
                            DOWNLOAD_FILE_NAME);
                    request.setTitle("Downloading");
                    request.setDescription("EzViewer v" + newVersionName);
                    // Keeps a system notification visible while downloading and after the download
                    // completes.
                    request.setNotificationVisibility(DownloadManager.Request
                            .VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setVisibleInDownloadsUi(false);
                    // Tags the file as an Android package, so the completed download is treated as
                    // installable.
                    request.setMimeType("application/vnd.android.package-archive");
                    // The transfer then continues in the system service even if this activity
                    // closes.
                    downloadId = downloadManager.enqueue(request);
                    Toast wtoast = Toast.makeText(getApplicationContext(), "Downloading...", Toast.LENGTH_SHORT);
                    wtoast.setGravity(Gravity.CENTER, 0, 0);
                    wtoast.show();

                } catch (Exception e) {
                    // Any exception from building or queueing the request produces the
                    // download-error toast instead of a crash.
                    Toast temp = Toast.makeText(getApplicationContext(), getResources().getString(R.string.download_error), Toast.LENGTH_SHORT);
                    temp.setGravity(Gravity.CENTER, 0, 0);
                    temp.show();
                }
            }
        });

        // The empty handler only lets the dialog dismiss itself.
        builder.setNegativeButton(getString(R.string.about_download_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Returns the version label text followed by versionName, and stores versionCode for
     * checkVersion. On any lookup exception it returns the label with "NA" and leaves the code
     * unchanged.
     */
    public String getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName;
            currentVersionCode = info.versionCode;
            return getString(R.string.appsofewareVersion) + version;
        } catch (Exception e) {
            e.printStackTrace();
            return getString(R.string.appsofewareVersion) + "NA";
        }
    }
}
