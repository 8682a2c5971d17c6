/*
 * Checks that the manifest's application class is JointApplication and that its start-up, run by
 * Robolectric before the test, logs exactly one line from each of four tags in a fixed order, the
 * last two naming the application ID.
 */
package com.mellelia.oliver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void manifestApplicationRunsEachStartUpStepOnceInOrder() {
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof JointApplication);

        List<String> steps = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Other tags are dropped, so unrelated log output cannot disturb the order. A repeated
            // step would add an entry and fail the equality.
            if (Arrays.asList("util001", "ErrReport", "EntryApplication", "PlayGamesSdk").contains(item.tag)) {
                steps.add(item.tag + ": " + item.msg);
            }
        }
        assertEquals(Arrays.asList(
                "util001: framework loaded",
                "ErrReport: error reporting started for com.mellelia.captain283.global",
                "EntryApplication: xinitx1_0_00",
                "PlayGamesSdk: initialized for com.mellelia.captain283.global"), steps);
    }
}
