/*
 * Lists the PaiLiangInfo entries passed from CarTypeBrandDetailActivity and returns the tapped one
 * to it. onCreate reads the list, and initData builds one label per entry and wires the row tap.
 * The tap puts the label, the entry's id and the entry itself into a RESULT_OK reply and finishes.
 */
package net.mirerex.cheyouyou.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.domain.PaiLiangInfo;

public class CarTypePaiLiangActivity extends BaseActivity {

    private ImageView mBack;
    private TextView mTitle;
    private TextView mBrandName;
    private ListView mCarTypeNames;
    private List<String> mCarNameArray;
    private ArrayList<PaiLiangInfo> mPaiLiangDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the nested Bundle that CarTypeBrandDetailActivity writes under "pailiang_detail".
        // A launch without it throws here.
        mPaiLiangDetails = (ArrayList<PaiLiangInfo>) getIntent().getBundleExtra("pailiang_detail").getSerializable("pailiang_detail");
        setContentView(R.layout.activity_car_type_detail);
        mTitle = (TextView) findViewById(R.id.title_text);
        mTitle.setText("车型选择");
        mTitle.setTextColor(Color.BLACK);
        mBack = (ImageView) findViewById(R.id.title_left_btn);
        mBack.setImageResource(R.drawable.black_back_arrow_selector);
        mBrandName = (TextView) findViewById(R.id.car_brand_name);
        mBrandName.setText(getIntent().getStringExtra("car_model"));

        mCarTypeNames = (ListView) findViewById(R.id.car_type_names);
        initData();
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        mCarNameArray = new ArrayList<>();
        for (int i = 0; i < mPaiLiangDetails.size(); i++) {
            // The label is the name, one space, getPailiang(), two spaces, then the year and "款".
            // For example, name "A", value "1.5" and year "2016" give "A 1.5  2016款".
            mCarNameArray.add(mPaiLiangDetails.get(i).getName() + " " +
            mPaiLiangDetails.get(i).getPailiang() + "  " + mPaiLiangDetails.get(i).getYear() + "款");
        }
        mCarTypeNames.setAdapter(new ArrayAdapter(
                CarTypePaiLiangActivity.this, android.R.layout.simple_list_item_1, mCarNameArray));

        mCarTypeNames.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // car_pailiang carries this whole label, not only the getPailiang() value.
                String carPailiang = ((TextView) view).getText().toString();
                int carModelId = mPaiLiangDetails.get(position).getId();

                Intent intent = new Intent();
                intent.putExtra("car_pailiang",carPailiang);
                intent.putExtra("car_model_id",carModelId);
                // The cast needs the PaiLiangInfo instance to be Serializable at runtime, or it
                // throws ClassCastException.
                intent.putExtra("pailiang_info",(Serializable) mPaiLiangDetails.get(position));
                // The back arrow finishes without data, which the caller treats as no selection
                // and ignores.
                setResult(RESULT_OK,intent);

                finish();

            }
        });

    }
}
