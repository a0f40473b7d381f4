// Stand-in for the app's server: the actions of issue 4 (see Backend for how to add one).
package backend;

public class SelfCenterActions {

    static void register(final Backend b) {
    }
}
