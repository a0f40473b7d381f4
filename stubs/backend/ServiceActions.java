// Stand-in for the app's server: the actions of issue 6 (see Backend for how to add one).
package backend;

public class ServiceActions {

    static void register(final Backend b) {
    }
}
