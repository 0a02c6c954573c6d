// Stand-in for the Play Billing pending-purchases parameters.
package A2;

public class e_2 {
    public e_2(int flags) {
    }
}
