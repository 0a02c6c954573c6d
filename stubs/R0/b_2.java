// Stand-in for the Play Billing client builder: builds the stand-in client, which never reports a purchase.
package R0;

import android.content.Context;

public class b_2 {
    public k_2 c;
    public A2.e_2 b;

    public b_2(Context context) {
    }

    public c a() {
        return new c();
    }
}
