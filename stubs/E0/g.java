// Stand-in for the Play Billing connection listener; the stand-in client never calls it back.
package E0;

public class g {
    public g(e.g host, int mode, boolean retry) {
    }
}
