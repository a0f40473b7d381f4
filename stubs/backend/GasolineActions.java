// Stand-in for the app's server: the actions of issue 5 (see Backend for how to add one).
package backend;

public class GasolineActions {

    static void register(final Backend b) {
    }
}
