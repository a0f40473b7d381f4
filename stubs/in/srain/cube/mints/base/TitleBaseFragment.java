// Stands in for cube-sdk mints (in.srain.cube.mints.base.TitleBaseFragment, the fork with
// hideTitlebar()): a support Fragment whose view is a simple title bar above the view createView
// gives; its onResume/onStop/onDestroy reach the LifeCycleComponents added to it.
package in.srain.cube.mints.base;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import in.srain.cube.app.lifecycle.IComponentContainer;
import in.srain.cube.app.lifecycle.LifeCycleComponent;
import in.srain.cube.util.LocalDisplay;

/**
 * Unlike the cube-sdk class, whose header bar carries a back button and a settable title, this
 * stub's title bar is a single centred TextView that shows the activity's title, with fixed
 * colours and a 48dp height.
 */
public abstract class TitleBaseFragment extends Fragment implements IComponentContainer {

    private final List<LifeCycleComponent> components = new ArrayList<LifeCycleComponent>();
    private TextView titleBar;

    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        titleBar = new TextView(getActivity());
        titleBar.setGravity(Gravity.CENTER);
        titleBar.setTextColor(Color.WHITE);
        titleBar.setBackgroundColor(0xff4d90fe);
        titleBar.setText(getActivity().getTitle());
        root.addView(titleBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, LocalDisplay.dp2px(48)));
        View content = createView(inflater, root, savedInstanceState);
        if (content != null) {
            root.addView(content, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return root;
    }

    protected void hideTitlebar() {
        titleBar.setVisibility(View.GONE);
    }

    @Override
    public void addComponent(LifeCycleComponent component) {
        if (!components.contains(component)) {
            components.add(component);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        for (LifeCycleComponent c : new ArrayList<LifeCycleComponent>(components)) {
            c.onBecomesVisibleFromTotallyInvisible();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        for (LifeCycleComponent c : new ArrayList<LifeCycleComponent>(components)) {
            c.onBecomesTotallyInvisible();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (LifeCycleComponent c : new ArrayList<LifeCycleComponent>(components)) {
            c.onDestroy();
        }
        components.clear();
    }
}
