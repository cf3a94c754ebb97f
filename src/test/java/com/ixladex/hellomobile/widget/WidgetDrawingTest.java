package com.ixladex.hellomobile.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixladex.hellomobile.R;
import com.ixladex.hellomobile.TestSupport;
import com.ixladex.hellomobile.util.Base64Utils;
import com.ixladex.hellomobile.util.HelloPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetDrawingTest {

	private static final String USAGE = "{\"VOICE_USAGE\":{\"TITLE_CODE\":\"LCALL\",\"REMAIN\":\"1,234\",\"OVER\":\"0\"},"
			+ "\"ETC_USAGE\":{\"TITLE_CODE\":\"ICALL\",\"OVER\":\"30\"},"
			+ "\"SMS_USAGE\":{\"UNLIMIT\":\"Y\",\"UNLIMITTEXT\":\"무제한\"},"
			+ "\"DATA_USAGE\":{\"REMAIN\":\"2048\"}}";
	private static final String SMS_ONLY = "{\"VOICE_USAGE\":{\"REMAIN\":\"50\"},\"ETC_USAGE\":{},"
			+ "\"SMS_USAGE\":{\"UNIT\":\"원\",\"REMAIN\":\"0\"},\"DATA_USAGE\":{\"OVER\":\"7\"}}";
	private static final int ALERT = Color.parseColor("#e6007e");

	private Context context;
	private ShadowAppWidgetManager widgets;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		context = RuntimeEnvironment.getApplication();
		widgets = shadowOf(AppWidgetManager.getInstance(context));
	}

	private void store(String usage, int backColor, int alphaStep) {
		HelloPrefs.putString("widget_usage_info", usage == null ? "" : Base64Utils.encode(usage));
		HelloPrefs.putString("back_color", String.valueOf(backColor));
		HelloPrefs.putString("alpha_percent", String.valueOf(alphaStep));
	}

	private void redraw(Class<?> provider) throws InterruptedException {
		context.sendBroadcast(new Intent(context, provider).setAction(HomeWidgetHelper.ACTION_FORCE_REDRAW));
		TestSupport.idle();
	}

	private static TextView text(View widget, int id) {
		return (TextView) widget.findViewById(id);
	}

	private static int imageRes(View widget, int id) {
		return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void the2x1DrawsTheStoredUsageAndSettings() throws Exception {
		store(USAGE, 0, 0);
		View widget = widgets.getViewFor(widgets.createWidget(HomeWidget_2x1.class, R.layout.j_widget_2x1));

		assertEquals("1,234", text(widget, R.id.widget_2x1_voice_inside_val_txt).getText().toString());
		assertEquals(HomeWidgetHelper.TEXT_COLOR_GRAY, text(widget, R.id.widget_2x1_voice_inside_val_txt).getCurrentTextColor());
		assertEquals("30", text(widget, R.id.widget_2x1_voice_outside_val_txt).getText().toString());
		assertEquals(ALERT, text(widget, R.id.widget_2x1_voice_outside_val_txt).getCurrentTextColor());
		assertEquals(R.drawable.w4_txt_3, imageRes(widget, R.id.widget_2x1_voice_outside_state_img));
		assertEquals("무제한", text(widget, R.id.widget_2x1_sms_val_txt).getText().toString());
		assertEquals(View.GONE, text(widget, R.id.widget_2x1_sms_unit_txt).getVisibility());
		assertEquals("2,048", text(widget, R.id.widget_2x1_data_val_txt).getText().toString());
		assertEquals(R.drawable.w_home_widget_bg, imageRes(widget, R.id.widget_2x1_main_bg));
		assertEquals(255, ((ImageView) widget.findViewById(R.id.widget_2x1_main_bg)).getImageAlpha());

		store(SMS_ONLY, 1, 3);
		redraw(HomeWidget_2x1.class);

		assertNull(widget.findViewById(R.id.widget_2x1_voice_outside_val_txt));
		assertEquals("50", text(widget, R.id.widget_2x1_voice_inside_val_txt).getText().toString());
		assertEquals(HomeWidgetHelper.COLOR_WHITE, text(widget, R.id.widget_2x1_voice_inside_val_txt).getCurrentTextColor());
		assertEquals(" - ", text(widget, R.id.widget_2x1_sms_val_txt).getText().toString());
		assertEquals(ALERT, text(widget, R.id.widget_2x1_sms_val_txt).getCurrentTextColor());
		assertEquals("7", text(widget, R.id.widget_2x1_data_val_txt).getText().toString());
		assertEquals(R.drawable.b_home_widget_bg, imageRes(widget, R.id.widget_2x1_main_bg));
		assertEquals(178, ((ImageView) widget.findViewById(R.id.widget_2x1_main_bg)).getImageAlpha());
	}

	@Test
	public void the4x1DrawsTheStoredUsageAndSettings() throws Exception {
		store(USAGE, 1, 10);
		View widget = widgets.getViewFor(widgets.createWidget(HomeWidget_4x1.class, R.layout.j_widget_4x1));

		assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_4x1_voice_outside_ll).getVisibility());
		assertEquals(R.drawable.b4_txt_in, imageRes(widget, R.id.widget_4x1_voice_inside_img));
		assertEquals("1,234", text(widget, R.id.widget_4x1_voice_inside_val_txt).getText().toString());
		assertEquals(HomeWidgetHelper.COLOR_WHITE, text(widget, R.id.widget_4x1_voice_inside_val_txt).getCurrentTextColor());
		assertEquals("30", text(widget, R.id.widget_4x1_voice_outside_val_txt).getText().toString());
		assertEquals(ALERT, text(widget, R.id.widget_4x1_voice_outside_val_txt).getCurrentTextColor());
		assertEquals("무제한", text(widget, R.id.widget_4x1_sms_val_txt).getText().toString());
		assertEquals("2,048", text(widget, R.id.widget_4x1_data_val_txt).getText().toString());
		assertEquals(0, ((ImageView) widget.findViewById(R.id.widget_4x1_main_bg)).getImageAlpha());

		store(SMS_ONLY, 0, 0);
		redraw(HomeWidget_4x1.class);

		assertEquals(View.GONE, widget.findViewById(R.id.widget_4x1_voice_outside_ll).getVisibility());
		assertEquals(View.GONE, widget.findViewById(R.id.widget_4x1_voice_inside_img).getVisibility());
		assertEquals(" - ", text(widget, R.id.widget_4x1_sms_val_txt).getText().toString());
		assertEquals(R.drawable.w_home_widget_bg, imageRes(widget, R.id.widget_4x1_main_bg));
	}

	@Test
	public void bothSizesShowPlaceholdersWhenNothingIsStored() throws Exception {
		store(null, 0, 0);
		View small = widgets.getViewFor(widgets.createWidget(HomeWidget_2x1.class, R.layout.j_widget_2x1));
		View wide = widgets.getViewFor(widgets.createWidget(HomeWidget_4x1.class, R.layout.j_widget_4x1));

		for (int id : new int[] { R.id.widget_2x1_voice_inside_val_txt, R.id.widget_2x1_sms_val_txt, R.id.widget_2x1_data_val_txt }) {
			assertEquals("- ", text(small, id).getText().toString());
		}
		assertEquals(View.INVISIBLE, small.findViewById(R.id.widget_2x1_sms_unit_txt).getVisibility());
		assertNull(small.findViewById(R.id.widget_2x1_voice_outside_val_txt));
		for (int id : new int[] { R.id.widget_4x1_voice_inside_val_txt, R.id.widget_4x1_sms_val_txt, R.id.widget_4x1_data_val_txt }) {
			assertEquals("- ", text(wide, id).getText().toString());
		}
		assertEquals(View.GONE, wide.findViewById(R.id.widget_4x1_voice_outside_ll).getVisibility());
	}
}
