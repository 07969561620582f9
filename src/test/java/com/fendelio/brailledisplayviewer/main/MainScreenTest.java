package com.fendelio.brailledisplayviewer.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.fendelio.brailledisplayviewer.R;
import com.fendelio.brailledisplayviewer.main.view.MainActivity;
import com.fendelio.brailledisplayviewer.utils.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void startsMainActivityFromTheLauncher() throws Exception {
        MainApp app = (MainApp) RuntimeEnvironment.getApplication();
        assertSame(app, Properties.getInstance().getContext());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(1, found.size());
        launcher.setClassName(app, found.get(0).activityInfo.name);
        Activity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        for (int id : new int[]{R.id.button_selectBrailleTables, R.id.button_selectBluetoothDevices, R.id.button_information}) {
            assertTrue(activity.findViewById(id).isShown());
        }
    }
}
