// Stands in for ultra-ptr (in.srain.cube.views.ptr): the usual "content is scrolled to its top"
// check.
package in.srain.cube.views.ptr;

import android.view.View;
import android.widget.AbsListView;

/**
 * Unlike the PtrDefaultHandler in ultra-ptr, this stub does not implement checkCanDoRefresh with
 * this check, so every subclass has to implement checkCanDoRefresh itself.
 */
public abstract class PtrDefaultHandler implements PtrHandler {

    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        if (content instanceof AbsListView) {
            AbsListView list = (AbsListView) content;
            return list.getChildCount() == 0
                    || (list.getFirstVisiblePosition() == 0
                    && list.getChildAt(0).getTop() >= list.getPaddingTop());
        }
        return !content.canScrollVertically(-1);
    }
}
