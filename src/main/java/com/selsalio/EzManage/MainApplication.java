/*
 * Sets up app-wide state at startup. Text scaling is made to follow screen density, Fresco is
 * initialized, and the application context is stored for getContext. It also creates a
 * UdpBroadcast listener whose callback merges discovered modules into the static mModules list by
 * IP address. The other helpers share a dated log directory: createLogDir makes it, sets
 * LogDirPath and builds that day's SQLite database; checkFile deletes dated files seven or more
 * days old; WriterLog appends text to the day's log file. checkFile and WriterLog depend on
 * LogDirPath, so createLogDir must run before either.
 */
package com.selsalio.EzManage;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.selsalio.common.Constant;
import com.selsalio.common.Module;
import com.selsalio.common.UdpBroadcast;
import com.selsalio.common.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.DatagramPacket;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 主Application类，主要用于公共变量的赋值、处理。  
 */
public class MainApplication extends Application {
    /**
     * Public monitors for other code to synchronize on; nothing in this class locks them.
     */
    public static final Object reslock = new Object();
    public static final Object dclock = new Object();
    public static final Object cellock = new Object();
    public static final Object sendlock = new Object();
    public static ProgressDialog progressDialog;

    /**
     * One pattern names the daily .db and .log files and is parsed back by checkFile, so all three
     * agree.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    // 联网广播数据
    private List<com.selsalio.common.Module> tempModules;
    /**
     * Null until the first broadcast reply arrives; after that it only grows, since modules that
     * stop answering are marked offline, not removed.
     */
    public static List<com.selsalio.common.Module> mModules;
    public static UdpBroadcast mScanBroadcast;
    private static String LogDirPath;
    private static OutputStreamWriter outputStreamWriter;
    private static FileOutputStream fileOutputStream;

    // 其他静态变量
    private static Context mContext;

    // 调用 wifi 相关的功能类
    public WifiManager wifiManager;

    public static Context getContext() {
        return mContext;
    }

    /**
     * 初始化变量，设置广播监听，用于处理广播回应数据  
     */
    private void initContext() {
        getSystemService(Context.ACTIVITY_SERVICE);

        mScanBroadcast = new UdpBroadcast() {
            @Override
            public void onReceived(List<DatagramPacket> packets) {
                // Each reply batch is decoded into tempModules and then merged into mModules
                // below.
                tempModules = Utils.decodePackets(MainApplication.this, packets);
                Log.d("接收广播IP地址数据 ====", "IP地址个数：" + tempModules.size());
                // 说明目前没有IP地址，所以将本次数据传给modules  
                if (mModules == null || mModules.size() == 0) {
                    // The decoded list object itself becomes mModules, so later merges add to it.
                    mModules = tempModules;
                }
                // 说明之前已经有IP地址，并且本次接收的数据中有可能重复，所以得判断当前IP地址是否已经在list中存在，若存在则不加入list  
                else {
                    // 一开始先将所有的IP地址设置为不在线  
                    for (Module module : mModules) {
                        module.setOnline(false);
                    }
                    // 判断本次接收的IP地址是否在list中已存在  
                    for (int i = 0; i < tempModules.size(); i++) {
                        // Example: mModules holds A and B and the reply holds B and C; A ends
                        // offline, B is set online, and C is appended with whatever online state
                        // decodePackets gave it.
                        int index = hasTheIP(tempModules.get(i));
                        // 若当前IP地址不存在，则直接加入modules中  
                        if (index == -1) {
                            mModules.add(tempModules.get(i));
                        } else {
                            // 表示当前IP地址已经存在  
                            mModules.get(index).setOnline(true);
                        }
                    }
                }
            }
        };
    }

    /**
     * 判断本次收到的广播是否存在  
     * @param modeule
     * @return
     */
    private int hasTheIP(Module modeule) {
        // Linear search by IP string that returns the first matching index, or -1 if none matches;
        // every stored module needs a non-null IP, since equals is called on it.
        int index = -1;
        for (int i = 0; i < mModules.size(); i++) {
            if (mModules.get(i).getIp().equals(modeule.getIp())) {
                return i;
            }
        }
        return index;
    }

    /**
     * @see Application#onCreate() 
     */
    @SuppressLint("LongLogTag")
    @Override
    public void onCreate() {
        Log.d("App Start 0321==++", "------------App Start----------");
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // sp units scale by scaledDensity, so setting it to density makes sp text ignore the
        // user's system font size setting.
        dm.scaledDensity = dm.density;
        Fresco.initialize(this);
        MainApplication.progressDialog = null;
        super.onCreate();
        // getContext returns null until this line has run.
        mContext = getApplicationContext();
        initContext();
    }

    @SuppressLint("LongLogTag")
    private void createLogDir() {
        LogDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "SelsaLioLog";

        File LogDir = new File(LogDirPath);
        if (!LogDir.isDirectory()) {
            // mkdirs is tried twice; on a second failure only a toast is shown, and the method
            // still goes on using the path.
            if (!LogDir.mkdirs()) {
                // 新建失败时再尝试一次
                if (!LogDir.mkdirs()) {
                    Toast.makeText(getApplicationContext(), "Log Create Failed", Toast.LENGTH_SHORT).show();
                }
            }
        }

        Constant.LogPath = LogDirPath;

        // The database file takes today's date as its name, so each day starts a fresh database
        // beside that day's log file.
        Constant.DbName = new File(Constant.LogPath + File.separator + sdf.format(new Date()) + ".db");

        if (!Constant.DbName.exists()) {
            try {
                Constant.DbName.createNewFile();
            } catch (IOException e) {
                Log.e("MainApplication createLogDir", e.toString());
            }
        }

        // openOrCreateDatabase accepts the zero-length file created above as a new, empty SQLite
        // database.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(Constant.DbName, null); // 返回一个数据库对象
        // 创建数据表语句
        String createTableSql = "create table if not exists "
                + "TinventerDataSource"
                + "("
                + "_id"
                + " " +
                "text primary key"
                + ", " + "inventerSN text" + "," +
                "vpv1 real" + "," + "ipv1 real" + "," + "pv1mode text" + "," +
                "vpv2 real" + "," + "ipv2 real" + "," + "pv2mode text" + "," +
                "vbattery1 real" + "," + "vbattery2 real" + "," + "vbattery3 real" + "," + "vbattery4 real" + "," +
                "ibattery1 real" + "," + "ibattery2 real" + "," + "ibattery3 real" + "," + "ibattery4 text" + "," +
                "cbattery1 real" + "," + "cbattery2 real" + "," + "cbattery3 real" + "," + "cbattery4 real" + "," + "battery1mode text" + "," + "battery2mode text" + "," + "battery3mode text" + "," + "battery4mode text" + "," +
                "vgrid real" + "," + "igrid real" + "," + "pgrid real" + "," + "fgrid real" + "," + "gridmode text" + "," +
                "vload real" + "," + "iload real" + "," + "loadPower real" + "," + "fload real" + "," + "loadmode text" + "," + "workMode text" + "," +
                "temperature real" + "," + "errorMessage text" + "," + "eTotal real" + "," + "hTotal real" + "," + "eDay real" + "," + "eLoadDay real" + "," + "eTotalLoad  real" + "," + "totalpower real" + "," + "effectiveworkmode text" + "," + "effectiveRelayControl text" + "," + "gridinoutflag text" + "," + "creationDate datetime"
                + " )";

        // if not exists makes repeat calls on the same day harmless, and an existing table keeps
        // its columns as they are.
        db.execSQL(createTableSql);
        Log.d("db", "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!create table TinventerDataSource");
    }

    private void checkFile() {
        Date curTime = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(curTime);
        cal.add(Calendar.DATE, -7); // 向前推7天
        Date checkTime = cal.getTime();

        File file = new File(LogDirPath);
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File f : files) {
                String fileName = f.getName();
                // Every file name must contain a dot, since indexOf returning -1 makes substring
                // throw; the text before the first dot is parsed as a date.
                String pureName = fileName.substring(0, fileName.indexOf("."));
                Date tmpDate;
                try {
                    // Example: a file dated seven days back parses to midnight of that day, which
                    // is before checkTime (that same day at the current clock time), so it is
                    // deleted; a file six days back is kept. Names that do not parse are left
                    // alone by the empty catch.
                    tmpDate = sdf.parse(pureName);
                    if (tmpDate.before(checkTime)) {
                        f.delete();
                    }
                } catch (ParseException e) {
                }

            }

        }
    }

    @SuppressLint("LongLogTag")
    public static void WriterLog(String content) throws IOException {
        // One log file per day, named by the shared date pattern.
        String logFileName = sdf.format(new Date()) + ".log";

        // LogDirPath is set only by createLogDir; before that, the concatenation yields a path
        // starting with null.
        File file = new File(LogDirPath + File.separator + logFileName);

        try {
            // Append mode, so each call adds to the end of the day's file instead of replacing it.
            fileOutputStream = new FileOutputStream(file, true); // 追加
            byte[] tmp = content.getBytes();
            try {
                fileOutputStream.write(tmp);
            } finally {
                // close runs even when write fails; IOException from write or close reaches the
                // caller, while a file that cannot be opened is only logged.
                fileOutputStream.close();
            }
        } catch (FileNotFoundException e1) {
            Log.e("MainApplication WriterLog", e1.toString());
        }
    }
}
