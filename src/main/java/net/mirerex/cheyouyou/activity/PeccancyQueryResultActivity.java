/*
 * Shows the result of a query sent to the server, either as a list of records or as an empty
 * state. It reads a JSON string from the intent extra "params", posts it to the "wzxc" endpoint
 * through HttpHelper, and fills the views from the reply. The success callback hides the progress
 * bar, decrypts the reply with JsonUtils and branches on its status code. A 200 shows either the
 * record list or the smile image with its text, a 417 hides every result view and opens a confirm
 * dialog, and any other code hides them and shows the server's message in a toast.
 */
package net.mirerex.cheyouyou.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.adapter.PeccancyQueryAdapter;
import net.mirerex.cheyouyou.domain.PeccancyQueryInfo;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.NetUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeccancyQueryResultActivity extends BaseActivity
{

    private TextView mTitle;
    private ImageView mIv;
    private ProgressBar mProgressBar;
    private ListView lv_peccancy;
    /**
     * Rebuilt on each 200 reply that reports records, and handed to the list's adapter.
     */
    private List<PeccancyQueryInfo> queryInfo;
    /**
     * Shown together with mSmile as the empty state, and hidden together with it in every other
     * outcome.
     */
    private TextView tv_no_peccancy;
    private ImageView mSmile;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // initView has to run first, because it calls setContentView and looks up the views that
        // initData and the HTTP callbacks use.
        initView();
        initData();
    }

    private void initData()
    {
        mIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        // The caller passes the request body as a JSON string under the extra key "params", and it
        // is posted as parsed.
        String params = getIntent().getStringExtra("params");
        requestService(params);

    }

    private void requestService(String params)
    {
        // The connectivity check only shows a toast, and control goes on to build and send the
        // request either way.
        if (!NetUtils.isConnected(this))
        {
            ToastUtils.showSafeTost(this, UIUtils.getResource().getString(R.string.net_problem));
        }
        // If params cannot be parsed, the exception is printed and json stays null when it is
        // passed to sendPost.
        JSONObject json = null;
        try
        {
            json = new JSONObject(params);
        } catch (JSONException e1)
        {
            e1.printStackTrace();
        }
        HttpHelper.sendPost("wzxc", json, new HttpHelper.SuccessCallBack() {

            @Override
            public void onSuccess(ResponseInfo<String> responseResult)
            {
                // The progress bar is hidden first so that it goes away whichever status branch
                // runs.
                mProgressBar.setVisibility(View.GONE);
                // The decrypted body and the status code are both read from the same raw result
                // string.
                JSONObject deEncryptJson = JsonUtils.deEncryptJson(responseResult.result);
                int statusCode = JsonUtils.getHeadStatusCode(responseResult.result);
                if (200 == statusCode)
                {
                    try
                    {
                        JSONObject body = deEncryptJson.getJSONObject("body");
                        String has_wz = body.getString("has_wz");
                        // has_wz arrives as a string and is parsed as an int, so "0" selects the
                        // empty state and any other number the record list.
                        if (Integer.parseInt(has_wz) == 0)
                        {
                            lv_peccancy.setVisibility(View.GONE);
                            mSmile.setVisibility(View.VISIBLE);
                            tv_no_peccancy.setVisibility(View.VISIBLE);
                        } else
                        {
                            lv_peccancy.setVisibility(View.VISIBLE);
                            // A fresh list is made for each reply, so a later reply never appends
                            // to earlier records.
                            queryInfo = new ArrayList<PeccancyQueryInfo>();
                            JSONArray jsonArray = body.getJSONArray("info");
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                // Every field is read with getString, so a record missing any of
                                // the seven keys throws JSONException and jumps to the catch
                                // before an adapter is set.
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String address = jsonObject.getString("address");
                                String agency = jsonObject.getString("agency");
                                String fine = jsonObject.getString("fine");
                                String handled = jsonObject.getString("handled");
                                String point = jsonObject.getString("point");
                                String time = jsonObject.getString("time");
                                String violation_type = jsonObject.getString("violation_type");
                                PeccancyQueryInfo infos = new PeccancyQueryInfo();
                                infos.setAddress(address);
                                infos.setAgency(agency);
                                infos.setFine(fine);
                                infos.setHandled(handled);
                                infos.setPoint(point);
                                infos.setTime(time);
                                infos.setViolation_type(violation_type);
                                queryInfo.add(infos);
                            }
                            // An empty info array falls back to the same empty state as has_wz of
                            // 0, so has_wz "1" with info [] shows the smile and the text.
                            if (queryInfo == null || queryInfo.size() <= 0)
                            {
                                lv_peccancy.setVisibility(View.GONE);
                                mSmile.setVisibility(View.VISIBLE);
                                tv_no_peccancy.setVisibility(View.VISIBLE);
                            } else
                            {
                                lv_peccancy.setVisibility(View.VISIBLE);
                                mSmile.setVisibility(View.GONE);
                                tv_no_peccancy.setVisibility(View.GONE);
                                // The new adapter replaces any earlier one and shows the list
                                // built above.
                                lv_peccancy.setAdapter(new PeccancyQueryAdapter(
                                        PeccancyQueryResultActivity.this, queryInfo));
                            }
                        }
                    } catch (JSONException e)
                    {
                        // After a JSON error the views stay as they were when the exception was
                        // thrown.
                        e.printStackTrace();
                    }
                } else if (417 == statusCode)
                {
                    // A 417 takes its own path, hiding all result views and showing a confirm
                    // dialog from DialogUtils instead of a toast.
                    lv_peccancy.setVisibility(View.GONE);
                    mSmile.setVisibility(View.GONE);
                    tv_no_peccancy.setVisibility(View.GONE);
                    DialogUtils.showConfrimDialog(PeccancyQueryResultActivity.this);
                } else
                {
                    lv_peccancy.setVisibility(View.GONE);
                    mSmile.setVisibility(View.GONE);
                    tv_no_peccancy.setVisibility(View.GONE);
                    // For any other code the message is taken from the raw result with
                    // JsonUtils.getMsg and shown with the context from UIUtils.getContext.
                    ToastUtils.showSafeTost(UIUtils.getContext(),
                            JsonUtils.getMsg(responseResult.result));
                }
            }
        }, new HttpHelper.FailureCallBack() {

            @Override
            public void onFailure(HttpException e, String msg)
            {
                // A failed request hides the progress bar and all result views, so only the title
                // bar stays visible.
                mProgressBar.setVisibility(View.GONE);
                lv_peccancy.setVisibility(View.GONE);
                tv_no_peccancy.setVisibility(View.GONE);
                mSmile.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Inflates the layout, looks up the views, and styles the title bar with black title text and
     * a black back arrow.
     */
    private void initView()
    {
        setContentView(R.layout.activiy_peccancy_query_result);
        mTitle = (TextView) findViewById(R.id.title_text);
        mIv = (ImageView) findViewById(R.id.title_left_btn);
        mTitle.setText("查询结果");
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mTitle.setTextColor(Color.BLACK);
        mIv.setImageResource(R.drawable.back_arrow_black);
        mSmile = (ImageView) findViewById(R.id.iv_smile);
        lv_peccancy = (ListView) findViewById(R.id.lv_peccancy);
        tv_no_peccancy = (TextView) findViewById(R.id.tv_no_peccancy);
    }
}
