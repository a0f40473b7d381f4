// Stands in for ultra-ptr (in.srain.cube.views.ptr.PtrClassicFrameLayout): PtrFrameLayout with a
// text header telling the pull state and the time of the last refresh.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import in.srain.cube.util.LocalDisplay;

public class PtrClassicFrameLayout extends PtrFrameLayout {

    private String mLastUpdateTimeKey;
    private final TextView mHeaderText;

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeaderHeight = LocalDisplay.dp2px(60);
        // The header here is only a TextView of status text, unlike the library's classic header,
        // which also shows a rotating arrow and a progress indicator while it refreshes.
        mHeaderText = new TextView(context);
        mHeaderText.setGravity(Gravity.CENTER);
        mHeaderText.setTranslationY(-mHeaderHeight);
        mHeaderView = mHeaderText;
        addView(mHeaderText, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight, Gravity.TOP));
        showPullText(false);
    }

    /** The object whose class names the stored time of the last refresh shown in the header. */
    public void setLastUpdateTimeRelateObject(Object object) {
        mLastUpdateTimeKey = object.getClass().getName();
        showPullText(false);
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences("cube_ptr_classic_last_update", Context.MODE_PRIVATE);
    }

    private void showPullText(boolean overRefreshLine) {
        String text = overRefreshLine ? "释放刷新" : "下拉刷新";
        long last = mLastUpdateTimeKey == null ? -1 : prefs().getLong(mLastUpdateTimeKey, -1);
        if (last > 0) {
            text += "\n上次更新: " + new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(last));
        }
        mHeaderText.setText(text);
    }

    @Override
    protected void onStatusChange(int status, boolean overRefreshLine, boolean completed) {
        if (status == STATUS_LOADING) {
            mHeaderText.setText("加载中...");
        } else if (completed) {
            if (mLastUpdateTimeKey != null) {
                prefs().edit().putLong(mLastUpdateTimeKey, System.currentTimeMillis()).apply();
            }
            mHeaderText.setText("更新完成");
        } else {
            showPullText(overRefreshLine);
        }
    }
}
