/*
 * Stand-in for the store's in-app billing service, which can't be had here. Every purchase
 * answers unpaid; only a test's own call to pay makes a product paid.
 */
package billing;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public class Billing {

    public interface Listener {
        void onResult(boolean paid);
    }

    private final Set<String> paid = new HashSet<>();

    public void pay(String productId) {
        paid.add(productId);
    }

    public void purchase(Activity activity, String productId, Listener listener) {
        listener.onResult(paid.contains(productId));
    }
}
