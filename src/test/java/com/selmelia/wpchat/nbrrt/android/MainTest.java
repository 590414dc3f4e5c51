package com.selmelia.wpchat.nbrrt.android;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.selmelia.wpchat.nbrrt.android.helper.LocalizationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void launcherShowsAppNameAndVersion() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        TextView name = main.findViewById(R.id.textViewAppNameVersion);
        assertEquals(LocalizationHelper.getAppName() + " V1.0", name.getText().toString());
    }
}
