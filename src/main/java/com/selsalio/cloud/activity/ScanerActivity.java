package com.selsalio.cloud.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.selsalio.EzManage.R;
import com.selsalio.cloud.sacnner.ZXingScannerView;
import com.selsalio.common.Constant;
import com.google.zxing.Result;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;

public class ScanerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {
    private ZXingScannerView mScannerView;
    private static final String TAG = "ScanerActivity";


    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_scaner);
        initViews();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.barcode_scanning);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mScannerView = (ZXingScannerView) findViewById(R.id.zxingview);
    }

    @Override
    public void onResume() {
        super.onResume();
        try{
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            getResources().getDimensionPixelSize(x);
        }catch (Exception e1) {
            Log.e(TAG, "get status bar height fail");
            e1.printStackTrace();
        }

        Rect frame= new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        Constant.statusBarHeight= frame.top;
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();          // Start camera on resume
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mScannerView.stopCamera();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {//点击返回图标事件
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void handleResult(Result rawResult) {
        String resultStr=rawResult.getText();
        String s =handleCode(resultStr);
        Intent intent = new Intent();
        intent.putExtra("code", s);
        setResult(RESULT_OK, intent);
        ScanerActivity.this.finish();  //this is a function to return back to previous activity

    }

    private String handleCode(String resultStr) {
        boolean is_cN=false;
        String UTF_Str = "";
        String GB_Str = "";
        try {
            System.out.println("------------"+resultStr);
            UTF_Str = new String(resultStr.getBytes("ISO-8859-1"), "UTF-8");
            System.out.println("这是转了UTF-8的"+UTF_Str);
            is_cN= IsChineseOrNot.isChineseCharacter(UTF_Str);
            boolean b =IsChineseOrNot.isSpecialCharacter(resultStr);
            if(b){
                is_cN=true;
            }
            System.out.println("是为:"+is_cN);
            if(!is_cN){
                GB_Str = new String(resultStr.getBytes("ISO-8859-1"), "GB2312");
                System.out.println("这是转了GB2312的"+GB_Str);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String s="";
        if(is_cN){
            s=UTF_Str;
        }else{
            s=GB_Str;
        }
        return  s;
    }


    public static class IsChineseOrNot {
        public static boolean isChineseCharacter(String chineseStr) {
            char[] charArray= chineseStr.toCharArray();
            for (int i=0; i<charArray.length; i++) {
                if ((charArray[i]>='\u0000' && charArray[i]<'\uFFFD') ||
                        (charArray[i]>'\uFFFD' && charArray[i]<'\uFFFF'))
                    continue;
                else
                    return false;
            }
            return true;
        }

        public static boolean isSpecialCharacter(String str){
            if(str.contains("\u00ef\u00bf\u00bd")){
                return true;
            }else {
                return false;
            }

        }

    }

    private class Dimension {
        public int mWidth;
        public int mHeight;
    }
}
