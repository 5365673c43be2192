// Stand-in for the Flutter method-call handler that a channel hands each call to.
package S1;

import R1.k_2;

public interface o_2 {
    void o(n_2 call, k_2 result);
}
