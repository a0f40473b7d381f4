/*
 * Shows car brands grouped by first letter, with a letter sidebar that jumps to a group and a
 * search box that filters brands by name. Brand data comes from an application-wide list; if that
 * list is empty, it is fetched from the "car_model" service, written to a cache file, parsed on a
 * worker thread into brands, models and displacement entries, and then shown on the UI thread.
 * Tapping a brand opens CarTypeBrandDetailActivity with that brand's models. When that screen
 * returns data, this one adds the brand name and logo to the chosen model and finishes with
 * RESULT_OK. Each new ListAdapter rebuilds alphaIndexer and sections, so the letter jumps always
 * match the list on screen.
 */
package net.mirerex.cheyouyou.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.domain.CarBrandModel;
import net.mirerex.cheyouyou.domain.CarTypeDetailInfo;
import net.mirerex.cheyouyou.domain.PaiLiangInfo;
import net.mirerex.cheyouyou.utils.BitmapHelper;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;
import net.mirerex.cheyouyou.view.LetterListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择车型品牌的界面
 */
public class SelectCarTypeBrandActivity extends BaseActivity {

    private TextView mTitle;
    private ImageView mBack;
    private EditText et;
    private BaseAdapter adapter;

    private ListView mCarBrandLit;
    private LetterListView letterListView; // A-Z listview
    private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
    private String[] sections;// 存放存在的汉语拼音首字母
    private Handler handler;
    private OverlayThread overlayThread; // 隐藏首字母对话框
    private TextView overlay; // 对话框首字母textview

    /**
     * Full, unfiltered brand list. Search filtering reads from it, and it is replaced when a
     * server response is parsed.
     */
    private List<CarBrandModel> mCarBrands;

    /**
     * Saved when a brand is tapped, so onActivityResult can return the brand name and logo URL
     * with the detail screen's choice.
     */
    private String carBrandName;
    private String carBrandLogoUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_select_location);
        mTitle = (TextView) findViewById(R.id.title_text);
        mTitle.setText("车型选择");
        mTitle.setTextColor(Color.BLACK);
        mBack = (ImageView) findViewById(R.id.title_left_btn);
        mBack.setImageResource(R.drawable.black_back_arrow_selector);
        et = (EditText) findViewById(R.id.et);
        et.setHint("输入车型");

        overlay = (TextView) findViewById(R.id.overlay);
        mCarBrandLit = (ListView) findViewById(R.id.brand_list);
        letterListView = (LetterListView) findViewById(R.id.cityLetterListView);
        letterListView
            .setOnTouchingLetterChangedListener(new LetterListViewListener());
        // Created here so letter touches made before any adapter exists find no entry instead of
        // failing; each ListAdapter then replaces this map.
        alphaIndexer = new HashMap<String, Integer>();

        handler = new Handler();
        overlayThread = new OverlayThread();

        mCarBrandLit.setOnItemClickListener(new BrandListOnItemClick());

        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                int count) {
                // Re-filters on every keystroke with a case-sensitive substring match. An empty
                // box matches every brand, so clearing the text restores the full list.
                ArrayList<CarBrandModel> brands = getSelectBrandNames(et.getText()
                    .toString());
                // When nothing matches, the adapter is left as it was, so the previous results
                // stay on screen.
                if (brands.size() > 0) {
                    setAdapter(brands);
                    ((ListAdapter) mCarBrandLit.getAdapter())
                        .notifyDataSetChanged();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mCarBrands = UIUtils.getCarBrandList();
        // A null or empty shared list triggers a network fetch; otherwise the list is shown at
        // once.
        if (mCarBrands == null || mCarBrands.size() == 0) {
            System.gc();
            getBrandFromSerivce();
        }
        else {
            setAdapter(mCarBrands);
        }
    }

    /**
     * 获取过滤之后的车型品牌
     */

    private ArrayList<CarBrandModel> getSelectBrandNames(String filterStr) {
        // Always returns a new list, which is empty when no brands are loaded yet.
        ArrayList<CarBrandModel> list = new ArrayList<CarBrandModel>();
        if (mCarBrands == null) {
            return list;
        }
        for (CarBrandModel brand : mCarBrands) {
            if (brand.getBrandName().contains(filterStr)) {
                list.add(brand);
            }
        }
        return list;
    }

    private List<CarBrandModel> getCarBrand() {
        List<CarBrandModel> infoList = new ArrayList<CarBrandModel>();
        String brandStr = readCarBrandFormNative();
        return parseJson(brandStr);
    }

    /**
     * Expects an array of brands, each with a "list" of models, each with a "list" of displacement
     * entries. A missing key or malformed JSON throws a JSONException, which is caught here, so
     * the result holds only the brands completed before the failure. An empty string gives an
     * empty list.
     */
    private List<CarBrandModel> parseJson(String totalStr) {
        List<CarBrandModel> infoList = new ArrayList<CarBrandModel>();
        try {
            JSONArray infoArr = new JSONArray(totalStr);
            for (int i = 0; i < infoArr.length(); i++) {
                CarBrandModel info = new CarBrandModel();
                JSONObject obj = infoArr.getJSONObject(i);
                info.setBrandName(obj.getString("M_NAME"));
                // This first-letter value drives both the group headers and the letter index built
                // in ListAdapter.
                info.setBarndSort(obj.getString("M_FIRST_LETTER"));
                info.setLogo_url(obj.getString("M_LOG"));
                info.setId(obj.getString("M_ID"));

                List<CarTypeDetailInfo> mCarTypeDetails = new ArrayList<CarTypeDetailInfo>();
                JSONArray detailInfoArr = obj.getJSONArray("list");
                for (int j = 0; j < detailInfoArr.length(); j++) {
                    CarTypeDetailInfo detailInfo = new CarTypeDetailInfo();
                    JSONObject detailObj = detailInfoArr.getJSONObject(j);
                    detailInfo.setName(detailObj.getString("M_NAME"));
                    detailInfo.setChanDi(detailObj.getString("M_CHAN_DI"));
                    detailInfo.setId(detailObj.getString("M_ID"));

                    List<PaiLiangInfo> mPaiLiangDetail = new ArrayList<PaiLiangInfo>();
                    JSONArray pailiangArr = detailObj.getJSONArray("list");
                    for (int k = 0; k < pailiangArr.length(); k++) {
                        PaiLiangInfo pailiangInfo = new PaiLiangInfo();
                        JSONObject pailiangObj = pailiangArr.getJSONObject(k);
                        pailiangInfo.setId(pailiangObj.getString("M_ID"));
                        pailiangInfo.setName(pailiangObj.getString("M_NAME"));
                        pailiangInfo.setPailiang(pailiangObj.getString("M_PAILIANG"));
                        pailiangInfo.setYear(pailiangObj.getString("M_PRODUCTIVE_YEAR"));
                        // The M_TYPE value is stored through setChanDi on the displacement entry.
                        pailiangInfo.setChanDi(pailiangObj.getString("M_TYPE"));
                        pailiangInfo.setLogoUrl(pailiangObj.getString("M_LOG"));
                        mPaiLiangDetail.add(pailiangInfo);
                    }
                    detailInfo.setPailiangList(mPaiLiangDetail);
                    mCarTypeDetails.add(detailInfo);
                }
                info.setDetailInfo(mCarTypeDetails);
                infoList.add(info);

            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return infoList;
    }

    private void getBrandFromSerivce() {
        // The dialog is dismissed on every path: the failure callback, an exception in the success
        // handler, or after parsing on the UI thread.
        DialogUtils.showProcessDialog(this, "正在获取车型信息...");
        // Both flags are set before sending; the encrypted response is then decoded by
        // JsonUtils.deEncryptJson.
        HttpHelper.setRequestEncrypt(true);
        HttpHelper.setResponseEncrypt(true);
        JSONObject requestOjbect = JsonUtils.makeJson("");
        HttpHelper.sendPost("car_model", requestOjbect,
            new HttpHelper.SuccessCallBack() {

                @Override
                public void onSuccess(ResponseInfo<String> responseResult) {
                    // This names the same cache-dir file "car_model" that readCarBrandFormNative
                    // reads.
                    File carmodel = new File(UIUtils.getContext()
                        .getCacheDir().getAbsolutePath(),
                        "/car_model");
                    try {
                        JSONObject resultObj = JsonUtils
                            .deEncryptJson(responseResult.result);
                        final JSONArray modelList = resultObj
                            .getJSONObject("body").getJSONArray("info");
                        // The stream is opened on the callback thread. If opening fails, the catch
                        // below dismisses the dialog and shows the failure toast.
                        final FileOutputStream stream = new FileOutputStream(carmodel);

                        // Writing and parsing run on a worker thread. The adapter must be set on
                        // the UI thread, hence runOnUiThread.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    stream.write(modelList.toString().getBytes("utf-8"));
                                    stream.close();
                                    // The timestamp is saved only when the write and close both
                                    // succeed, because it shares their try block.
                                    SPUtils.put(UIUtils.getContext(), "car_model_time_info", System.currentTimeMillis() + "");
                                }
                                catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                catch (IOException e) {
                                    e.printStackTrace();
                                }

                                // Parsing sits after the catch blocks, so the brands are shown
                                // even when writing the cache file failed.
                                mCarBrands = parseJson(modelList.toString());
                                // Publishes the parsed brands to the application-wide list.
                                YouYouApplication.setCarBrandList(mCarBrands);
                                System.gc();
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        setAdapter(mCarBrands);
                                        DialogUtils.dismissProcessDialog();
                                    }
                                });
                            }
                        }).start();

                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        DialogUtils.dismissProcessDialog();
                        ToastUtils.showSafeTost(UIUtils.getContext(),
                            "获取车型信息失败");
                    }

                }
            }, new HttpHelper.FailureCallBack() {

                @Override
                public void onFailure(HttpException e, String msg) {
                    DialogUtils.dismissProcessDialog();
                    ToastUtils.showSafeTost(UIUtils.getContext(),
                        "获取车型信息失败");
                }
            });
    }

    /**
     * Reads the cached brand JSON. readLine drops line breaks, so the lines are joined directly. A
     * missing or unreadable file yields an empty string, or whatever was read before the error.
     */
    private String readCarBrandFormNative() {
        File carModelFile = new File(UIUtils.getContext()
            .getCacheDir().getAbsolutePath() + "/car_model");
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();
        try {
            reader = new BufferedReader(new FileReader(carModelFile));
            String line = null;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }

    /**
     * 设置adapter
     */
    private void setAdapter(List<CarBrandModel> list) {
        // A null list is ignored. Each call builds a new adapter, which also rebuilds the letter
        // index for this list.
        if (null != list) {
            adapter = new ListAdapter(this, list);
            mCarBrandLit.setAdapter(adapter);
        }
    }

    class BrandListOnItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos,
            long id) {
            // The item comes from the current adapter, so a tap on a filtered list maps to the
            // right brand.
            CarBrandModel brandInfo = (CarBrandModel) mCarBrandLit
                .getItemAtPosition(pos);
            carBrandName = brandInfo.getBrandName();
            carBrandLogoUrl = brandInfo.getLogo_url();
            Intent intent = new Intent(SelectCarTypeBrandActivity.this,
                CarTypeBrandDetailActivity.class);
            Bundle bundle = new Bundle();
            // The model list is cast to Serializable and wrapped in a Bundle stored under the same
            // key as the extra.
            bundle.putSerializable("car_type_detail",
                (Serializable) brandInfo.getDetailInfo());
            intent.putExtra("car_type_detail", bundle);
            intent.putExtra("car_brand", brandInfo.getBrandName());
            // Request code 0; onActivityResult does not check the request code or the result code.
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-null result is treated as a selection. The model id defaults to 0 when the extra
        // is absent.
        if (data != null) {
            Intent intent = new Intent();
            intent.putExtra("car_brand", carBrandName);
            intent.putExtra("car_brand_logo_url", carBrandLogoUrl);
            intent.putExtra("car_model", data.getStringExtra("car_model"));
            intent.putExtra("car_pailiang", data.getStringExtra("car_pailiang"));
            intent.putExtra("car_model_id", data.getIntExtra("car_model_id", 0));
            intent.putExtra("pailiang_info", data.getSerializableExtra("pailiang_info"));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private class LetterListViewListener implements
        LetterListView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(final String s) {
            // Letters with no brands are ignored. The stored position is the first list index of
            // that letter's group.
            if (alphaIndexer.get(s) != null) {
                int position = alphaIndexer.get(s);
                mCarBrandLit.setSelection(position);
                // sections is indexed by list position and holds a letter only where a group
                // starts, which is exactly the position alphaIndexer stores.
                overlay.setText(sections[position]);
                overlay.setVisibility(View.VISIBLE);
                // Removing the pending hide before re-posting it means the overlay hides 1.5
                // seconds after the last letter touch, not the first.
                handler.removeCallbacks(overlayThread);
                // 延迟1.5秒后执行，让overlay为不可见
                handler.postDelayed(overlayThread, 1500);
            }
        }

    }

    // 设置overlay不可见
    private class OverlayThread implements Runnable {

        @Override
        public void run() {
            // Runs on the main thread through handler, so it may change the view directly.
            overlay.setVisibility(View.GONE);
        }

    }

    /**
     * listview的adapter
     */
    private class ListAdapter extends BaseAdapter {
        private LayoutInflater inflater; // 视图容器
        private List<CarBrandModel> list;

        public ListAdapter(Context context, List<CarBrandModel> list) {
            this.inflater = LayoutInflater.from(context);
            this.list = list;

            // Overwrites the activity's alphaIndexer and sections, so the letter sidebar always
            // refers to the list this adapter shows.
            alphaIndexer = new HashMap<String, Integer>();
            sections = new String[list.size()];

            // Example: letters A, A, B give alphaIndexer {A:0, B:2} and sections [A, null, B].
            // This assumes the list is sorted by letter; if a letter appears in two separate runs,
            // the later run's index wins.
            for (int i = 0; i < list.size(); i++) {
                // 当前汉语拼音首字母
                String currentStr = list.get(i).getBarndSort();
                // 上一个汉语拼音首字母，如果不存在为“ ”
                String previousStr = (i - 1) >= 0 ? list.get(i - 1).getBarndSort() : " ";
                // The first item compares against " ", so it always starts a group.
                if (!previousStr.equals(currentStr)) {
                    String name = list.get(i).getBarndSort();
                    alphaIndexer.put(name, i);
                    sections[i] = name;
                }
            }

        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public Object getItem(int position) {
            return this.list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Standard view-holder reuse: child views are looked up once per inflated row and
            // reused when Android passes back a recycled convertView.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(
                    R.layout.item_brand_list, null);
                holder = new ViewHolder();
                holder.mBrandIcon = (ImageView) convertView.findViewById(R.id.icon_brand);
                holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.name.setText(this.list.get(position).getBrandName());

            String currentStr = this.list.get(position).getBarndSort();
            String previousStr = (position - 1) >= 0 ? list.get(position - 1)
                .getBarndSort() : " ";
            // Same rule as the constructor: the letter header shows only on the first row of each
            // letter group. It must be hidden in the other case, because a recycled row may still
            // be showing a header.
            if (!previousStr.equals(currentStr)) {
                holder.alpha.setVisibility(View.VISIBLE);
                holder.alpha.setText(currentStr);
            }
            else {
                holder.alpha.setVisibility(View.GONE);
            }

            // Loads the logo from its URL into the row's icon through the shared BitmapHelper
            // utility.
            BitmapHelper.getBitmapUtils().display(holder.mBrandIcon, list.get(position).getLogo_url());
            return convertView;
        }

        private class ViewHolder {
            ImageView mBrandIcon;
            TextView alpha; // 首字母标题
            TextView name; // 品牌名称
        }

    }

}
