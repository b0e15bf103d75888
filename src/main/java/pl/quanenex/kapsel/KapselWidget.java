/*
 * Refreshes each home-screen instance of the widget with today's text from the local database, and
 * makes a tap on it open the Main activity. onUpdate opens the KapselAdapter, reads today's entry,
 * closes the adapter, and pushes one RemoteViews to all the given widget ids.
 */
package pl.quanenex.kapsel;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import pl.quanenex.kapsel.model.KapselAdapter;
import pl.quanenex.kapsel.model.KapselModel;

public class KapselWidget extends AppWidgetProvider {
	
	private KapselAdapter dataBase;

	@Override
	public void onUpdate(Context context, AppWidgetManager widgetManager,
			int[] widgetID) {
		super.onUpdate(context, widgetManager, widgetID);

		dataBase = new KapselAdapter(context);
		dataBase = dataBase.open();

		KapselModel cap = dataBase.getTodayText();
		// Each # in the stored text becomes a line break.
		String todayText = cap.getText().replace("#", "\n");
		dataBase.close();

		RemoteViews updateView = new RemoteViews(context.getPackageName(),
				R.layout.kapsel_widget);
		updateView.setTextViewText(R.id.textView1, todayText);
		Intent intent = new Intent(context, Main.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, 0);

		updateView.setOnClickPendingIntent(R.id.cap_widget, pendingIntent);
		widgetManager.updateAppWidget(widgetID, updateView);

	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

}
