// Stands in for cube-sdk (in.srain.cube.views.loadmore): the container handed to
// LoadMoreHandler.onLoadMore.
package in.srain.cube.views.loadmore;

public interface LoadMoreContainer {
}
