// Stands in for cube-sdk (in.srain.cube.views.loadmore): loads the next page when the list's end
// is reached.
package in.srain.cube.views.loadmore;

public interface LoadMoreHandler {

    void onLoadMore(LoadMoreContainer loadMoreContainer);
}
