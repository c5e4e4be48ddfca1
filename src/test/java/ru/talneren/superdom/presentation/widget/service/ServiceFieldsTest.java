/*
 * Robolectric tests for the service form's field widgets: a multi-choice check box list, a
 * single-choice radio list and a file list, plus the viewer activity the file list opens. Each
 * field is initialized, set as the content of a bare activity and laid out by idling the main
 * looper before its rows are tapped. Two recorders write callbacks into one shared event list, and
 * the value recorder checks that each value callback comes at least 200 ms after the last item
 * callback. The file tests follow a document from the tap to the started intent, then load such an
 * intent in the viewer.
 */
package ru.talneren.superdom.presentation.widget.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import ru.talneren.superdom.AppTest;
import ru.talneren.superdom.R;
import ru.talneren.superdom.core.base.BaseServiceView;
import ru.talneren.superdom.data.http.items.CheckBoxItem;
import ru.talneren.superdom.data.http.items.RadioButtonItems;
import ru.talneren.superdom.data.http.model.response.item.FileItem;
import ru.talneren.superdom.presentation.activity.WebViewActivity;

public class ServiceFieldsTest extends AppTest {

	/**
	 * JUnit makes a new instance for each test, so every test gets its own activity and event
	 * list.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<String> events = new ArrayList<>();
	/**
	 * Uptime of the latest item callback, read by valueChanged to measure the delay.
	 */
	private long itemAt;

	/**
	 * Options as the server sends them, the first one checked where checkFirst.
	 */
	private static <T extends CheckBoxItem> ArrayList<T> options(Class<T> type, boolean checkFirst) {
		// Only the first option carries a checked key; the other two leave it out.
		String json = "[{\"title\":\"Один\",\"value\":\"a\",\"checked\":" + checkFirst + "},{\"title\":\"Два\",\"value\":\"b\"},{\"title\":\"Три\",\"value\":\"c\"}]";
		// The parameterized type makes Gson build the requested subclass, such as
		// RadioButtonItems, instead of generic maps.
		return new Gson().fromJson(json, TypeToken.getParameterized(ArrayList.class, type).getType());
	}

	/**
	 * Shows the field as the activity's content and lays it out.
	 */
	private RecyclerView show(BaseServiceView field) {
		activity.setContentView(field.getView());
		// Idling runs the queued layout so the RecyclerView has its row children before getChildAt
		// is called.
		shadowOf(Looper.getMainLooper()).idle();
		return (RecyclerView) field.getView().findViewById(R.id.recyclerView);
	}

	/**
	 * Taps the row, then lets 200 ms pass, the delay of the value listener.
	 */
	private static void tap(RecyclerView rows, int position) {
		rows.getChildAt(position).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	private static CompoundButton button(RecyclerView rows, int position) {
		return (CompoundButton) rows.getChildAt(position).findViewById(R.id.button);
	}

	private void itemChanged(String id, String value) {
		events.add(id + "=" + value);
		itemAt = SystemClock.uptimeMillis();
	}

	private void valueChanged() {
		events.add("changed");
		// Fails unless the value listener fired 200 ms or more after the item listener, proving
		// the delay.
		assertTrue(SystemClock.uptimeMillis() - itemAt >= 200);
	}

	@Test
	public void checkBoxJoinsTheCheckedValues() {
		CheckBox field = new CheckBox(activity);
		field.initialize(options(CheckBoxItem.class, false), "Удобства", true, "amenities");
		field.setOnItemValueChanged(this::itemChanged);
		field.setOnValueChangedListener(this::valueChanged);
		RecyclerView rows = show(field);
		assertEquals("Удобства", ((TextView) field.getView().findViewById(R.id.title)).getText().toString());
		assertEquals(3, rows.getChildCount());
		assertEquals("Два", button(rows, 1).getText().toString());
		// Every row but the last shows a divider line.
		assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.line).getVisibility());
		assertEquals(View.GONE, rows.getChildAt(2).findViewById(R.id.line).getVisibility());

		// A bare click with no idling: the item callback fires at once while the value callback is
		// still pending.
		rows.getChildAt(0).performClick();
		assertEquals(Collections.singletonList("amenities=a"), events);
		// Advancing the clock lets the pending value callback record "changed".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		tap(rows, 2);
		// Checked values join in row order with commas: rows 0 and 2 give "a,c".
		assertEquals("a,c", field.getValue());
		assertTrue(button(rows, 2).isChecked());
		assertEquals(Arrays.asList("amenities=a", "changed", "amenities=a,c", "changed"), events);
		// Tapping a checked row unchecks it, so only "c" is left.
		tap(rows, 0);
		assertEquals("c", field.getValue());
		assertFalse(button(rows, 0).isChecked());

		field.setHidden();
		assertEquals(View.GONE, field.getView().getVisibility());
		field.setVisible();
		assertEquals(View.VISIBLE, field.getView().getVisibility());
	}

	@Test
	public void radioMovesItsSingleChoiceUnlessDisabled() {
		Radio field = new Radio(activity);
		field.initialize(options(RadioButtonItems.class, true), "Этаж", true, "floor");
		field.setOnItemValueChanged(this::itemChanged);
		field.setOnValueChangedListener(this::valueChanged);
		RecyclerView rows = show(field);
		// The option sent as checked sets the start value without firing any callback, as the
		// event list below holds only the tap's entries.
		assertEquals("a", field.getValue());
		// Every row of an enabled group takes taps, also those after the checked one.
		assertTrue(rows.getChildAt(1).isEnabled() && rows.getChildAt(2).isEnabled());

		tap(rows, 2);
		assertEquals("c", field.getValue());
		assertTrue(button(rows, 2).isChecked());
		assertFalse(button(rows, 0).isChecked());
		assertEquals(Arrays.asList("floor=c", "changed"), events);

		// Third argument false builds a group that ignores taps.
		Radio disabled = new Radio(activity);
		disabled.initialize(options(RadioButtonItems.class, true), "Этаж", false, "floor");
		disabled.setOnItemValueChanged(this::itemChanged);
		rows = show(disabled);
		// Both the checked row and the others are disabled.
		assertFalse(rows.getChildAt(0).isEnabled() || rows.getChildAt(2).isEnabled());
		tap(rows, 2);
		assertEquals("a", disabled.getValue());
		// The item callback is still attached, so an unchanged list shows the tap fired nothing.
		assertEquals(Arrays.asList("floor=c", "changed"), events);
	}

	@Test
	public void filesOpenTheTappedDocument() {
		ArrayList<FileItem> files = new Gson().fromJson("[{\"url\":\"https://docs.test/rules.pdf\",\"name\":\"Правила.pdf\"},"
			+ "{\"url\":\"https://docs.test/price.pdf\",\"name\":\"Цены.pdf\"}]", new TypeToken<ArrayList<FileItem>>() {}.getType());
		Files field = new Files(activity);
		field.initialize(files);
		RecyclerView rows = show(field);
		// The title is fixed by the widget, not passed to initialize.
		assertEquals("Документы", ((TextView) field.getView().findViewById(R.id.title)).getText().toString());
		// Each file row is itself a TextView holding the file name.
		assertEquals("Цены.pdf", ((TextView) rows.getChildAt(1)).getText().toString());

		tap(rows, 1);

		// Robolectric records the intent the tap started instead of launching it.
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals("https://docs.test/price.pdf", viewer.getStringExtra("url"));
		assertEquals("Цены.pdf", viewer.getStringExtra("f_name"));
		assertEquals("document", viewer.getStringExtra("type"));
	}

	@Test
	public void webViewActivityLoadsTheDocument() {
		// These are the extras the file list sends, so the viewer is tested with the same keys.
		Intent intent = new Intent(app, WebViewActivity.class)
			.putExtra("url", "https://docs.test/rules.pdf").putExtra("f_name", "Правила.pdf").putExtra("type", "document");

		WebViewActivity viewer = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

		// The viewer takes its title from the f_name extra.
		assertEquals("Правила.pdf", viewer.getTitle().toString());
		WebView webView = (WebView) ((ViewGroup) viewer.getWindow().findViewById(android.R.id.content)).getChildAt(0);
		// The url extra reaches the WebView unchanged.
		assertEquals("https://docs.test/rules.pdf", shadowOf(webView).getLastLoadedUrl());
	}
}
