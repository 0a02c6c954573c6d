// Stand-in for the Play Billing purchases listener: the stand-in client never reports a purchase to it.
package R0;

public interface k_2 {
}
