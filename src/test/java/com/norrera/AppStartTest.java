/*
 * Starts the app the way its host does. It then checks what DBuyPackage registered, in order, and
 * which MainActivity the host and the static field now hold.
 */
package com.norrera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.facebook.react.ReactInstanceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startRegistersTheModulesAndTheImageView() {
        ReactInstanceManager host = TestSupport.startApp();
        MainActivity activity = TestSupport.activity;

        // Compares the keys as lists, so their order matters, not just the set.
        assertEquals(Arrays.asList("DBuyModule", "StorageModule", "NetworkModule", "BigPicScanUtil"),
                new ArrayList<>(host.getNativeModules().keySet()));
        assertEquals(Collections.singletonList("RCTTTImageViewAndroid"), new ArrayList<>(host.getViewManagers().keySet()));
        // Holds because setup() runs the resume in which MainActivity calls onHostResume.
        assertSame(activity, host.getCurrentReactContext().getCurrentActivity());
        assertSame(activity, MainActivity.instance);
    }
}
