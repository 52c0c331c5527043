package com.dorlerel.laguanakmuslim;

import android.appwidget.AppWidgetProvider;

/**
 * Implementation of App Widget functionality.
 */
public class SampleWidget extends AppWidgetProvider {

}
