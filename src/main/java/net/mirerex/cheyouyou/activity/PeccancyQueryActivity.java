/*
 * Collects a licence plate, engine number and frame number for a violation query (title 违章查询), and
 * lets the user pick a province and city from two linked wheels in a dialog. It then starts
 * PeccancyQueryResultActivity with a JSON parameter string. The province and city list is read
 * from a JSON file in the cache directory or, when that file is empty, fetched by an HTTP GET, and
 * is kept in provinceList, mProvinceDatas and mCitisDatasMap. The chosen city's entry decides
 * whether the engine and frame fields are shown, how many trailing characters of each are sent,
 * and which city code goes into the request. Values the user asks to remember are stored through
 * SPUtils under the mobile number and restored on the next start.
 */
package net.mirerex.cheyouyou.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.adapter.ArrayWheelAdapter;
import net.mirerex.cheyouyou.domain.CitysModel;
import net.mirerex.cheyouyou.domain.ProvinceModel;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.FileUtils;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.NetUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;
import net.mirerex.cheyouyou.view.OnWheelChangedListener;
import net.mirerex.cheyouyou.view.WheelView;

/**
 * Keeps two copies of the place choice. mCurrentProviceName and mCurrentCityName follow the wheels
 * while the dialog is open, and the TextViews mProvince and mProvince_city hold the confirmed
 * choice. Confirming copies the fields into the TextViews, and cancelling copies the TextViews
 * back into the fields.
 */
public class PeccancyQueryActivity extends BaseActivity implements OnWheelChangedListener, View.OnClickListener {
	/**
	 * Maps each province name to its city names in list order. initProvinceDatas fills it, and
	 * updateCities may add a one-entry array for a province that has no cities.
	 */
	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	protected String[] mProvinceDatas; // 所有省
	protected String mCurrentCityName;
	/**
	 * The default 北京 is replaced in initData by the remembered or default region.
	 */
	protected String mCurrentProviceName = "北京";
	protected static final String TAG = "PeccancyQueryActivity";
	protected static final String KEY_MO_NAME = "mo_name";
	private String mCurrentProvinceShortName;
	/**
	 * Holds this activity for the HTTP callbacks, where this refers to the callback object.
	 */
	private PeccancyQueryActivity context;
	private TextView mTitle;
	private ImageView mBack;
	private RelativeLayout rl_qeury_info;
	private RelativeLayout rl_submit;
	private RelativeLayout mAeraInfo;
	private ImageView mIv;
	private TextView mProvince_code;
	private EditText mCarNumber;
	private EditText mEngineNumber;
	private EditText mFrameNumber;
	private CheckBox mRememberInfo;
	private Button mSubmit;
	private TextView mProvince;
	private TextView mProvince_city;
	private WheelView mViewProvince;
	private WheelView mViewCity;
	private List<ProvinceModel> provinceList;
	/**
	 * Prefix under which every remembered value is stored, so each mobile number keeps its own
	 * car. initData reads it from the global "mobile" preference.
	 */
	private String mobileNum;
	private AlertDialog dialog;
	private View provinceItem;
	/**
	 * Remembered car number. validateData lets a query pass without a city list only when this is
	 * non-empty.
	 */
	private String mCarNum;
	/**
	 * The remembered lengths and flags (EGN_LEN, FRM_LEN, IS_AGN, IS_FRM) are stored as strings
	 * and are used by the submit handler when getModel returns null.
	 */
	private String mEngineLength;
	private String mFrameLength;
	private String mIsEngine;
	private String mIsFrame;
	/**
	 * City code sent as "city" in the request. It comes from the chosen city's O_NAME, or from the
	 * saved O_NAME preference.
	 */
	private String mO_Name = "beijing";
	private View divider4;
	private View divider5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// initView must run first, because initData writes saved values into the views it looks
		// up.
		initView();
		initData();
	}

	private void initView() {
		this.setContentView(R.layout.activity_peccancy_query);
		mTitle = (TextView) findViewById(R.id.title).findViewById(R.id.title_text);
		mBack = (ImageView) findViewById(R.id.title).findViewById(R.id.title_left_btn);
		rl_qeury_info = (RelativeLayout) findViewById(R.id.rl_qeury_info);
		rl_submit = (RelativeLayout) findViewById(R.id.rl_submit);
		mAeraInfo = (RelativeLayout) findViewById(R.id.area_info);
		mCarNumber = (EditText) findViewById(R.id.input_car_number);
		mEngineNumber = (EditText) findViewById(R.id.input_engine_number);
		mFrameNumber = (EditText) findViewById(R.id.frame_number);
		mRememberInfo = (CheckBox) findViewById(R.id.remember_my_info);
		mSubmit = (Button) findViewById(R.id.btn_submit);
		mIv = (ImageView) findViewById(R.id.iv);
		divider4 = findViewById(R.id.divider4);
		divider5 = findViewById(R.id.divider5);

		mTitle.setText("违章查询");
		mProvince = (TextView) findViewById(R.id.province);
		mProvince_city = (TextView) findViewById(R.id.province_city);
		mProvince_code = (TextView) findViewById(R.id.province_code);
		
		mAeraInfo.setOnClickListener(this);
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Starts the entrance animations of the form, the submit row and the image once, when the
		// view is built.
		initAnim();
		mSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submit flow: validate, work out the flags and lengths, trim the engine and frame
				// numbers, check the network, save or clear remembered values, then start the
				// result screen.
				if (validateData()) {
					isRemember = mRememberInfo.isChecked();
					final Intent intent = new Intent(PeccancyQueryActivity.this, PeccancyQueryResultActivity.class);
					frameNumber = mFrameNumber.getText().toString();
					engineNumber = mEngineNumber.getText().toString();
					// The flags and lengths are read from the current city's entry in the province
					// list. Without the list, those saved with the remembered car are used.
					List<CitysModel> citysModels = getCurProvinceCities();
					CitysModel model = getModel(citysModels);
					if (model == null) {
						isAgn = mIsEngine;
						isFrm = mIsFrame;
						egn_len = Integer.parseInt(mEngineLength);
						frm_len = Integer.parseInt(mFrameLength);
					} else {
						isAgn = model.getIS_AGN();
						isFrm = model.getIS_FRM();
						egn_len = Integer.parseInt(model.getEGN_LEN());
						frm_len = Integer.parseInt(model.getFRM_LEN());
					}
					// Example: with isAgn "1" and egn_len 6, the engine number "ABC1234567" is
					// sent as its last six characters, "234567". A four-character entry stops the
					// query with a toast, and when egn_len is 0 or less the text is sent as typed.
					if ("1".equals(isAgn)) {
						if (egn_len > 0 && engineNumber.length() >= egn_len) {
							engineNumber = engineNumber.substring(
									engineNumber.length() - egn_len, engineNumber.length());
						} else if (egn_len > 0 && engineNumber.length() < egn_len) {
							ToastUtils.showSafeTost(PeccancyQueryActivity.this, "请输入正确的发动机号");
							return;
						}
					}
					// Frame numbers follow the same rule as engine numbers, using isFrm and
					// frm_len.
					if ("1".equals(isFrm)) {
						if (frm_len > 0 && frameNumber.length() >= frm_len) {
							frameNumber = frameNumber.substring(
									frameNumber.length() - frm_len, frameNumber.length());
						} else if (frm_len > 0 && frameNumber.length() < frm_len) {
							ToastUtils.showSafeTost(PeccancyQueryActivity.this, "请输入正确的车架号");
							return;
						}
					}
					// The network is checked before anything is saved, so an offline tap leaves
					// the remembered values as they were.
					if (!NetUtils.isConnected(PeccancyQueryActivity.this)) {
						ToastUtils.showSafeTost(PeccancyQueryActivity.this, UIUtils.getResource().getString(R.string.net_problem));
					} else {
						// Runs after egn_len, frm_len, isAgn and isFrm are set above, so the saved
						// values match the city used for this query.
						write2Local();
						// makeJson takes key and value pairs. carnum joins the province short-name
						// text and the typed plate, message is "1" when the remember box is
						// checked, and bnum and enum carry the trimmed frame and engine numbers.
						intent.putExtra("params", JsonUtils.makeJson("token",
								(String) SPUtils.get(PeccancyQueryActivity.this, "token", ""), "message", isRemember == true ? "1"
										: "0", "city", mO_Name,
										"carnum", mProvince_code.getText().toString() + mCarNumber.getText().toString(), 
										"bnum", frameNumber, 
										"enum", engineNumber).toString());
						startActivity(intent);
					}
				}
			}
		});
	}

	/**
	 * Set by the submit handler and then read by write2Local. They are fields so that both methods
	 * see the same values.
	 */
	private String isAgn;
	private String isFrm;
	private int egn_len;
	private String engineNumber;
	private String frameNumber;
	private int frm_len;
	private boolean isRemember;

	/**
	 * When the remember box is checked, stores the place, plate, engine and frame texts and the
	 * city flags and lengths under mobileNum. When it is unchecked, removes the same eleven keys,
	 * so the next start shows an empty form.
	 */
	protected void write2Local() {
		if (mRememberInfo.isChecked()) {
			SPUtils.put(mobileNum, this, "REGION_NAME", mProvince.getText().toString());
			SPUtils.put(mobileNum, this, "CITY_NAME", mProvince_city.getText().toString());
			SPUtils.put(mobileNum, this, "O_NAME", mO_Name);
			SPUtils.put(mobileNum, this, "SHORT_NAME", mProvince_code.getText().toString());
			SPUtils.put(mobileNum, this, "USER_CAR_NUM", mCarNumber.getText().toString().trim());
			SPUtils.put(mobileNum, this, "USER_ENGINE", mEngineNumber.getText().toString().trim());
			SPUtils.put(mobileNum, this, "USER_FRAME", mFrameNumber.getText().toString().trim());
			// Stored as text. On a later start they are parsed back with Integer.parseInt when no
			// city entry is found.
			SPUtils.put(mobileNum, this, "EGN_LEN", egn_len + "");
			SPUtils.put(mobileNum, this, "FRM_LEN", frm_len + "");
			SPUtils.put(mobileNum, this, "IS_AGN", isAgn);
			SPUtils.put(mobileNum, this, "IS_FRM", isFrm);
		} else {
			SPUtils.remove(mobileNum, this, "REGION_NAME");
			SPUtils.remove(mobileNum, this, "CITY_NAME");
			SPUtils.remove(mobileNum, this, "O_NAME");
			SPUtils.remove(mobileNum, this, "SHORT_NAME");
			SPUtils.remove(mobileNum, this, "USER_CAR_NUM");
			SPUtils.remove(mobileNum, this, "USER_ENGINE");
			SPUtils.remove(mobileNum, this, "USER_FRAME");
			SPUtils.remove(mobileNum, this, "EGN_LEN");
			SPUtils.remove(mobileNum, this, "FRM_LEN");
			SPUtils.remove(mobileNum, this, "IS_AGN");
			SPUtils.remove(mobileNum, this, "IS_FRM");
		}
	}

	private void initData() {
		// pullData must run before the preferences are read. With a cached list, initProvinceDatas
		// resets province, city and O_NAME to the first entry, and the saved values below
		// overwrite that. When the list is downloaded instead, initProvinceDatas runs later in
		// onSuccess, which keeps the values set here.
		pullData();
		// Read first, because every remembered key below is looked up under this mobile number.
		mobileNum = (String) SPUtils.get(this, "mobile", "");
		mCurrentProviceName = (String) SPUtils.get(mobileNum, this, "REGION_NAME", "北京");
		mCurrentCityName = (String) SPUtils.get(mobileNum, this, "CITY_NAME", "北京");
		mO_Name = (String) SPUtils.get(mobileNum, this, "O_NAME", "beijing");
		String mProvinceShortName = (String) SPUtils.get(mobileNum, this, "SHORT_NAME", "");
		mCarNum = (String) SPUtils.get(mobileNum, this, "USER_CAR_NUM", "");
		String mEngineNum = (String) SPUtils.get(mobileNum, this, "USER_ENGINE", "");
		String mFrameNum = (String) SPUtils.get(mobileNum, this, "USER_FRAME", "");
		mEngineLength = (String) SPUtils.get(mobileNum, this, "EGN_LEN", "");
		mFrameLength = (String) SPUtils.get(mobileNum, this, "FRM_LEN", "");
		mIsEngine = (String) SPUtils.get(mobileNum, this, "IS_AGN", "");
		mIsFrame = (String) SPUtils.get(mobileNum, this, "IS_FRM", "");
		// The saved form is restored only when a car number was remembered. In that case field
		// visibility comes from the saved flags, not from the city list.
		if (!TextUtils.isEmpty(mCarNum) && mCarNum != null) {
			mProvince.setText(mCurrentProviceName);
			mProvince_city.setText(mCurrentCityName);
			mProvince_code.setText(mProvinceShortName);
			mCarNumber.setText(mCarNum);
			if ("1".equals(mIsEngine)) {
				mEngineNumber.setVisibility(View.VISIBLE);
				divider4.setVisibility(View.VISIBLE);
				mEngineNumber.setText(mEngineNum);
			} else {
				mEngineNumber.setVisibility(View.GONE);
				divider4.setVisibility(View.GONE);
			}
			if ("1".equals(mIsFrame)) {
				mFrameNumber.setVisibility(View.VISIBLE);
				divider5.setVisibility(View.VISIBLE);
				mFrameNumber.setText(mFrameNum);
			} else {
				mFrameNumber.setVisibility(View.GONE);
				divider5.setVisibility(View.GONE);
			}
			mRememberInfo.setChecked(true);
		} else {
			// With no remembered car, the engine and frame fields are set from the default city's
			// entry, and the returned code is ignored. If provinceList is not loaded yet, the call
			// finds nothing and changes no view.
			searchCityMOName(mCurrentCityName);
			mRememberInfo.setChecked(false);
		}
	}

	/**
	 * Returns true only when the plate is non-empty, the city entry is found or a car was
	 * remembered, and each visible engine or frame field has non-blank text. Each failing check
	 * shows its own toast.
	 */
	protected boolean validateData() {
		boolean isValid = false;
		String carNumber = mCarNumber.getText().toString().trim();
		List<CitysModel> citysModels = getCurProvinceCities();
		CitysModel model = getModel(citysModels);
		if (TextUtils.isEmpty(carNumber)) {
			ToastUtils.showSafeTost(this, "请输入车牌号");
		} else if (model == null && TextUtils.isEmpty(mCarNum)) {
			// Without the city list and without a remembered car, the city's flags and lengths
			// are not known.
			ToastUtils.showSafeTost(this, UIUtils.getResource().getString(R.string.net_problem));
		} else {
			// Only visible fields are required. Their visibility was set by searchCityMOName or by
			// initData from the IS_AGN and IS_FRM flags.
			if (mEngineNumber.getVisibility() == View.VISIBLE) {
				String engineNumber = mEngineNumber.getText().toString().trim();
				if (TextUtils.isEmpty(engineNumber)) {
					ToastUtils.showSafeTost(this, "请输入发动机号");
					return false;
				}
			}
			if (mFrameNumber.getVisibility() == View.VISIBLE) {
				String frameNumber = mFrameNumber.getText().toString().trim();
				if (TextUtils.isEmpty(frameNumber)) {
					ToastUtils.showSafeTost(this, "请输入车架号");
					return false;
				}
			}
			isValid = true;
		}
		return isValid;
	}

	/**
	 * Returns the city whose name equals mCurrentCityName. If none matches, the last city is
	 * returned, and a missing (not loaded) or empty list gives null.
	 */
	private CitysModel getModel(List<CitysModel> citysModels) {
		CitysModel model = null;
		for (int i = 0; citysModels != null && i < citysModels.size(); i++) {
			model = citysModels.get(i);
			if (model.getNAME().equals(mCurrentCityName)) {
				break;
			}
		}
		return model;
	}

	@Override
	public void onClick(View v) {
		// Only the area row is registered with this listener. The back and submit buttons use
		// their own listeners.
		switch (v.getId()) {
			case R.id.area_info:
				showCityDialog();
				break;
			default:
				break;
		}
	}

	/**
	 * Builds a new wheel view for each opening and positions both wheels on the confirmed province
	 * and city. If a name is not found, indexOf gives -1.
	 */
	protected void showCityDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择城市");
		setUpViews();
		setUpListener();
		int provinceIndex = indexOf(mProvinceDatas, mProvince.getText().toString().trim());
		// getCitiesArray reads mCurrentProviceName, which equals the shown province at this point
		// because confirm and cancel both keep the two in step.
		int cityIndex = indexOf(getCitiesArray(), mProvince_city.getText().toString().trim());
		setUpData(new IndexQuire() {
			@Override
			public int getProvinceIndex() {
				return provinceIndex;
			}

			@Override
			public int getCityIndex() {
				return cityIndex;
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming copies the wheel choice into the views, then looks up the city code
				// and the province short name. searchCityMOName also shows or hides the engine and
				// frame fields for the new city.
				mProvince.setText(mCurrentProviceName);
				mProvince_city.setText(mCurrentCityName);
				mO_Name = searchCityMOName(mCurrentCityName);
				mCurrentProvinceShortName = getCurrentProvinceShortName(mCurrentProviceName);
				mProvince_code.setText(mCurrentProvinceShortName);
				dialog.dismiss();
			}
		});
		// Closing the dialog without 确定 puts back the shown province and city, which the wheels
		// have changed.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mCurrentProviceName = mProvince.getText().toString();
				mCurrentCityName = mProvince_city.getText().toString();
			}
		});
		dialog = builder.create();
		// Zero spacing lets the wheel layout fill the dialog body.
		dialog.setView(provinceItem, 0, 0, 0, 0);
		dialog.show();
	}

	/**
	 * Linear search that returns the N_NAME of the first province whose name matches, or null if
	 * none does. provinceList must be loaded.
	 */
	protected String getCurrentProvinceShortName(String currentProviceName) {
		String n_NAME = null;
		for (int i = 0; i < provinceList.size(); i++) {
			String name = provinceList.get(i).getNAME();
			if (currentProviceName.equals(name)) {
				n_NAME = provinceList.get(i).getN_NAME();
				break;
			}
		}
		return n_NAME;
	}

	/**
	 * City names of the current province, or an empty array when the list is not loaded or the
	 * province is unknown. The dialog uses it to find the shown city's index.
	 */
	private String[] getCitiesArray() {
		List<CitysModel> curProvinceCities = getCurProvinceCities();
		String[] array;
		if (curProvinceCities != null && curProvinceCities.size() > 0) {
			array = new String[curProvinceCities.size()];
			for (int i = 0; i < curProvinceCities.size(); i++) {
				array[i] = curProvinceCities.get(i).getNAME();
			}
		} else {
			array = new String[0];
		}
		return array;
	}

	/**
	 * Finds the first city in the current province with exactly this name, sets the engine and
	 * frame visibility from its trimmed IS_AGN and IS_FRM flags, and returns its O_NAME. It
	 * returns "" and leaves the views untouched when nothing matches.
	 */
	protected String searchCityMOName(String mCurrentCityName) {
		List<CitysModel> citysModels = getCurProvinceCities();
		if (citysModels != null && citysModels.size() > 0) {
			for (int i = 0; i < citysModels.size(); i++) {
				if (mCurrentCityName.equals(citysModels.get(i).getNAME())) {
					if ("1".equals(citysModels.get(i).getIS_AGN().trim())) {
						mEngineNumber.setVisibility(View.VISIBLE);
						divider4.setVisibility(View.VISIBLE);
					} else {
						mEngineNumber.setVisibility(View.GONE);
						divider4.setVisibility(View.GONE);
					}
					if ("1".equals(citysModels.get(i).getIS_FRM().trim())) {
						mFrameNumber.setVisibility(View.VISIBLE);
						divider5.setVisibility(View.VISIBLE);
					} else {
						mFrameNumber.setVisibility(View.GONE);
						divider5.setVisibility(View.GONE);
					}
					return citysModels.get(i).getO_NAME();
				}
			}
		}
		return "";
	}

	/**
	 * Returns the child list of the first province named mCurrentProviceName. It returns null when
	 * the list is not loaded or no province matches.
	 */
	private List<CitysModel> getCurProvinceCities() {
		if (provinceList != null && provinceList.size() > 0) {
			for (int i = 0; i < provinceList.size(); i++) {
				if (mCurrentProviceName.equals(provinceList.get(i).getNAME())) {
					return provinceList.get(i).getChildren();
				}
			}
		}
		return null;
	}

	/**
	 * Supplies the starting wheel positions to setUpData.
	 */
	public interface IndexQuire {
		int getCityIndex();

		int getProvinceIndex();
	}

	private void initAnim() {
		Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.service_in_1);
		rl_qeury_info.startAnimation(animation1);

		Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.service_in_2);
		rl_submit.startAnimation(animation2);

		Animation animation3 = AnimationUtils.loadAnimation(this, R.anim.service_img_in_alpha);
		mIv.startAnimation(animation3);
	}

	/**
	 * Establish control references
	 * 
	 */
	private void setUpViews() {
		// A new view is inflated each time, so the wheel fields always point at the dialog now
		// being shown.
		provinceItem = View.inflate(getApplicationContext(), R.layout.province_item, null);
		mViewProvince = (WheelView) provinceItem.findViewById(R.id.id_province);
		mViewCity = (WheelView) provinceItem.findViewById(R.id.id_city);
	}

	/**
	 * Establishes actions
	 * 
	 */
	private void setUpListener() {
		// Add change listening
		mViewProvince.addChangingListener(this);
		// Add change listening
		mViewCity.addChangingListener(this);
	}

	/**
	 * Initialization data
	 * 
	 */
	private void setUpData(IndexQuire indexQuire) {
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, mProvinceDatas));
		// Set visible items on the view
		mViewProvince.setVisibleItems(7);
		int provinceIndex = indexQuire.getProvinceIndex();
		int cityIndex = indexQuire.getCityIndex();
		// The province wheel must be positioned before updateCities, which reads its current item
		// to pick the city array.
		mViewProvince.setCurrentItem(provinceIndex);
		mViewCity.setCurrentItem(cityIndex);
		mViewCity.setVisibleItems(7);
		// Passing cityIndex keeps the confirmed city selected. A change of province made by the
		// user passes 0 instead.
		updateCities(cityIndex);
		updateAreas();
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// A province change resets the city wheel to its first city and updates both current
		// names. A city change only rereads the city name.
		if (wheel == mViewProvince) {
			updateCities(0);
		} else if (wheel == mViewCity) {
			updateAreas();
		}
	}

	/**
	 * Update the current city name from the city wheel
	 */
	private void updateAreas() {
		int pCurrent = mViewCity.getCurrentItem();
		mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
	}

	/** Update the city wheel */
	private void updateCities(int cityIndex) {
		// While the dialog is open, the current province comes from the wheel, so
		// getCurProvinceCities and updateAreas follow the wheel and not the shown text.
		int pCurrent = mViewProvince.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null || cities.length == 0) {
			// A single empty entry keeps the city wheel from being empty for a province with no
			// cities; updateAreas reads it from the map.
			cities = new String[] { "" };
			mCitisDatasMap.put(mCurrentProviceName, cities);
		}
		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		mViewCity.setCurrentItem(cityIndex);
		// Update the area
		updateAreas();
	}

	/**
	 * @param destStr
	 *            搜索节点
	 * @return 搜索成功返回下标，否则返回-1
	 */
	private int indexOf(String[] strs, String destStr) {
		// Compares trimmed strings. A later match replaces an earlier one, so the last match wins.
		// Example: {"a", " b", "b"} with "b" gives 2, and no match gives -1.
		int index = -1;
		for (int i = 0; i < strs.length; i++) {
			if (strs[i].trim().equals(destStr.trim())) {
				index = i;
			}
		}
		return index;
	}

	/**
	 * Resets the current province, city and city code to the first province and its first city, so
	 * that province must have at least one city. It then rebuilds the name arrays. Map entries are
	 * overwritten by name and are never cleared.
	 */
	protected void initProvinceDatas() {
		if (provinceList != null && provinceList.size() > 0) {
			mCurrentProviceName = provinceList.get(0).getNAME();
			mCurrentProvinceShortName = provinceList.get(0).getN_NAME();
			mCurrentCityName = provinceList.get(0).getChildren().get(0).getNAME();
			mO_Name = provinceList.get(0).getChildren().get(0).getO_NAME();
			// Example: two provinces with 3 and 1 cities give mProvinceDatas of length 2 and map
			// entries of length 3 and 1.
			mProvinceDatas = new String[provinceList.size()];
			for (int i = 0; i < mProvinceDatas.length; i++) {
				mProvinceDatas[i] = provinceList.get(i).getNAME();
				List<CitysModel> cityList = provinceList.get(i).getChildren();
				String[] cityNames = new String[cityList.size()];
				for (int j = 0; j < cityNames.length; j++) {
					cityNames[j] = cityList.get(j).getNAME();
				}
				mCitisDatasMap.put(provinceList.get(i).getNAME(), cityNames);
			}
		}
	}

	private void pullData() {
		// The list is cached as china_province.json in the app cache directory. Any non-empty
		// content there is used without a network request.
		final File cityJson = new File(UIUtils.getContext().getCacheDir()
				.getAbsolutePath(), "/china_province.json");
		String json = FileUtils.readFile2String(cityJson);
		if (!TextUtils.isEmpty(json)) {
			// TypeToken keeps the generic element type, so Gson builds ProvinceModel objects
			// rather than maps.
			provinceList = new Gson().fromJson(json, new TypeToken<List<ProvinceModel>>() {
			}.getType());
			initProvinceDatas();
		} else {
			HttpUtils httpUtils = new HttpUtils();
			// 城市列表地址（设置 wzcx.url 可指向别的服务器）
			String url = System.getProperty("wzcx.url", "http://api.example/data/wzcx.json");
			httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					// A progress dialog is shown while the request runs and is dismissed on both
					// success and failure.
					DialogUtils.showProcessDialog(context, "加载中...");
				}

				@Override
				public void onFailure(HttpException exception, String arg1) {
					ToastUtils.showSafeTost(context, UIUtils.getString(R.string.net_problem));
					// Without a list the area row stops opening the wheel dialog, which needs
					// mProvinceDatas.
					mAeraInfo.setOnClickListener(null);
					DialogUtils.dismissProcessDialog();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseResult) {
					DialogUtils.dismissProcessDialog();
					// The response is cached so later starts read the file. It is parsed from the
					// file text that was read back.
					FileUtils.save2file(responseResult.result, cityJson);
					String json = FileUtils.readFile2String(cityJson);
					provinceList = new Gson().fromJson(json, new TypeToken<List<ProvinceModel>>() {
					}.getType());
					// The download time is stored in the global preferences, not under the mobile
					// number.
					SPUtils.put(PeccancyQueryActivity.this, "wzcx_time_info", System.currentTimeMillis() + "");
					// An empty or unparseable list turns off the click listener on the area row.
					if (provinceList == null || provinceList.size() < 1) {
						mAeraInfo.setOnClickListener(null);
					}
					// initProvinceDatas resets the province, city and O_NAME to the first entry, so
					// those initData has set (remembered or default) are put back.
					String provinceName = mCurrentProviceName, cityName = mCurrentCityName, oName = mO_Name;
					initProvinceDatas();
					mCurrentProviceName = provinceName;
					mCurrentCityName = cityName;
					mO_Name = oName;
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Records the analytics event "wzcx" through MobclickAgent every time the activity pauses.
		MobclickAgent.onEvent(this, "wzcx");
	}
}
