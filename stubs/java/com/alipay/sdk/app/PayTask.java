// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), a billing service that cannot be had
// here: there is no Alipay app or server, so every payment answers what a user who leaves the
// cashier gets, "resultStatus={6001}" (cancelled, unpaid). Only a test's own call to
// answerNextPay may make the next payment answer otherwise (e.g. paid, "9000").
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public static final String CANCELLED = "resultStatus={6001};memo={payment cancelled};result={}";

    private static String nextAnswer;
    private static java.util.function.Consumer<String> nextNotice;

    /** The order strings handed to pay, in order. */
    public static final java.util.List<String> paidOrders = new java.util.ArrayList<>();

    public PayTask(Activity activity) {
    }

    /** For tests: the next answer, and what Alipay tells the merchant's server (given the order string) before it answers. */
    public static synchronized void answerNextPay(String answer, java.util.function.Consumer<String> notice) {
        nextAnswer = answer;
        nextNotice = notice;
    }

    /** Pays the signed order string; blocks like the SDK and answers "resultStatus={..};memo={..};result={..}". */
    public String pay(String orderInfo) {
        synchronized (PayTask.class) {
            paidOrders.add(orderInfo);
            String answer = nextAnswer == null ? CANCELLED : nextAnswer;
            if (nextNotice != null) nextNotice.accept(orderInfo);
            nextAnswer = null;
            nextNotice = null;
            return answer;
        }
    }
}
