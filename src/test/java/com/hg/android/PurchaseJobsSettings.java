/*
 * Replaces the process-wide Configuration with properties given as text, so tests in another
 * package can switch build settings.
 */
package com.hg.android;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Lets the purchase job tests in com.hg.viking read the settings of another build variant. */
public class PurchaseJobsSettings {

    /**
     * load declares IOException. It is rethrown unchecked so callers need no throws clause.
     */
    public static void use(String properties) {
        try {
            Configuration.load(new ByteArrayInputStream(properties.getBytes(StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
