/*
 * Checks that SampleWidget is declared as an app-widget receiver with its provider info, and that
 * placing one through Robolectric's AppWidgetManager shadow shows the app name in the first child
 * of its layout.
 */
package com.dorlerel.laguanakmuslim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SampleWidgetTest {

    @Test
    public void widgetIsRegisteredAndCanBePlaced() {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE), PackageManager.GET_META_DATA);
        // Takes the first receiver answering APPWIDGET_UPDATE, so this relies on SampleWidget
        // being the first such receiver listed.
        ActivityInfo widget = receivers.get(0).activityInfo;
        assertEquals(SampleWidget.class.getName(), widget.name);
        // The provider meta-data must point at sample_widget_info, or the launcher could not place
        // the widget.
        assertEquals(R.xml.sample_widget_info, widget.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));

        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        // createWidget inflates R.layout.sample_widget, runs the provider's update on it, and
        // returns the new widget's id for getViewFor.
        int widgetId = shadowOf(manager).createWidget(SampleWidget.class, R.layout.sample_widget);
        TextView label = (TextView) ((ViewGroup) shadowOf(manager).getViewFor(widgetId)).getChildAt(0);
        assertNotNull(label);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name), label.getText().toString());
    }
}
