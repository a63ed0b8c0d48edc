package com.elrilix.endelpbs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DumanTest {
    @Test
    public void acilis() {
        Intent i = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.elrilix.endelpbs");
        Activity a = Robolectric.buildActivity(GirisActivity.class, i).setup().get();
        assertNotNull(a.findViewById(R.id.Per_Sicil));
        Intent sonraki = shadowOf(a).getNextStartedActivity();
        assertEquals(AppinfoActivity.class.getName(), sonraki.getComponent().getClassName());
        System.out.println("targetSdk=" + a.getApplicationInfo().targetSdkVersion);
    }
}
