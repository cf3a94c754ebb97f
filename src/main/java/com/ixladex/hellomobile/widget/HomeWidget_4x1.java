/*
 * 4x1 widget size: supplies the drawing hooks from HomeWidgetHelper's 4x1 routines and inherits
 * all update and request handling.
 */
package com.ixladex.hellomobile.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

public class HomeWidget_4x1 extends HomeWidgetBase {

    @Override
    protected void redraw(Context context, AppWidgetManager mgr, int[] appWidgetIds) {
        HomeWidgetHelper.showPlaceholders4x1(context, mgr, appWidgetIds);
    }

    @Override
    protected void renderWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        HomeWidgetHelper.refreshWidgets4x1(context, appWidgetManager, appWidgetIds);
    }

}
