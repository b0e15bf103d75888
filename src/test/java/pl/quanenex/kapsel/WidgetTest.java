/*
 * Robolectric test of the home-screen widget: it creates a widget instance and sends it an update
 * broadcast. It then checks that the widget shows today's cap text and that a click opens the main
 * screen.
 */
package pl.quanenex.kapsel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.quanenex.kapsel.model.KapselAdapter;

/** The home-screen widget. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	@Test
	public void widgetShowsTodaysTextAndOpensMain() {
		Application context = RuntimeEnvironment.getApplication();
		AppWidgetManager widgets = AppWidgetManager.getInstance(context);
		int id = shadowOf(widgets).createWidget(KapselWidget.class, R.layout.kapsel_widget);
		// The update names only the created id, as AppWidgetManager would for that instance.
		context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(context, KapselWidget.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
		// The broadcast is delivered on the main looper, so the widget is filled only after
		// idling.
		shadowOf(Looper.getMainLooper()).idle();

		View widget = shadowOf(widgets).getViewFor(id);
		String today = new KapselAdapter(context).open().getTodayText().getText();
		// The stored text marks line breaks with '#', which the widget shows as newlines.
		assertEquals(today.replace("#", "\n"), ((TextView) widget.findViewById(R.id.textView1)).getText().toString());
		widget.findViewById(R.id.cap_widget).performClick();
		assertEquals(Main.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
	}
}
