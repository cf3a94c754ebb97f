package com.ixladex.hellomobile;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixladex.hellomobile.widget.HomeWidget_2x1;
import com.ixladex.hellomobile.widget.HomeWidget_4x1;
import com.ixladex.hellomobile.widget.Widget_GNB;

import carrier.CarrierServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Starts the program as its host would, against the carrier's stand-in server (see the README):
 * mvn -B -q test -Dtest=HostRun -DquietTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class HostRun {

	@Test
	public void run() throws Exception {
		CarrierServer server = TestSupport.startCarrier();
		try {
			System.out.println("carrier stand-in at " + server.address());

			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClass(RuntimeEnvironment.getApplication(), LauncherActivity.class);
			LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
			TestSupport.await(() -> shadowOf(launcher).peekNextStartedActivity() != null);

			HelloMainActivity main = Robolectric.buildActivity(HelloMainActivity.class,
					shadowOf(launcher).getNextStartedActivity()).setup().get();
			WebView web = (WebView) main.findViewById(R.id.web_screen);
			System.out.println("main screen page: " + shadowOf(web).getLastLoadedUrl());
			System.out.println("main screen tab: " + ((Widget_GNB) main.findViewById(R.id.bottom_menu)).getType() + " (0: none selected)");

			System.out.println("the page logs in as hong (AUTOLOGIN command)");
			shadowOf(web).getWebChromeClient().onJsAlert(web, "", "AUTOLOGIN:hong|||||pw|||||token-hong|||||sha", new JsResult(r -> { }));

			// As a home screen: the first widget of each size enables its provider, then it is bound and updated.
			for (Class<?> provider : new Class<?>[] { HomeWidget_2x1.class, HomeWidget_4x1.class }) {
				RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED)
						.setClass(RuntimeEnvironment.getApplication(), provider));
			}
			ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
			View small = widgets.getViewFor(widgets.createWidget(HomeWidget_2x1.class, R.layout.j_widget_2x1));
			View wide = widgets.getViewFor(widgets.createWidget(HomeWidget_4x1.class, R.layout.j_widget_4x1));
			TestSupport.await(() -> !"- ".equals(((TextView) wide.findViewById(R.id.widget_4x1_data_val_txt)).getText().toString()));

			System.out.println("2x1 widget draws:");
			print(small);
			System.out.println("4x1 widget draws:");
			print(wide);
		} finally {
			server.stop();
		}
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && view.getId() != View.NO_ID) {
			System.out.println("  " + view.getResources().getResourceEntryName(view.getId()) + ": "
					+ ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
