package com.briretor.adaan;

import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its launcher does, with Robolectric as the host, and prints what the main
 * screen shows: the Hijri date, then each row's label and time, the highlighted row marked.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void main() {
		AdaanActivity screen = Robolectric.buildActivity(AdaanActivity.class).setup().get();
		System.out.println(((TextView) screen.findViewById(R.id.tvHijriDate)).getText());
		int[] rows = { R.id.tableRow1, R.id.tableRow2, R.id.tableRow3, R.id.tableRow4, R.id.tableRow5,
				R.id.tableRow6 };
		for (int id : rows) {
			TableRow row = (TableRow) screen.findViewById(id);
			System.out.println((row.getBackground() != null ? "> " : "  ")
					+ ((TextView) row.getChildAt(0)).getText() + "\t"
					+ ((TextView) row.getChildAt(1)).getText());
		}
	}
}
