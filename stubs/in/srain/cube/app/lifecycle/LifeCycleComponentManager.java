// Stands in for cube-sdk (in.srain.cube.app.lifecycle): keeps a container's components and hands
// each visibility change on to all of them.
package in.srain.cube.app.lifecycle;

import java.util.ArrayList;
import java.util.List;

public class LifeCycleComponentManager implements IComponentContainer {

    private final List<LifeCycleComponent> components = new ArrayList<LifeCycleComponent>();

    @Override
    public void addComponent(LifeCycleComponent component) {
        if (component != null && !components.contains(component)) {
            components.add(component);
        }
    }

    private List<LifeCycleComponent> snapshot() {
        return new ArrayList<LifeCycleComponent>(components);
    }

    public void onBecomesVisibleFromTotallyInvisible() {
        for (LifeCycleComponent c : snapshot()) {
            c.onBecomesVisibleFromTotallyInvisible();
        }
    }

    public void onBecomesVisibleFromPartiallyInvisible() {
        for (LifeCycleComponent c : snapshot()) {
            c.onBecomesVisibleFromPartiallyInvisible();
        }
    }

    public void onBecomesPartiallyInvisible() {
        for (LifeCycleComponent c : snapshot()) {
            c.onBecomesPartiallyInvisible();
        }
    }

    public void onBecomesTotallyInvisible() {
        for (LifeCycleComponent c : snapshot()) {
            c.onBecomesTotallyInvisible();
        }
    }

    public void onDestroy() {
        for (LifeCycleComponent c : snapshot()) {
            c.onDestroy();
        }
        components.clear();
    }
}
