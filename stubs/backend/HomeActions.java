// Stand-in for the app's server: the actions of issue 8 (see Backend for how to add one).
package backend;

public class HomeActions {

    static void register(final Backend b) {
    }
}
