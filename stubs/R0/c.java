// Stand-in for the Play Billing client, which is not rebuilt here: it never connects, so it is never
// ready and never reports a purchase.
package R0;

public class c {
    public boolean b() {
        return false;
    }

    public void f(E0.g listener) {
    }
}
