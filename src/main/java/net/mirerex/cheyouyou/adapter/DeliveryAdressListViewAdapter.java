/*
 * Shows delivery addresses in swipeable rows, each with a name, phone, detail, a default marker
 * and a checkbox. Checking a row hands that address back through result code 2, stores its fields
 * under the SPUtils keys addressName, addressPhone and addressDetail, and finishes the activity.
 * Opening one row by swipe closes the row opened before it. Deleting posts a "del" action to
 * "myAddress". The list is then replaced by the one the server returns, built by parseJson, which
 * also rewrites the stored address and re-marks the checked and default rows. The context is cast
 * to ManagementAdressActivity on check and on delete, so it has to be one.
 */
package net.mirerex.cheyouyou.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.activity.ManagementAdressActivity;
import net.mirerex.cheyouyou.activity.OrderConfirmActivity;
import net.mirerex.cheyouyou.domain.AddressInfo;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;
import net.mirerex.cheyouyou.view.SwipeItemView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryAdressListViewAdapter extends BaseAdapter {
    /**
     * The one row currently slid open. It is shrunk when another row opens and on every getView.
     */
    private SwipeItemView mLastSlideViewWithStatusOn;
    private LayoutInflater mInflater;
    private Context context;
    private List<AddressInfo> mAddresses;
    /**
     * Sent back as the result when an address is checked. The two-argument constructor aims it at
     * OrderConfirmActivity.
     */
    private Intent mIntent;
    /**
     * Holds the last checked row seen in getView. This class never resets it to null.
     */
    private AddressInfo mAddressInfo;

    public DeliveryAdressListViewAdapter(Context context, List<AddressInfo> addresses) {
        mInflater = LayoutInflater.from(context);
        mIntent = new Intent(context, OrderConfirmActivity.class);
        this.mAddresses = addresses;
        this.context = context;
    }

    /**
     * Lets the caller supply the result intent instead of the OrderConfirmActivity default.
     */
    public DeliveryAdressListViewAdapter(Context context, List<AddressInfo> addresses,
            Intent intent) {
        mInflater = LayoutInflater.from(context);
        this.mAddresses = addresses;
        this.context = context;
        this.mIntent = intent;
    }

    @Override
    public int getCount() {
        return mAddresses.size();
    }

    @Override
    public Object getItem(int position) {
        return mAddresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Every row this adapter creates is a SwipeItemView, so a recycled convertView can be cast
        // back safely.
        SwipeItemView slideView = (SwipeItemView) convertView;

        ViewHolder holder;
        if (slideView == null) {

            View itemView = mInflater.inflate(R.layout.item_delivery_adress_detail, null);

            // The inflated row becomes the content of a SwipeItemView built with the
            // slide_address_merge layout. The holder then finds its views through the whole swipe
            // row.
            slideView = new SwipeItemView(context, R.layout.slide_address_merge);
            slideView.setContentView(itemView);

            holder = new ViewHolder(slideView);
            // The listener is attached once per created row and stays with it across every
            // position the row is recycled into.
            slideView.setOnSlideListener(new SwipeItemView.OnSlideListener() {
                @Override
                public void onSlide(View view, int status) {
                    // Closing the previously opened row keeps at most one row slid open at a time.
                    if (mLastSlideViewWithStatusOn != null
                            && mLastSlideViewWithStatusOn != view) {
                        mLastSlideViewWithStatusOn.shrink();
                    }
                    // status 2: the item has been slid open
                    if (status == SwipeItemView.SLIDE_STATUS_ON) {
                        mLastSlideViewWithStatusOn = (SwipeItemView) view;
                    }
                }
            });
            slideView.setTag(holder);
        } else {
            holder = (ViewHolder) slideView.getTag();
        }
        final AddressInfo addressInfo = mAddresses.get(position);
        holder.mUserName.setText(addressInfo.getUsername());
        holder.mPhoneNumber.setText(addressInfo.getPhonenumber());
        holder.mAddressDetail.setText(addressInfo.getAdressdetail());
        holder.mCheckStatue.setChecked(addressInfo.isChecked());

        // Remembers the checked address, which parseJson reads after a delete (null while no row
        // is checked).
        if (addressInfo.isChecked()) {
            mAddressInfo = addressInfo;
        }

        // A new listener is set on each bind so that it captures the address for this position,
        // not the one the recycled row showed before.
        holder.mCheckStatue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click has already toggled the box. Only a click that leaves it checked
                // selects the address; unchecking does nothing.
                if (holder.mCheckStatue.isChecked()) {
                    // Sends result code 2 with the "address_info" extra to the activity's caller,
                    // and stores the chosen name, phone and detail in SPUtils.
                    mIntent.putExtra("address_info", addressInfo);
                    ((ManagementAdressActivity) context).setResult(2, mIntent);
                    SPUtils.put(UIUtils.getContext(), "addressName", addressInfo.getUsername());
                    SPUtils.put(UIUtils.getContext(), "addressPhone",
                                addressInfo.getPhonenumber());
                    SPUtils.put(UIUtils.getContext(), "addressDetail",
                                addressInfo.getAdressdetail());
                    ((ManagementAdressActivity) context).finish();
                }
            }
        });

        // INVISIBLE, not GONE, so rows keep the same layout whether or not they are the default.
        if (addressInfo.isdefault()) {
            holder.mAddressDefualt.setVisibility(View.VISIBLE);
        } else {
            holder.mAddressDefualt.setVisibility(View.INVISIBLE);
        }

        // Every bind shrinks the tracked open row, so scrolling or notifyDataSetChanged closes it.
        if (mLastSlideViewWithStatusOn != null) {
            mLastSlideViewWithStatusOn.shrink();
        }
        holder.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                deleteAddressInfo(addressInfo, position);
            }
        });

        return slideView;
    }

    /**
     * Posts the delete request. The success callback swaps in the server's remaining list.
     * Failures only show a toast and leave the list unchanged.
     */
    protected void deleteAddressInfo(final AddressInfo addressInfo, final int position) {

        // The body carries the stored token (an empty string if none is saved), actions set to
        // "del", and ids set to this address's id.
        JSONObject requestJsonBody = JsonUtils.makeJson("token",  (String) SPUtils.get(UIUtils.getContext(), "token", ""),
                                                        "actions", "del",
                "ids", addressInfo.getId());

        HttpHelper.sendPost("myAddress", requestJsonBody,
                 new HttpHelper.SuccessCallBack() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseResult) {
                        try {
                            // Only a header status of 200 counts as success. Any other status
                            // toasts the server's message.
                            if (JsonUtils.getHeadStatusCode(responseResult.result) == 200) {

                                // The whole list is replaced with what the server returned,
                                // instead of removing a single entry locally.
                                mAddresses = parseJson(responseResult.result, addressInfo);
                                // When no addresses remain, the activity shows its empty state and
                                // the stored address fields are blanked. notifyDataSetChanged is
                                // not called in this branch.
                                if (mAddresses.size() == 0) {
                                    ((ManagementAdressActivity) context).showNoRecord();
                                    SPUtils.put(UIUtils.getContext(),
                                                      "addressName", "");
                                    SPUtils.put(UIUtils.getContext(),
                                                      "addressPhone", "");
                                    SPUtils.put(UIUtils.getContext(),
                                                      "addressDetail", "");
                                } else {
                                    notifyDataSetChanged();
                                }
                                ToastUtils.showSafeTost(UIUtils.getContext(), "删除成功");
                            } else {
                                ToastUtils.showSafeTost(UIUtils.getContext(),
                                                        JsonUtils.getMsg(responseResult.result));
                            }
                        } catch (Exception e) {
                            // An exception while handling the response is only printed, and no
                            // toast is shown.
                            e.printStackTrace();
                        }

                    }
                },
            new HttpHelper.FailureCallBack() {
                @Override
                public void onFailure(HttpException e, String msg) {
                    // A network failure shows the net_problem string and leaves the list as it
                    // was.
                    ToastUtils.showSafeTost(UIUtils.getContext(),
                                            UIUtils.getResource().getString(R.string.net_problem));
                }
            });
    }

    /**
     * Decrypts the response with JsonUtils.deEncryptJson and builds one AddressInfo per entry of
     * body.list. Default entries go to the front. The entry whose ID matches mAddressInfo is
     * marked checked. If the deleted row was the checked one, the default entry is checked instead
     * and its fields are stored. On a JSONException, the entries built so far are returned.
     */
    protected ArrayList<AddressInfo> parseJson(String result, AddressInfo deletedAddress) {

        ArrayList<AddressInfo> list = new ArrayList<>();
        JSONObject object = JsonUtils.deEncryptJson(result);
        try {
            JSONObject bodyJSONobject = object.getJSONObject("body");
            JSONArray addressArray = bodyJSONobject.getJSONArray("list");

            for (int i = 0; i < addressArray.length(); i++) {

                JSONObject infoJson = addressArray.getJSONObject(i);
                AddressInfo info = new AddressInfo();

                info.setPhonenumber(infoJson.getString("PHONE"));
                info.setId(infoJson.getString("ID"));
                info.setdefualt(infoJson.getString("IS_DEFAULT"));
                info.setUserId(infoJson.getString("USER_ID"));
                info.setUsername(infoJson.getString("CONSIGNEE"));
                info.setAdressdetail(infoJson.getString("ADDRESS"));

                // The cached address is rewritten once per entry with the same values each time;
                // an empty list, or no checked row, leaves the cache untouched here.
                if (deletedAddress.isChecked()) {
                    SPUtils.put(UIUtils.getContext(), "addressName", "");
                    SPUtils.put(UIUtils.getContext(), "addressPhone", "");
                    SPUtils.put(UIUtils.getContext(), "addressDetail", "");
                } else if (mAddressInfo != null) {
                    SPUtils.put(UIUtils.getContext(), "addressName",
                                mAddressInfo.getUsername());
                    SPUtils.put(UIUtils.getContext(), "addressPhone",
                                mAddressInfo.getPhonenumber());
                    SPUtils.put(UIUtils.getContext(), "addressDetail",
                                mAddressInfo.getAdressdetail());
                }
                // Matching by ID carries the checked mark over to the new objects built from the
                // server list.
                if (mAddressInfo != null && mAddressInfo.getId().equals(infoJson.getString("ID"))) {
                    info.setChecked(true);
                }

                // Default entries are inserted at index 0. Server order [A, B(default), C] becomes
                // [B, A, C], and a later default entry would push an earlier one back.
                if (info.isdefault()) {
                    // When the checked address was the one deleted, the default address becomes
                    // checked and its fields overwrite the stored ones written above.
                    if (deletedAddress.isChecked()) {
                        info.setChecked(true);
                        SPUtils.put(UIUtils.getContext(), "addressName", info.getUsername());
                        SPUtils.put(UIUtils.getContext(), "addressPhone",
                                    info.getPhonenumber());
                        SPUtils.put(UIUtils.getContext(), "addressDetail",
                                    info.getAdressdetail());
                    } else {
                        // A default entry is left unchecked here even if its ID matched
                        // mAddressInfo just above.
                        info.setChecked(false);
                    }
                    list.add(0, info);
                } else {
                    list.add(info);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Caches view lookups per row. It is built on the whole SwipeItemView, so the search covers
     * both the content and the slide views.
     */
    private static class ViewHolder {
        public TextView mUserName;
        public TextView mPhoneNumber;
        public TextView mAddressDetail;
        public ImageView mEditorAddress;
        public TextView mAddressDefualt;
        private TextView mDelete;
        private CheckBox mCheckStatue;

        ViewHolder(View view) {

            mDelete = (TextView) view.findViewById(R.id.delete);
            mEditorAddress = (ImageView) view.findViewById(R.id.iv_right_arrow);
            mUserName = (TextView) view.findViewById(R.id.user_name);
            mPhoneNumber = (TextView) view.findViewById(R.id.phone_number);
            mAddressDetail = (TextView) view.findViewById(R.id.address_detail);
            mCheckStatue = (CheckBox) view.findViewById(R.id.statue);
            mAddressDefualt = (TextView) view.findViewById(R.id.address_defualt);

        }
    }
}
