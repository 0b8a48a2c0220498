package com.dravetec.first;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravetec.android.opengl.MyGLRenderer;
import com.dravetec.beautyva.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.microedition.khronos.opengles.GL10;

/** The painting screen worked as a user does, with the tests playing the GL thread. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintingTest {

	// The tool column's buttons, by their y on the screen.
	static final int UNDO = 100, BRUSH = 180, COLOR = 260, PATTERN = 340, SIZE = 420, ALPHA = 500, ERASE = 580,
			ERASE_ALL = 660, FACE = 740;
	static final float ZOOM = 2.5f;

	MainActivity activity;
	RelativeLayout root;
	ImageView bg;
	GLSurfaceView glView;
	MyGLRenderer renderer;
	RecordingGl gl = new RecordingGl();

	@Before
	public void launch() throws Exception {
		activity = Robolectric.setupActivity(MainActivity.class);
		root = (RelativeLayout) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		bg = (ImageView) root.getChildAt(0);
		glView = (GLSurfaceView) root.getChildAt(1);
		renderer = (MyGLRenderer) field(glView, "mRenderer");
		renderer.onSurfaceCreated(gl.gl, null);
		renderer.onSurfaceChanged(gl.gl, 1080, 1920);
	}

	/** The screen shows its photo, GL canvas, tool column and tick labels. */
	@Test
	public void opensPaintingScreen() {
		assertNotNull(bg.getDrawable());
		assertEquals(1080, bg.getLayoutParams().width);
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

	/** One dab a frame while drawing, replayed where the finger was through zoom and pan. */
	@Test
	public void paintsAStroke() throws Exception {
		int before = frame().size();
		for (int i = 1; i <= 3; i++) {
			touch(glView, MotionEvent.ACTION_MOVE, 400, 700);
			assertEquals(before + i, frame().size());
		}
		// the finger held still: each further frame's dab jitters about it and doesn't drift
		for (int i = 4; i <= 20; i++) {
			assertEquals(before + i, frame().size());
		}
		touch(glView, MotionEvent.ACTION_UP, 400, 700);
		List<RecordingGl.Dab> dabs = frame();
		assertEquals(before + 20, dabs.size());
		for (RecordingGl.Dab dab : dabs.subList(before, dabs.size())) {
			assertAt(dab, 400, 1920 - 700);
			assertEquals(2 * 30 * ZOOM, dab.vertices[2] - dab.vertices[0], 0.01);
		}
	}

	/** Painting goes on past the sizes of the dab and stroke tables. */
	@Test
	public void paintsPastTheTables() throws Exception {
		for (int i = 0; i < 1100; i++) {
			touch(glView, MotionEvent.ACTION_UP, 400, 700);
		}
		touch(glView, MotionEvent.ACTION_MOVE, 400, 700);
		// the frames' recording part; their replay of every dab would take hours here
		for (int i = 0; i < 41000; i++) {
			renderer.drawEnd_(gl.gl);
			gl.names.clear();
			gl.args.clear();
		}
		touch(glView, MotionEvent.ACTION_UP, 400, 700);
		assertEquals(40960, field(renderer, "pointCount"));
	}

	/** Undo drops the last stroke, however many MOVEs a frame took; one stroke left clears. */
	@Test
	public void undoesStrokes() throws Exception {
		stroke(200, 300, 2);
		stroke(700, 1500, 3);
		int all = frame().size();
		// two MOVEs before one frame record one dab
		touch(glView, MotionEvent.ACTION_MOVE, 500, 900);
		touch(glView, MotionEvent.ACTION_MOVE, 500, 900);
		frame();
		touch(glView, MotionEvent.ACTION_UP, 500, 900);
		click(tool(UNDO));
		assertEquals(all, frame().size());

		click(tool(UNDO));
		List<RecordingGl.Dab> dabs = frame();
		assertEquals(all - 3, dabs.size());
		assertAt(dabs.get(dabs.size() - 1), 200, 1920 - 300);

		click(tool(UNDO));
		assertTrue(frame().isEmpty());
	}

	/** Cover, add and light set their type, size, alpha and labels, and close the popup. */
	@Test
	public void picksBrushModes() throws Exception {
		Object[][] modes = { { 71, 60f, 1f, "Size:\r\n60.0", "Alpha:\r1.0" },
				{ 72, 30f, 1f, "Size:\r\n30.0", "Alpha:\r1.0" }, { 73, 40f, 0.65f, "Size:\r\n40.0", "Alpha:\r0.65" } };
		int children = root.getChildCount();
		for (int i = 0; i < 3; i++) {
			click(tool(BRUSH));
			assertEquals(children + 4, root.getChildCount());
			click(root.findViewById(300 + i));
			assertEquals(modes[i][0], field(renderer, "type"));
			assertEquals(modes[i][1], field(renderer, "size"));
			assertEquals(modes[i][2], field(renderer, "alpha"));
			assertEquals(modes[i][3], label(SIZE));
			assertEquals(modes[i][4], label(ALPHA));
			assertNull(root.findViewById(300 + i));
			assertEquals(children, root.getChildCount());
		}
	}

	/** The colour under the finger goes to the renderer and the Color button; UP closes. */
	@Test
	public void picksAColour() throws Exception {
		Bitmap palette = BitmapFactory.decodeResource(activity.getResources(), R.drawable.cor128);
		click(tool(COLOR));
		View picker = root.findViewById(1111);
		int seen = 0;
		for (int x : new int[] { 40, 200 }) {
			touch(picker, MotionEvent.ACTION_MOVE, x, 64);
			int colour = palette.getPixel(x, 64);
			assertNotEquals(seen, colour);
			seen = colour;
			assertEquals(Color.red(colour) / 255f, (float) field(renderer, "cr"), 0.001);
			assertEquals(Color.green(colour) / 255f, (float) field(renderer, "cg"), 0.001);
			assertEquals(Color.blue(colour) / 255f, (float) field(renderer, "cb"), 0.001);
			assertEquals(colour | 0xFF000000, ((ColorDrawable) tool(COLOR).getBackground()).getColor());
		}
		touch(picker, MotionEvent.ACTION_UP, 200, 64);
		assertNull(root.findViewById(1111));
	}

	/** Each of the 8 textures sets its type, size, alpha and labels, and closes the popup. */
	@Test
	public void picksPatterns() throws Exception {
		int[] sizes = { 10, 7, 15, 15, 6, 8, 10, 10 };
		int children = root.getChildCount();
		for (int i = 0; i < 8; i++) {
			click(tool(PATTERN));
			assertEquals(children + 9, root.getChildCount());
			click(root.findViewById(200 + i));
			float alpha = i < 4 ? 1f : 0.25f;
			assertEquals(i, field(renderer, "type"));
			assertEquals(sizes[i] - 3f, field(renderer, "size"));
			assertEquals(alpha, field(renderer, "alpha"));
			assertEquals("Size:\r\n" + (sizes[i] - 3), label(SIZE));
			assertEquals("Alpha:\r" + alpha, label(ALPHA));
			assertEquals(children, root.getChildCount());
		}
		touch(glView, MotionEvent.ACTION_MOVE, 500, 500);
		frame();
		// type 7 draws with texture 7, the 8th name generated
		assertEquals(8, gl.replayed().get(gl.replayed().size() - 1).texture);
	}

	/** The sliders set size = x and alpha = x / 256 with their labels; UP closes. */
	@Test
	public void slidesSizeAndAlpha() throws Exception {
		int children = root.getChildCount();
		click(tool(SIZE));
		View slider = root.getChildAt(children);
		touch(slider, MotionEvent.ACTION_MOVE, 123.456f, 40);
		assertEquals(123.456f, field(renderer, "size"));
		assertEquals("Size:\r\n123.4", label(SIZE));
		touch(slider, MotionEvent.ACTION_UP, 123.456f, 40);
		assertEquals(children, root.getChildCount());

		click(tool(ALPHA));
		slider = root.getChildAt(children);
		touch(slider, MotionEvent.ACTION_MOVE, 64, 40);
		assertEquals(0.25f, field(renderer, "alpha"));
		assertEquals("Alpha:\r0.25", label(ALPHA));
		touch(slider, MotionEvent.ACTION_UP, 64, 40);
		assertEquals(children, root.getChildCount());
	}

	/** The eraser's dabs take paint away (zero source, destination times 1 - alpha). */
	@Test
	public void erases() throws Exception {
		stroke(400, 700, 1);
		click(tool(ERASE));
		assertEquals(99, field(renderer, "type"));
		stroke(400, 700, 1);
		List<RecordingGl.Dab> dabs = frame();
		RecordingGl.Dab paint = dabs.get(dabs.size() - 2), eraser = dabs.get(dabs.size() - 1);
		assertEquals(GL10.GL_ONE, paint.blendSrc);
		assertEquals(GL10.GL_ZERO, eraser.blendSrc);
		assertEquals(GL10.GL_ONE_MINUS_SRC_ALPHA, eraser.blendDst);
	}

	/** Erase all drops every stroke and the next frame clears. */
	@Test
	public void erasesAll() throws Exception {
		stroke(400, 700, 2);
		click(tool(ERASE_ALL));
		assertTrue(frame().isEmpty());
		assertTrue(gl.names.contains("glClear"));
		touch(glView, MotionEvent.ACTION_MOVE, 400, 700);
		assertEquals(1, frame().size());
	}

	/** The face button adds the six panel views, and a second tap removes them. */
	@Test
	public void togglesFacePanel() {
		int children = root.getChildCount();
		click(tool(FACE));
		assertEquals(children + 6, root.getChildCount());
		assertNotNull(button("Init"));
		click(tool(FACE));
		assertEquals(children, root.getChildCount());
		assertNull(button("Init"));
	}

	/** The pad pans and scales photo and canvas alike; Init puts both back. */
	@Test
	public void movesScalesAndResetsThePhoto() throws Exception {
		stroke(400, 700, 1);
		RecordingGl.Dab before = last(frame());
		click(tool(FACE));
		View pad = pad();

		touch(pad, MotionEvent.ACTION_DOWN, 100, 200);
		touch(pad, MotionEvent.ACTION_MOVE, 150, 220);
		assertEquals(-300 + 50, bg.getX(), 0.01);
		assertEquals(20, bg.getY(), 0.01);
		RecordingGl.Dab moved = last(frame());
		assertEquals(before.vertices[0] + 50, moved.vertices[0], 0.01);
		assertEquals(before.vertices[1] - 20, moved.vertices[1], 0.01);
		touch(pad, MotionEvent.ACTION_UP, 150, 220);

		touch(pad, MotionEvent.ACTION_DOWN, 140, 140);
		touch(pad, MotionEvent.ACTION_MOVE, 204, 204);
		float scale = ZOOM + (float) Math.hypot(64, 64) / 128;
		assertEquals(scale, bg.getScaleX(), 0.001);
		RecordingGl.Dab scaled = last(frame());
		assertEquals(2 * 30 * scale, scaled.vertices[2] - scaled.vertices[0], 0.01);
		touch(pad, MotionEvent.ACTION_UP, 204, 204);
		touch(pad, MotionEvent.ACTION_DOWN, 140, 140);
		touch(pad, MotionEvent.ACTION_MOVE, 204, 204);
		assertEquals(scale + (float) Math.hypot(64, 64) / 128, bg.getScaleX(), 0.001);
		touch(pad, MotionEvent.ACTION_UP, 204, 204);
		// the scale drags moved nothing, so the next pan goes on from where the first one ended
		touch(pad, MotionEvent.ACTION_DOWN, 100, 200);
		touch(pad, MotionEvent.ACTION_MOVE, 150, 220);
		assertEquals(-300 + 50 + 50, bg.getX(), 0.01);
		assertEquals(40, bg.getY(), 0.01);

		Drawable stock = bg.getDrawable();
		pick(Uri.parse("content://photos/1"), jpeg(40, 30));
		click(button("Init"));
		assertEquals(ZOOM, bg.getScaleX(), 0.001);
		assertEquals(-300, bg.getX(), 0.01);
		assertEquals(0, bg.getY(), 0.01);
		assertEquals(stock.getIntrinsicWidth(), bg.getDrawable().getIntrinsicWidth());
		assertTrue(frame().isEmpty());
	}

	/** SelectImage asks for a JPEG; the picked one becomes the photo, a cancel leaves it. */
	@Test
	public void choosesAPhoto() throws Exception {
		click(tool(FACE));
		Drawable stock = bg.getDrawable();
		Intent asked = select();
		assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
		assertEquals("image/jpeg", asked.getType());
		shadowOf(activity).receiveResult(asked, Activity.RESULT_CANCELED, null);
		assertSame(stock, bg.getDrawable());

		pick(Uri.parse("content://photos/1"), jpeg(40, 30));
		Bitmap photo = ((BitmapDrawable) bg.getDrawable()).getBitmap();
		assertEquals(40, photo.getWidth());
		assertEquals(30, photo.getHeight());
	}

	/** Share opens a chooser for the app's text and sends the com.share broadcast. */
	@Test
	public void shares() {
		click(tool(FACE));
		click(button("Share"));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		assertEquals("彩妆达人", send.getStringExtra(Intent.EXTRA_TEXT));
		boolean broadcast = false;
		for (Intent sent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
			broadcast |= "com.share".equals(sent.getAction());
		}
		assertTrue(broadcast);
	}

	// --- helpers ---

	private List<RecordingGl.Dab> frame() {
		gl.names.clear();
		gl.args.clear();
		renderer.onDrawFrame(gl.gl);
		return gl.replayed();
	}

	private void stroke(float x, float y, int dabs) {
		for (int i = 0; i < dabs; i++) {
			touch(glView, MotionEvent.ACTION_MOVE, x, y);
			frame();
		}
		touch(glView, MotionEvent.ACTION_UP, x, y);
		frame();
	}

	/** The dab's centre lies at the screen point, give or take the 10 px jitter times the zoom. */
	private static void assertAt(RecordingGl.Dab dab, float x, float y) {
		assertTrue(dab.vertices[0] + " " + x, dab.vertices[0] >= x - 0.01 && dab.vertices[0] <= x + 10 * ZOOM);
		assertTrue(dab.vertices[1] + " " + y, dab.vertices[1] >= y - 0.01 && dab.vertices[1] <= y + 10 * ZOOM);
	}

	private static RecordingGl.Dab last(List<RecordingGl.Dab> dabs) {
		return dabs.get(dabs.size() - 1);
	}

	private Intent select() {
		click(button("SelectImage"));
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	private void pick(Uri uri, byte[] jpeg) {
		Intent asked = select();
		shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg));
		shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(uri));
	}

	private static byte[] jpeg(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	private static void touch(View view, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private static void click(View view) {
		assertTrue(view.performClick());
	}

	private Button tool(int y) {
		View tool = find(v -> v instanceof Button && v.getX() == 1080 - 80 && v.getY() == y);
		assertNotNull("no tool at y " + y, tool);
		return (Button) tool;
	}

	private String label(int y) {
		return tool(y).getText().toString();
	}

	private Button button(String text) {
		return (Button) find(v -> v instanceof Button && text.equals(((TextView) v).getText().toString()));
	}

	/** The "Move and Scale" pad: the face panel's 256x256 view. */
	private View pad() {
		View pad = find(v -> v.getLayoutParams().width == 256 && v.getLayoutParams().height == 256);
		assertNotNull("no pad", pad);
		return pad;
	}

	/** The first of the screen's views that matches, or null. */
	private View find(Predicate<View> match) {
		for (int i = 0; i < root.getChildCount(); i++) {
			if (match.test(root.getChildAt(i))) {
				return root.getChildAt(i);
			}
		}
		return null;
	}

	private static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
