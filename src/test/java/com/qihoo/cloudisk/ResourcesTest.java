package com.qihoo.cloudisk;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core2.ViewIdentifiers;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcesTest {
    @Test
    public void pinnedIdsMatchTheGeneratedR() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("guide_sprite1", context.getResources().getResourceEntryName(ViewIdentifiers.guide_sprite1));
        assertEquals(R.id.guide_sprite1, ViewIdentifiers.guide_sprite1);
    }
}
