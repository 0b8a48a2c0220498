package com.dravetec.first;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MainActivityTest {

	/** Job 1: the painting screen opens with its photo, GL canvas, tools and tick labels. */
	@Test
	public void opensPaintingScreen() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		RelativeLayout root = (RelativeLayout) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

		ImageView bg = (ImageView) root.getChildAt(0);
		assertNotNull(bg.getDrawable());
		assertEquals(1080, bg.getLayoutParams().width);
		assertTrue(root.getChildAt(1) instanceof GLSurfaceView);

		List<String> labels = new ArrayList<>();
		int ticks = 0;
		for (int i = 0; i < root.getChildCount(); i++) {
			View v = root.getChildAt(i);
			if (v instanceof Button) {
				assertNotNull(v.getBackground());
				labels.add(((Button) v).getText().toString());
			} else if (v instanceof TextView && "--------".equals(((TextView) v).getText().toString())) {
				ticks++;
			}
		}
		assertEquals(10, ticks);
		assertEquals(List.of("undo", "Brush", "Size:\r\n50.0", "Alpha:\r1.0", "Color", "Pattern", "erase", "", ""), labels);
	}
}
