// Stand-in for the app's server: the actions of issue 7 (see Backend for how to add one).
package backend;

public class ShopActions {

    static void register(final Backend b) {
    }
}
