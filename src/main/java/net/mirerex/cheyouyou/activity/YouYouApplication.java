/*
 * Sets up process-wide services at app start: it stores itself as a static instance and
 * initializes the Baidu map SDK and JPush push messaging. If a car-model cache file exists, it
 * also parses that file on a background thread. The parse reads the cached file as one JSON string
 * and turns it into a three-level tree: brands, their models, and each model's displacement
 * entries. The result is kept in a static list that other code reads through getCarBrandList or
 * replaces through setCarBrandList.
 */
package net.mirerex.cheyouyou.activity;

import android.app.Application;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.mirerex.cheyouyou.domain.CarBrandModel;
import net.mirerex.cheyouyou.domain.CarTypeDetailInfo;
import net.mirerex.cheyouyou.domain.PaiLiangInfo;
import net.mirerex.cheyouyou.utils.FileUtils;
import net.mirerex.cheyouyou.utils.UIUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouYouApplication extends Application {

    private static YouYouApplication mBaseApplication;
    private static final String TAG = "JPush";
    private static List<CarBrandModel> mCarBrandList;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the SDK calls, so getApplication returns this instance from here on.
        mBaseApplication = YouYouApplication.this;
        SDKInitializer.initialize(getApplicationContext());
        // Without the cache file nothing is parsed, and the brand list stays null until
        // setCarBrandList is called.
        if (FileUtils.isFileExist(UIUtils.getContext().getCacheDir().getAbsolutePath() + "/car_model")) {
            // Parsing runs off the main thread so startup is not blocked; mCarBrandList is
            // assigned only after the whole parse returns.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mCarBrandList = getCarBrand();
                    System.gc();
                }
            }).start();
        }
        Log.d(TAG, "[ExampleApplication] onCreate");
        // Debug logging is switched off before JPush is initialized with this application.
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
    }

    public static List<CarBrandModel> getCarBrandList() {
        // May return null while the background parse is still running, or when no cache file
        // existed.
        return mCarBrandList;
    }

    public static void setCarBrandList(List<CarBrandModel> mCarBrandList) {
        YouYouApplication.mCarBrandList = mCarBrandList;
    }

    public static YouYouApplication getApplication() {
        return mBaseApplication;
    }

    private List<CarBrandModel> getCarBrand() {
        List<CarBrandModel> carBrandList = new ArrayList<CarBrandModel>();
        String str = readCarBrandFormNative();
        carBrandList = parseJson(str);

        return carBrandList;
    }


    /**
     * 从本地缓存中读取车型情况
     */
    private String readCarBrandFormNative() {
        // Same cache path that onCreate checks.
        File file = new File(UIUtils.getContext().getCacheDir().getAbsolutePath() + "/car_model");
        BufferedReader reader = null;
        StringBuilder json = new StringBuilder();
        try {
            reader = new BufferedReader(new FileReader(file));
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Lines are joined without separators; JSON text parses the same without the line
                // breaks.
                json.append(line);
            }
        } catch (Exception e) {
            // On a read error, whatever was appended so far is returned, and parseJson may then
            // reject it.
            e.printStackTrace();

        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return json.toString();
    }



    /**
     * 解析车型 JSON 数据
     */
    private List<CarBrandModel> parseJson(String str) {
        List<CarBrandModel> list = new ArrayList<CarBrandModel>();
        try {
            // Expects a top-level array of brands, each holding its models under "list", and each
            // model holding its displacement entries under its own "list".
            JSONArray rootArray = new JSONArray(str);
            for (int i = 0; i < rootArray.length(); i++) {
                CarBrandModel carTypesInfo = new CarBrandModel();
                List<CarTypeDetailInfo> mCarTypeDetails = new ArrayList<CarTypeDetailInfo>();
                JSONObject rootObject = rootArray.getJSONObject(i);
                carTypesInfo.setBrandName(rootObject.getString("M_NAME"));
                carTypesInfo.setBarndSort(rootObject.getString("M_FIRST_LETTER"));
                carTypesInfo.setLogo_url(rootObject.getString("M_LOG"));
                carTypesInfo.setId(rootObject.getString("M_ID"));
                JSONArray detailArray = rootObject.getJSONArray("list");
                for (int j = 0; j < detailArray.length(); j++) {
                    CarTypeDetailInfo carTypeDetailInfo = new CarTypeDetailInfo();
                    List<PaiLiangInfo> mPaiLiangDetail = new ArrayList<PaiLiangInfo>();
                    JSONObject detailObject = detailArray.getJSONObject(j);
                    carTypeDetailInfo.setName(detailObject.getString("M_NAME"));
                    carTypeDetailInfo.setChanDi(detailObject.getString("M_CHAN_DI"));
                    carTypeDetailInfo.setId(detailObject.getString("M_ID"));
                    JSONArray paiLiangArray = detailObject.getJSONArray("list");
                    for (int k = 0; k < paiLiangArray.length(); k++) {
                        PaiLiangInfo paiLiangInfo = new PaiLiangInfo();
                        JSONObject pailiangObject = paiLiangArray.getJSONObject(k);
                        paiLiangInfo.setId(pailiangObject.getString("M_ID"));
                        paiLiangInfo.setName(pailiangObject.getString("M_NAME"));
                        paiLiangInfo.setPailiang(pailiangObject.getString("M_PAILIANG"));
                        paiLiangInfo.setYear(pailiangObject.getString("M_PRODUCTIVE_YEAR"));
                        // Here M_TYPE fills PaiLiangInfo's chanDi, while models take chanDi from
                        // M_CHAN_DI.
                        paiLiangInfo.setChanDi(pailiangObject.getString("M_TYPE"));
                        paiLiangInfo.setLogoUrl(pailiangObject.getString("M_LOG"));
                        mPaiLiangDetail.add(paiLiangInfo);
                    }
                    carTypeDetailInfo.setPailiangList(mPaiLiangDetail);
                    mCarTypeDetails.add(carTypeDetailInfo);
                }
                carTypesInfo.setDetailInfo(mCarTypeDetails);
                // A brand is added only after all of its models have parsed, so a partial brand
                // never reaches the list.
                list.add(carTypesInfo);
            }
        } catch (JSONException e) {
            // Any missing key or wrong type ends the whole parse; with brands A, B and C, where C
            // lacks M_LOG, the returned list holds only A and B.
            e.printStackTrace();
        }
        return list;
    }


}
