// Stands in for cube-sdk (in.srain.cube.app.lifecycle): a screen that tells its LifeCycleComponents
// when it becomes visible or invisible and when it is destroyed.
package in.srain.cube.app.lifecycle;

public interface IComponentContainer {

    void addComponent(LifeCycleComponent component);
}
