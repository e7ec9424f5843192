/*
 * Makes Robolectric answer a bind with the billing intent by handing back the given service
 * object. Only a bind whose intent matches this action and package reaches it. The same service is
 * returned so callers can keep a typed reference.
 */
package com.android.vending.billing;

import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Under Robolectric, makes the Play Store's billing bind intent reach the given stand-in service.
 */
public class UnpaidBillingServiceBinding {

    public static <T extends UnpaidBillingService> T register(T service) {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), service);
        return service;
    }
}
