/*
 * Keeps a log directory on external storage with files named by date. createLogDir must run first:
 * it sets the shared directory path that checkFile and WriterLog read, and it publishes that path
 * and today's database file through Constant. createLogDir also creates the day's SQLite file with
 * an inverter data table. checkFile removes files whose name prefix parses as a date older than a
 * week, and WriterLog appends text to the current day's .log file. All three use one yyyy-MM-dd
 * formatter, so a day's database and log files share the same prefix.
 */
package com.selsalio.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.selsalio.EzManage.MainApplication;
import com.selsalio.common.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WriteLogUtils {

    /**
     * Set only by createLogDir; every path built in checkFile and WriterLog starts from it.
     */
    private static String LogDirPath;      //定义写入路径
    /**
     * Used both to name the daily files and to parse their prefixes back into dates in checkFile.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private static FileOutputStream fileOutputStream;
    private static final String TAG = "WriteLogUtils";

    /***
     * 创建日志文件夹，数据库在其中
     *
     * @param context
     */
    public static void createLogDir(Context context) {
        LogDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "SelsaLioLog";
        Log.d(TAG, "createLogDir: LogDirPath：" + LogDirPath);
        Toast.makeText(MainApplication.getContext(), LogDirPath, Toast.LENGTH_LONG).show();
        File file = new File(LogDirPath);
        // The second mkdirs runs only when the first fails, and the toast appears only after both
        // fail; the method then carries on regardless.
        if (!file.isDirectory()) {
            if (!file.mkdirs()) {
                if (!file.mkdirs()) {//第二次创建
                    Toast.makeText(context, "Log Create Failed", Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**创建数据库**/
        Constant.LogPath = LogDirPath;
        // One database per calendar day: today's formatted date plus .db, so the first call on a
        // new day points at a new file.
        Constant.DbName = new File(Constant.LogPath + File.separator +  sdf.format(new Date()) + ".db");

        // A failure here is only logged; openOrCreateDatabase below makes its own attempt to
        // create the file.
        if (!Constant.DbName.exists()) {
            try {
                Constant.DbName.createNewFile();
            } catch (IOException e) {
                Log.e("createLogDir", e.toString());
            }
        }

        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openOrCreateDatabase(Constant.DbName, null);
            // With if not exists the statement does nothing when the day's file already has the
            // table, so calling again on the same day keeps earlier rows.
            String sqlstr = "create table if not exists TinventerDataSource(" +
                    "_id text primary key, " +
                    "inventerSN text," +
                    "vpv1 real," +
                    "ipv1 real," +
                    "pv1mode text," +
                    "vpv2 real," +
                    "ipv2 real," +
                    "pv2mode text," +
                    "vbattery1 real," +
                    "vbattery2 real," +
                    "vbattery3 real," +
                    "vbattery4 real," +
                    "ibattery1 real," +
                    "ibattery2 real," +
                    "ibattery3 real," +
                    "ibattery4 text," +
                    "cbattery1 real," +
                    "cbattery2 real," +
                    "cbattery3 real," +
                    "cbattery4 real," +
                    "battery1mode text," +
                    "battery2mode text," +
                    "battery3mode text," +
                    "battery4mode text," +
                    "vgrid real," +
                    "igrid real," +
                    "pgrid real," +
                    "fgrid real," +
                    "gridmode text," +
                    "vload real," +
                    "iload real," +
                    "loadPower real," +
                    "fload real," +
                    "loadmode text," +
                    "workMode text," +
                    "temperature real," +
                    "errorMessage text," +
                    "eTotal real," +
                    "hTotal real," +
                    "eDay real," +
                    "eLoadDay real," +
                    "eTotalLoad  real," +
                    "totalpower real," +
                    "effectiveworkmode text," +
                    "effectiveRelayControl text," +
                    "gridinoutflag text," +
                    "creationDate datetime " +
                    ")";
            database.execSQL(sqlstr);
            Log.d("db", "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!create table TinventerDataSource");
        } catch (Exception e) {
            // Open or create failures are logged and swallowed, so callers get no signal.
            Log.d("db", "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!create table TinventerDataSource Fail");
        } finally {
            // database is still null when opening threw, hence the check before closing.
            if (database != null) {
                database.close();
            }
        }
    }

    /***
     * 检测日志文件，删除一星期以前的文件
     */
    public static void checkFile() {
        // 获取当前系统时间
        Date curDate = new Date();

        // 今天往前一星期的日期
        Calendar theCa = Calendar.getInstance();
        theCa.setTime(curDate);
        // The cutoff is now minus seven days, not midnight: at 10:00 today, a file dated seven
        // days ago parses to midnight of that day, falls before the cutoff and is deleted, while
        // one dated six days ago is kept.
        theCa.add(Calendar.DATE, -7);
        Date weekDate = theCa.getTime();

        File file = new File(LogDirPath);
        if (file.isDirectory()) {
            String QianZhui = null;
            File[] files = file.listFiles();
            for (File fileMuBan : files) {
                String pathK = fileMuBan.getName();
                // Splitting at the first dot gives a day's .db and .log files the same prefix, so
                // both are judged together.
                int dotIndex = pathK.indexOf(".");
                // 没有后缀的文件不是日志文件，忽略
                if (dotIndex < 0) {
                    continue;
                }
                // 取出文件名称中.前的部分，即为前缀
                QianZhui = pathK.substring(0, dotIndex);
                try {
                    // 试着把前缀转换为日期
                    Date date = sdf.parse(QianZhui);
                    // 将文件的日期和前一星期的日期做比较，如果文件的日期比前一星期的日期还要早
                    if (date.before(weekDate)) {
                        // The delete result is ignored; a file that cannot be removed is tried
                        // again on a later run.
                        fileMuBan.delete();// 删除文件
                    }
                } catch (ParseException e) {
                    // 如果不能转换，说明这个文件的前缀不是日期，忽略这个文件
                    continue;
                }
            }
        }
    }

    /**
     * 日志存储
     *
     * @param context
     * @param text
     */
    public static void WriterLog(Context context, String text) {
        // Recomputed on every call, so text written after midnight goes to the next day's file.
        String logFileName = sdf.format(new Date()) + ".log";
        File file = new File(LogDirPath + File.separator + logFileName);
        FileOutputStream fileOutputStream = null;
        try {
            // The true flag opens in append mode, so each call adds to the end of the day's file,
            // creating it if missing.
            fileOutputStream = new FileOutputStream(file, true);
            // No newline is added, so callers must include their own separators.
            byte[] contentInBytes = text.getBytes();
            fileOutputStream.write(contentInBytes);
        } catch (Exception e) {
            // Any failure is only logged, including a directory that createLogDir could not
            // create.
            Log.e("WriterLog", e.toString() );
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    Log.e("WriterLog", e.toString() );
                }
            }
        }
    }
}
