/*
 * Shows the car types of one brand as a list and passes the user's final choice back to the
 * caller. onCreate reads the CarTypeDetailInfo list from the launching intent, and initData turns
 * it into row labels. A row tap opens CarTypePaiLiangActivity with that entry's PaiLiangInfo list.
 * onActivityResult adds the saved type name to that screen's reply and finishes with RESULT_OK.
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
import net.mirerex.cheyouyou.domain.CarTypeDetailInfo;
import net.mirerex.cheyouyou.domain.PaiLiangInfo;

public class CarTypeBrandDetailActivity extends BaseActivity {

    private ImageView mBack;
    private TextView mTitle;
    private TextView mBrandName;
    private ListView mCarTypeNames;
    private List<String> mCarNameArray;
    private String carModelName;
    private ArrayList<CarTypeDetailInfo> mCarTypeDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list sits inside a Bundle stored under the extra "car_type_detail", with the same
        // key inside the Bundle. If either is missing, this line throws before any view is set up.
        mCarTypeDetails = (ArrayList<CarTypeDetailInfo>) getIntent().getBundleExtra("car_type_detail").getSerializable("car_type_detail");
        setContentView(R.layout.activity_car_type_detail);
        mTitle = (TextView) findViewById(R.id.title_text);
        mTitle.setText("车型选择");
        mTitle.setTextColor(Color.BLACK);
        mBack = (ImageView) findViewById(R.id.title_left_btn);
        mBack.setImageResource(R.drawable.black_back_arrow_selector);
        mBrandName = (TextView) findViewById(R.id.car_brand_name);
        mBrandName.setText(getIntent().getStringExtra("car_brand"));

        mCarTypeNames = (ListView) findViewById(R.id.car_type_names);
        // initData needs both mCarTypeDetails and mCarTypeNames assigned, so it must stay after
        // these lines.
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
        // Row i shows the name of entry i, so a tapped position indexes straight back into
        // mCarTypeDetails. An empty list gives an empty ListView.
        for (int i = 0; i < mCarTypeDetails.size(); i++) {
            mCarNameArray.add(mCarTypeDetails.get(i).getName());
        }
        mCarTypeNames.setAdapter(new ArrayAdapter(
                CarTypeBrandDetailActivity.this, android.R.layout.simple_list_item_1, mCarNameArray));

        mCarTypeNames.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Kept in a field because the reply from the next screen arrives later in
                // onActivityResult, which has no other access to the chosen name.
                carModelName = ((TextView) view).getText().toString();
                List<PaiLiangInfo> pailiangList = mCarTypeDetails.get(position).getPailiangList();
                Intent intent = new Intent(CarTypeBrandDetailActivity.this, CarTypePaiLiangActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("pailiang_detail", (Serializable) pailiangList);
                intent.putExtra("pailiang_detail", bundle);
                intent.putExtra("car_model", carModelName);
                startActivityForResult(intent,0);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a null reply is filtered out; resultCode and requestCode are not checked. Leaving
        // the child screen through its back arrow sets no data, so this screen stays open. A row
        // tap there returns data, so this screen closes too. car_model_id falls back to 0 when the
        // reply lacks it.
        if(data!=null){
            Intent intent = new Intent();
            intent.putExtra("car_model",carModelName);
            intent.putExtra("car_pailiang",data.getStringExtra("car_pailiang"));
            intent.putExtra("car_model_id",data.getIntExtra("car_model_id",0));
            intent.putExtra("pailiang_info",data.getSerializableExtra("pailiang_info"));
            setResult(RESULT_OK,intent);
            finish();
        }

    }
}
