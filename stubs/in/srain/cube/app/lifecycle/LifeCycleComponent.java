// Stands in for cube-sdk (in.srain.cube.app.lifecycle): a part that follows the visibility of the
// screen (IComponentContainer) it was added to.
package in.srain.cube.app.lifecycle;

public interface LifeCycleComponent {

    void onBecomesTotallyInvisible();

    void onBecomesVisibleFromTotallyInvisible();

    void onDestroy();
}
