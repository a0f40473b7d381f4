/*
 * Lets the user pick a navigation destination by name and hands it back to the calling activity.
 * Each non-blank edit of the text field shows a process dialog and issues a Baidu POI keyword
 * search in the city passed in by the caller. One PoiSearch and one PoiCitySearchOption are reused
 * for every search. The search listener closes the dialog and, on success, replaces the list with
 * the names of the returned POIs. Tapping a row finishes the activity with that row's text in the
 * "des" extra.
 */
package net.mirerex.cheyouyou.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.ArrayList;
import java.util.List;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.NetUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;

public class NavigationDestinationActivity extends BaseActivity {

    private ImageView mBack;
    private TextView mTitleText;
    private EditText mDestination;
    private ListView mDesList;
    private PoiSearch mPoiSearch = null;
    private String mCurrentCity;
    //查询到的结果列表
    private List<String> desList;
    //搜索城市poi
    PoiCitySearchOption option;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_destination);
        // This is null when the caller has no location fix yet. In that case poiSearch sends no
        // request and closes the process dialog.
        mCurrentCity = getIntent().getStringExtra("city");
        mBack = (ImageView) findViewById(R.id.title_left_btn);
        mBack.setImageResource(R.drawable.black_back_arrow_selector);

        mTitleText = (TextView) findViewById(R.id.title_text);
        mTitleText.setText("导航目的地");
        mTitleText.setTextColor(Color.BLACK);
        mDestination = (EditText) findViewById(R.id.auto_tv);
        mDesList = (ListView) findViewById(R.id.des_list);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mDesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //把选中的目的地名称返回到上一个页面
                Intent intent = new Intent();
                // Rows come from android.R.layout.simple_list_item_1, whose root view is a
                // TextView, so the cast yields the POI name shown in the row.
                intent.putExtra("des",((TextView)view).getText());
                // The calling activity reads the extra whenever the data intent is non-null and
                // does not check this result code. Pressing back returns no intent, so the
                // caller's destination is left unchanged.
                setResult(0,intent);
                finish();
            }
        });

        //poi查询
        mPoiSearch = PoiSearch.newInstance();
        // A single option object is kept, and its city and keyword are overwritten before every
        // search.
        option = new PoiCitySearchOption();
        mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult result) {
                // Every callback closes the dialog first, so the spinner also ends for error codes
                // that neither branch below handles.
                DialogUtils.dismissProcessDialog();
                if (result == null
                        || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                    Toast.makeText(NavigationDestinationActivity.this, "未找到结果", Toast.LENGTH_LONG)
                            .show();
                    return;
                }
                // Errors other than RESULT_NOT_FOUND fall through with no message and leave the
                // previous list on screen.
                if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                    List<PoiInfo> allPoi = result.getAllPoi();
                    // A fresh list and adapter are built for each result, so results replace,
                    // rather than append to, what an earlier keystroke produced.
                    desList = new ArrayList<String>();
                    for (PoiInfo poiInfo : allPoi){
                        desList.add(poiInfo.name);
                    }
                    mDesList.setAdapter(new ArrayAdapter<String>(NavigationDestinationActivity.this,
                            android.R.layout.simple_list_item_1, desList));
                }
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult res) {

            }
        });
        mDestination.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Blank or all-space input starts no search and keeps the old list. Each edit that
                // leaves non-blank text fires its own request, so typing three letters sends three
                // searches and shows the dialog three times.
                if (!TextUtils.isEmpty(mDestination.getText().toString().trim())){
                    DialogUtils.showProcessDialog(NavigationDestinationActivity.this,"查询中...");
                    poiSearch();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * The caller has already shown the process dialog, so this method dismisses it when there is
     * no connection or no city.
     */
    private void poiSearch() {
        if (!NetUtils.isConnected(this)) {//判断网络连接
            DialogUtils.dismissProcessDialog();
            ToastUtils.showSafeTost(UIUtils.getContext(),"网络连接错误");
            return;
        }
        if (mCurrentCity != null) {
            option.city(mCurrentCity);
            // The check above trims, but the untrimmed text is sent here, so leading or trailing
            // spaces become part of the query.
            option.keyword(mDestination.getText().toString());
            mPoiSearch.searchInCity(option);
        } else {
            DialogUtils.dismissProcessDialog();
        }
    }
}
