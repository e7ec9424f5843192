/*
 * Checks that feature-scoped settings are found only for features listed as on, even when keys for
 * other features are present in the loaded properties. Configuration is process-wide static state,
 * so each test's properties are replaced by the app's shipped settings afterwards.
 */
package com.hg.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

    /**
     * Reloads the app's own settings so properties loaded by one test do not leak into later
     * tests.
     */
    @After
    public void shippedSettingsAgain() {
        Configuration.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void featureStringsCountOnlyForFeaturesThatAreOn() throws Exception {
        Configuration.load(new ByteArrayInputStream(("ad.distributor=admob\n"
                + "features=admob, moregames.button\n"
                + "feature.admob.publisher.id=pub-1\n"
                + "feature.moregames.button.url=market://search?q=pub:Someone\n"
                + "feature.moregames.intro.url=market://intro\n").getBytes(StandardCharsets.UTF_8)));

        assertEquals("pub-1", Configuration.getFeatureConfigString(Configuration.getConfigString("ad.distributor"), "publisher.id"));
        assertNull(Configuration.getFeatureConfigString("admob", "publisher.id.tablet"));
        assertEquals("market://search?q=pub:Someone", Configuration.getFeatureConfigString("moregames.button", "url"));
        assertNull(Configuration.getFeature("moregames.intro"));
        assertNull(Configuration.getFeatureConfigString("moregames.intro", "url"));
        assertNull(Configuration.getFeature("inapp.purchase"));
    }
}
