// Stand-in for the app's backend server on this machine (stubs/server; see StubServer).
package stub.server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Payment orders shared by the modules: a module that sells something (a bounty, a consult) opens an order with
 * what to do once it is paid; the pay endpoints (wallet, Alipay, WeChat) pay it. Call under Store.LOCK.
 */
public final class Money {
    public static final class Order {
        public final long id;
        public final User payer;
        public final double money;
        /** What is bought, as the transaction record names it (e.g. "悬赏", "咨询"). */
        public final String useWay;
        final Runnable onPaid;
        public boolean paid;

        Order(long id, User payer, double money, String useWay, Runnable onPaid) {
            this.id = id;
            this.payer = payer;
            this.money = money;
            this.useWay = useWay;
            this.onPaid = onPaid;
        }
    }

    public static final Map<Long, Order> orders = new LinkedHashMap<>();

    private Money() {
    }

    public static Order open(User payer, double money, String useWay, Runnable onPaid) {
        Order order = new Order(Store.nextId(), payer, money, useWay, onPaid);
        orders.put(order.id, order);
        return order;
    }

    /** Marks the order paid (once) and lets its module settle it. */
    public static void paid(Order order) {
        if (!order.paid) {
            order.paid = true;
            order.onPaid.run();
        }
    }
}
