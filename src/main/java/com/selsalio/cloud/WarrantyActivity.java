/*
 * Looks up warranty details for a 16-character serial number. The number can be typed and
 * submitted with the keyboard's search key or the query button, or scanned through ScanerActivity.
 * Each path checks the length, hides the result card, shows the progress bar and calls
 * getWarrantyInfo. The server's JSON reply goes to showResult, which fills the list with
 * label/value rows and shows the card. The progress bar is hidden again on both success and
 * failure.
 */
package com.selsalio.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selsalio.EzManage.R;
import com.selsalio.api.SelsalioAPIs;
import com.selsalio.cloud.activity.ScanerActivity;
import com.selsalio.listener.DataReceiveListener;
import com.selsalio.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WarrantyActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code that onActivityResult matches to tell the scanner's result apart.
     */
    private static final int SCAN_REQUEST = 10;

    private ProgressBar mProgressBar;
    private ListView mListView;
    private CardView mCardView;

    private ImageButton ibtnScan;
    private ImageButton ibtnQuery;
    private EditText mEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warranty);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_activity_warranty);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mProgressBar= (ProgressBar) findViewById(R.id.progressBar_waranty);
        mListView= (ListView) findViewById(R.id.listView_warranty);
        mCardView= (CardView) findViewById(R.id.cardview);
        ibtnScan= (ImageButton) findViewById(R.id.imageButton_scan);
        ibtnQuery= (ImageButton) findViewById(R.id.imageButton_query);
        ibtnScan.setOnClickListener(this);
        ibtnQuery.setOnClickListener(this);
        mEditText= (EditText) findViewById(R.id.editText_query_sn);

        //key pad query button
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean ret=false;
                // Only the search action is handled; for any other action it returns false, so the
                // default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    // The trimmed text must be exactly 16 characters; a 15- or 17-character entry
                    // only shows the toast.
                    if (mEditText.getEditableText().toString().trim().length()!=16) {
                        ToastUtils.showShort(R.string.toast_warranty_sn_incorrect);
                    } else {
                        // Hides the previous result while the new lookup runs; the same steps as
                        // startQuery.
                        mCardView.setVisibility(View.INVISIBLE);
                        mProgressBar.setVisibility(View.VISIBLE);
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                        getWarrantyInfo(mEditText.getEditableText().toString().trim());
                    }
                    ret=true;
                }
                return ret;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imageButton_scan:
                startScan();
                break;
            case R.id.imageButton_query:
                startQuery();
                break;
        }
    }

    /**
     * Hides the old result before the scanner opens; the lookup starts in onActivityResult.
     */
    private void startScan(){
        mCardView.setVisibility(View.INVISIBLE);
        startActivityForResult(new Intent(WarrantyActivity.this, ScanerActivity.class), SCAN_REQUEST);
    }

    private void startQuery(){
        if (mEditText.getEditableText().toString().trim().length()!=16) {
            ToastUtils.showShort(R.string.toast_warranty_sn_incorrect);
        } else {
            mCardView.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
            getWarrantyInfo(mEditText.getEditableText().toString().trim());
        }
    }

    /**
     * Parse errors in the reply are only logged. The progress bar is hidden in both callbacks, but
     * the card becomes visible only after showResult completes, so on failure the screen stays
     * empty with no message.
     */
    protected void getWarrantyInfo(String sn){
        SelsalioAPIs.getWarrantyMessage(sn, new DataReceiveListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    showResult(result);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                mProgressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailed(String error) {
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    protected void showResult(String result) throws JSONException {
        // All four keys must be present; a missing one throws JSONException before the card is
        // shown.
        JSONObject jo = new JSONObject(result);
        String OutputDate = jo.getString("OutputDate").trim();
        String WarrantyYears= jo.getString("WarrantyYears").trim();
        String EndDate= jo.getString("EndDate").trim();
        String ErrorMessage= jo.getString("ErrorMessage").trim();
        String[] from = {"Item","Value"};
        int[] to = {R.id.textView_warranty_item,R.id.textView_warranty_value};//与list数组中的项对应
        List<Map<String,?>> list = new ArrayList<>();
        Map<String,String> item=new HashMap<>();
        item.put("Item", getString(R.string.label_warrantylist_sn));
        // Shows the edit box's untrimmed text, not the trimmed value that was sent.
        item.put("Value", mEditText.getEditableText().toString());
        list.add(item);

        item=new HashMap<>();
        item.put("Item", getString(R.string.label_warrantylist_outputdate));
        // Blank values are shown as "NA"; this happens likewise for the years and end date below.
        if(OutputDate.length()==0){
            OutputDate="NA";
        }
        item.put("Value", OutputDate);
        list.add(item);

        item=new HashMap<>();
        item.put("Item", getString(R.string.label_warrantylist_warrantyyears));
        if(WarrantyYears.length()==0){
            WarrantyYears="NA";
        }
        item.put("Value", WarrantyYears);
        list.add(item);

        item=new HashMap<>();
        item.put("Item", getString(R.string.label_warrantylist_enddate));
        if(EndDate.length()==0){
            EndDate="NA";
        }
        item.put("Value", EndDate);
        list.add(item);

        // Any non-empty server error adds a fixed not-found row; the server's message text itself
        // is not shown.
        if(ErrorMessage.trim().length()!=0){
            item=new HashMap<>();
            item.put("Item", getString(R.string.label_warrantylist_error));
            item.put("Value", getString(R.string.label_warrantylist_snnotfound));
            list.add(item);
        }

        mCardView.setVisibility(View.VISIBLE);

        // Each map's "Item" and "Value" go, in order, to the two text views of the row layout.
        SimpleAdapter simpleAdapter = new SimpleAdapter(this, list, R.layout.item_warranty_list, from, to);
        mListView.setAdapter(simpleAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data is null when the scanner returns no result; resultCode is not checked.
        if(requestCode == SCAN_REQUEST && data != null){
            String code = data.getStringExtra("code");
            // Longer scans are cut to their first 16 characters, so a 20-character code sends only
            // its first 16; shorter codes only show the toast.
            if(code.length() >= 16){
                mEditText.setText(code.substring(0, 16)); //truncate the scan error
                mCardView.setVisibility(View.INVISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);
                getWarrantyInfo(mEditText.getEditableText().toString().trim());
            } else{
                ToastUtils.showShort(R.string.toast_warranty_sn_incorrect);
            }
        }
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
}
