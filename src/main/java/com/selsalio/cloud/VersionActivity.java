/*
 * Shows the installed app's version, then on request asks a remote service for the newest version
 * and offers to download it. getVersion fills currentVersionCode when the activity is created. The
 * checkVersion callback fills the newVersion fields, and showUpdateDialog reads them to build its
 * prompt and download request. The dialog stores the DownloadManager id in downloadId.
 * CompleteReceiver, registered for the activity's lifetime, matches finished downloads against
 * that id and passes the file to install, which starts the installer only when the archive's
 * signatures match the installed app's.
 */
package com.selsalio.cloud;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selsalio.EzManage.R;
import com.selsalio.api.SelsalioAPIs;
import com.selsalio.listener.DataReceiveListener;
import com.selsalio.utils.DownloadManagerPro;
import com.selsalio.utils.LocaleUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;

public class VersionActivity extends AppCompatActivity {

    private static final int MSG_QUERY_NEED_UPDATE 	 = 0;
	private static final int MSG_QUERY_NOT_NEED_UPDATE  = 1;

	private TextView tvVersion;

	/**
	 * Set by getVersion in onCreate; it stays 0 if the package lookup fails, and then any positive
	 * remote version code counts as newer.
	 */
	private int currentVersionCode = 0;
	private int newVersionCode = 0;
	private String newVersionName = "";
	/**
	 * Built up line by line in checkVersion from the remote description and shown in the update
	 * dialog.
	 */
	private String newVersionInfo = "";

	//download & install
	private static final String APK_URL = "http://203.0.113.10/files/EzManage.apk";

	private static final String DOWNLOAD_FOLDER_NAME = "Selsalio";
	private static final String DOWNLOAD_FILE_NAME = "EzManage.apk";
	private static final String APPNAME="EzManage";

	private DownloadManager downloadManager;
	private DownloadManagerPro downloadManagerPro;
	private CompleteReceiver completeReceiver;
	private static final String KEY_NAME_DOWNLOAD_ID = "downloadId";
	/**
	 * Stays 0 until the first enqueue; CompleteReceiver acts only on the broadcast whose id equals
	 * this value.
	 */
	private long downloadId = 0;

	/**
	 * Must name the same file that setDestinationInExternalPublicDir(DOWNLOAD_FOLDER_NAME,
	 * DOWNLOAD_FILE_NAME) writes, e.g. "<external root>/Selsalio/EzManage.apk", so the stale-file
	 * delete targets the download.
	 */
	private String apkFilePath = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())
			.append(File.separator).append(DOWNLOAD_FOLDER_NAME)
			.append(File.separator).append(DOWNLOAD_FILE_NAME)
			.toString();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.title_activity_about);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		tvVersion = (TextView) findViewById(R.id.textView_version);
        // Must run before any version check, because it also sets currentVersionCode, the value
        // the remote code is compared against.
        String versionName = getVersion();
        tvVersion.setText(versionName);

        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        downloadManagerPro = new DownloadManagerPro(downloadManager);

		// Registered here and unregistered in onDestroy, so completion broadcasts reach the
		// activity only while it exists.
		completeReceiver = new CompleteReceiver();

		/** register download success broadcast **/
		registerReceiver(completeReceiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate; without it the receiver would outlive
		// the activity.
		unregisterReceiver(completeReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts as true so the up arrow counts as handled; other items get the superclass result.
		boolean ret = true;
		
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		
        return ret;
    }

    /**
     * Dispatches taps on the about-screen rows by view id; ids not listed are ignored.
     */
    public void onClick(View v){
        switch (v.getId()){
            case R.id.layout_about_rating:
            	goForRating();
                break;
			case R.id.layout_about_checkupdate:
				// The download needs storage write access; it is asked for here, and the check goes on.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 100);
				}
				checkVersion();
				break;
			case R.id.layout_about_share:
				goForShare();
				break;
        }
    }

	/**
	 * On API 23 and up, runs the version check at once if storage write access is granted;
	 * otherwise it asks for that access. Below API 23 it does nothing.
	 */
	private void checkPermission() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 检测sdk版本是否>=23
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				checkVersion();
			} else {
				// True when the user has denied the permission before without choosing never to be
				// asked again; the toast is shown only then.
				if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					Toast.makeText(this, "\u82e5\u4e0d\u901a\u8fc7\u6b64\u6743\u9650\u5219\u65e0\u6cd5\u6253\u7535\u8bdd", Toast.LENGTH_LONG).show();
				}
				requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 100);
			}
		}
	}

	private void goForShare(){
	}

    private void goForRating() {
		// Opens the store page for this package; if no app handles market URIs, the exception is
		// swallowed and nothing happens.
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
		}
	}
    
	private void checkVersion() {

		// Reset so that a repeated check does not append the release notes a second time.
		newVersionInfo = "";
		SelsalioAPIs.getNewVersion("EzManage", new DataReceiveListener() {
			@Override
			public void onSuccess(String result){
				try {
					JSONObject jsonObject = new JSONObject(result);
					String language_info= LocaleUtils.getLocale();
					// The reply carries versionCode as a string; a non-numeric value throws and
					// falls through to the catch block below.
					newVersionCode = Integer.parseInt(jsonObject.getString("versionCode"));
					newVersionName = jsonObject.getString("versionName");
					// The Chinese locale reads the cn description, any other locale the en one.
					// Notes are pipe-separated, so "Fix A|Fix B" becomes "Fix A\nFix B\n".
					if(language_info.equals("zh")) {
						String[] uif = jsonObject.getString("cn_updateDescription").split("\\|");
						for (String info : uif) {
							newVersionInfo += info + "\n";
						}
					}
					else {
						String[] uif = jsonObject.getString("en_updateDescription").split("\\|");
						for (String info : uif) {
							newVersionInfo += info + "\n";
						}
					}

					// Strictly greater: an equal or lower remote code shows the already-latest
					// message instead of the dialog.
					if (newVersionCode > currentVersionCode) {
						showUpdateDialog();
					}
					else{
						Toast toast = Toast.makeText(VersionActivity.this, getResources().getString(R.string.about_check_latest), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
				catch (Exception e) {
					// A malformed reply is shown with the "latest version" message.
					Toast toast = Toast.makeText(VersionActivity.this, getResources().getString(R.string.about_check_latest), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String error){
				// The error text is not shown; every failure gives the same generic network
				// message.
				Toast toast = Toast.makeText(VersionActivity.this, getResources().getString(R.string.networkError), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}

	/**
	 * Returns e.g. "EzManage v1.2" for versionName "1.2", or "NA" if the lookup throws. As a side
	 * effect it stores the installed versionCode.
	 */
	private String getVersion() {
		String version = "NA";
		try {
			PackageManager pm = this.getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(this.getPackageName(),0);
			version = pinfo.versionName;
			currentVersionCode = pinfo.versionCode;
			version = APPNAME + " v" + version;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return version;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void showUpdateDialog() {

		AlertDialog.Builder builer = new AlertDialog.Builder(this) ;
		builer.setTitle(getString(R.string.about_found_new_version)) ;

		// With versionName "2.0" and the notes above, the message reads "v2.0\nFix A\nFix B\n".
		builer.setMessage("v" + newVersionName + "\n" + newVersionInfo);
		builer.setPositiveButton(getString(R.string.about_download_now), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				File downloadFile = null;
				//check download folder
				downloadFile = Environment.getExternalStoragePublicDirectory(DOWNLOAD_FOLDER_NAME);
				// Creates the public download folder when it is absent; the result of mkdirs is
				// not checked.
				if (!downloadFile.exists() || !downloadFile.isDirectory()){
					downloadFile.mkdirs();
				}

				//check saved file
				if (new File(apkFilePath).exists()){
					new File(apkFilePath).delete();
				}

				try {
					/*建立请求*/
					DownloadManager.Request request = new DownloadManager.Request(
							Uri.parse(APK_URL));

					// Same folder and name the receiver rebuilds when it installs, so both sides
					// refer to one file.
					request.setDestinationInExternalPublicDir(DOWNLOAD_FOLDER_NAME,DOWNLOAD_FILE_NAME);
					request.setTitle("Downloading");
					request.setDescription("EzViewer v"+newVersionName);
					// Keeps the system notification shown while the download runs and after it
					// completes.
					request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
					request.setVisibleInDownloadsUi(false);
					request.setMimeType("application/vnd.android.package-archive");
					// Only the latest enqueued id is kept; if the button is pressed twice,
					// completions of the earlier download are ignored.
					downloadId = downloadManager.enqueue(request);
					Toast toast = Toast.makeText(VersionActivity.this, "Downloading...", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}catch (Exception e){
					Toast toast = Toast.makeText(VersionActivity.this, getResources().getString(R.string.download_error), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});
		// Does nothing; the dialog simply closes.
		builer.setNegativeButton(getString(R.string.about_download_cancle), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		AlertDialog dialog = builer.create();
		dialog.show();
	}

	//install apk
	public boolean install(Context context,String filePath) {

		Intent i = new Intent(Intent.ACTION_VIEW);

		File file = new File(filePath);

		if ((file == null) || (file.length() <= 0) || !file.exists() || !file.isFile()) {
			return false;
		}

		if (!isSameSignedPackage(context, filePath)) {
			return false;
		}

		i.setDataAndType(Uri.parse("file://" + filePath),
				"application/vnd.android.package-archive");
		// Needed because the context may not be an activity, as when it comes from
		// CompleteReceiver.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startActivity(i);
		return true;
	}

	/**
	 * True only when the archive parses, declares this app's own package name, and its signature
	 * set equals the installed package's set. Any null or empty signatures, or any exception,
	 * yields false.
	 */
	private boolean isSameSignedPackage(Context context, String filePath) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			// Comparing sets makes the check ignore order and duplicates: archive signatures {A,B}
			// match installed {B,A}.
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/*下载完成监听*/
	class CompleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			/**
			 * get the id of download which have download success, if the id is my id and it's status is successful, then install it
			 **/
			long completeDownLoadId = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			// DownloadManager broadcasts completion for every download, so other ids are ignored.
			// A missing extra gives -1, which never equals the stored id.
			if (completeDownLoadId == downloadId) {
				// A completion broadcast is sent for failed downloads as well, so only a
				// successful status leads to an install.
				if(downloadManagerPro.getStatusById(downloadId)==DownloadManager.STATUS_SUCCESSFUL){
					// Same path as apkFilePath and as the request's destination.
					String filePath = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())
							.append(File.separator).append(DOWNLOAD_FOLDER_NAME)
							.append(File.separator).append(DOWNLOAD_FILE_NAME)
							.toString();
					install(context, filePath);
				}
			}
		}
	}
}
