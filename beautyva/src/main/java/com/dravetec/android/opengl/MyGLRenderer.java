/*
 * Paints brush dabs on a GLES 1.x canvas and rebuilds the picture every frame from parallel
 * per-dab arrays. drawBrush turns a touch into canvas coordinates and sets draw. While draw is set
 * and no clear is pending, each onDrawFrame records one dab through drawEnd_, clears, and replays
 * all recorded dabs through drawBuffer with the current zoom sca and pan mmx/mmy. brushSizes
 * groups the dabs into strokes so setUndo can roll pointCount back. The bitmap arrays must be
 * supplied before the surface is created, and setWH before touches, because texture upload and the
 * coordinate maths read them.
 */
package com.dravetec.android.opengl;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.Log;
import android.view.MotionEvent;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MyGLRenderer implements GLSurfaceView.Renderer {

	/**
	 * The arrays below are indexed by pointCount, and each drawEnd_ call fills one slot in them.
	 * Once they are full, drawEnd_ records no more dabs.
	 */
	int MAX_POINTS = 40960;
	// x位置，y位置，半径，色相，旋转角度，type，颜色rgba
	float[] px = new float[MAX_POINTS];
	float[] py = new float[MAX_POINTS];
	float[] pr = new float[MAX_POINTS];
	float[] pc = new float[MAX_POINTS];
	/**
	 * Written and read only for brush types below 8.
	 */
	float[] prot = new float[MAX_POINTS];
	int[] ptype = new int[MAX_POINTS];
	float[] pcr = new float[MAX_POINTS];
	float[] pcg = new float[MAX_POINTS];
	float[] pcb = new float[MAX_POINTS];
	float[] pca = new float[MAX_POINTS];

	/**
	 * Dabs recorded so far in the open stroke; drawBrush(false, ...) moves this count into
	 * brushSizes and resets it.
	 */
	int brushPoints = 0;
	/**
	 * Holds the number of dabs recorded while drawing for each finished stroke, so that setUndo can
	 * drop a whole stroke at once. It doubles when it is full.
	 */
	int[] brushSizes = new int[1024];
	/**
	 * Number of finished strokes stored in brushSizes; setUndo and eraseAll lower it.
	 */
	int brushCount = 0;

	/**
	 * Brush bitmaps for texture slots 0–9 and alpha-level bitmaps for slots 51–55; loadGLTexture
	 * reads both, so setbmpArr and setalpArr must run before onSurfaceCreated.
	 */
	Bitmap[] texArr = new Bitmap[10];
	Bitmap[] alpTexArr = new Bitmap[10];
	Bitmap bmp;
	GL10 savedGl;

	/**
	 * GL texture names indexed by slot id; only slots 0–9 and 51–55 are ever filled, the rest stay
	 * 0.
	 */
	int[] textures = new int[100];
	/**
	 * True while a stroke is being drawn; onDrawFrame records one dab per frame while it holds.
	 */
	boolean draw = false;
	/**
	 * Last touch in canvas coordinates, with drawBrush already undoing zoom and pan.
	 */
	float x = 0, y = 0;
	/**
	 * View size from setWH, used to flip touch y and as the zoom centre.
	 */
	int w = 0, h = 0;

	float alpha = 1.0f;
	float size = 30.0f;
	/**
	 * Current brush colour in 0–1; each dab of type below 8 overwrites it with its random colour.
	 */
	float cr = 165 / 255.0f, cg = 0 / 255.0f, cb = 165 / 255.0f;
	/**
	 * Set by eraseAll and consumed by the next onDrawFrame, which then skips recording a dab.
	 */
	boolean eraseAll = false;
	/**
	 * Selects texture and blend mode in drawEnd_ and drawBuffer: below 8 rotated brush textures,
	 * 8–9 by alpha band, 71–73 textures 53 or 55, 99 erases.
	 */
	int type = 72;

	/**
	 * Zoom factor and pan offset applied in drawBuffer and inverted in drawBrush.
	 */
	float sca = 1.0f;
	float mmx = 0, mmy = 0;

	/**
	 * Number of recorded dabs; drawBuffer replays indices 0 to pointCount - 1.
	 */
	int pointCount = 0;

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		gl.glClearColor(0, 0, 0, 0);
		gl.glShadeModel(GL10.GL_SMOOTH);

		gl.glClearDepthf(1.0f);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_NORMALIZE);
		gl.glDepthFunc(GL10.GL_LEQUAL);
		gl.glDisable(GL10.GL_DITHER);

		gl.glEnable(GL10.GL_TEXTURE_2D);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		// Slots 0–9 get the brush bitmaps and 51–55 the alpha-level bitmaps.
		for (int i = 0; i < 10; i++) {
			loadGLTexture(gl, i);
		}

		loadGLTexture(gl, 51);
		loadGLTexture(gl, 52);
		loadGLTexture(gl, 53);
		loadGLTexture(gl, 54);
		loadGLTexture(gl, 55);

		savedGl = gl;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// draw a point

		if (eraseAll == true) {
			// A pending clear takes this frame instead of recording a dab.
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			eraseAll = false;
		} else if (draw == true) {
			// The glClear below wipes what drawEnd_ just drew, so the new dab shows only through
			// drawBuffer's replay.
			drawEnd_(gl);
		}
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		drawBuffer(gl);
		gl.glFlush();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {

		// Adjust the viewport based on geometry changes,
		// such as screen rotations
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Origin bottom-left with one unit per pixel, so dab coordinates are pixels; drawBrush
		// flips touch y to match.
		gl.glOrthof(0.0f, width, 0.0f, height, -10, 10);
		gl.glViewport(0, 0, width, height);
		// Set to Model View matrix
		gl.glMatrixMode(GL10.GL_MODELVIEW);

		// With draw false this dab raises pointCount but not brushPoints, so it belongs to no
		// stroke.
		drawEnd_(gl);
	}

	public void setGlOrthoSca(float sca) {
		this.sca = sca;
	}

	public void setGlOrthoXY(float x, float y) {
		this.mmx = x;
		this.mmy = y;
	}

	public boolean onTouchEvent(MotionEvent event) {
		Log.v("TAG", "draw.  onTouchEvent..");

		return true;
	}

	public void setWH(int w, int h) {
		this.w = w;
		this.h = h;
	}

	public void setbmp(Bitmap bmp) {
		this.bmp = bmp;
	}

	/**
	 * bmp may hold at most 10 entries, or the copy throws ArrayIndexOutOfBoundsException.
	 */
	public void setbmpArr(Bitmap[] bmp) {
		for (int i = 0; i < bmp.length; i++) {
			texArr[i] = bmp[i];
		}
	}

	/**
	 * At most 10 entries fit; loadGLTexture uploads only entries 0–4.
	 */
	public void setalpArr(Bitmap[] bmp) {
		for (int i = 0; i < bmp.length; i++) {
			alpTexArr[i] = bmp[i];
		}
	}

	/**
	 * Lowers pointCount by the last stroke's dab count; the slots stay and later dabs overwrite
	 * them. Example: strokes of 12 and 30 with pointCount 42 leave brushCount 1 and pointCount 12.
	 * The last stroke is removed through eraseAll; with no strokes nothing happens.
	 */
	public void setUndo() {
		if (brushCount > 1) {
			brushCount--;
			pointCount = pointCount - brushSizes[brushCount];
		} else if (brushCount == 1) {
			eraseAll();
		}
	}

	public void setSize(float size) {
		this.size = size;
		Log.v("TAG", "set size .." + this.size);
	}

	public void setAlpha(float alp) {
		alpha = alp;
		Log.v("TAG", "set alp .." + this.alpha);
	}

	/**
	 * Takes 0–255 components and stores 0–1 floats, e.g. 165 gives about 0.647.
	 */
	public void setColor(int r, int g, int b) {
		cr = r / 255.0f;
		cg = g / 255.0f;
		cb = b / 255.0f;
	}

	public void setType(int ty) {
		type = ty;
		Log.v("TAG", "set type.." + type);
		// Cancels a pending clear frame; the counts eraseAll reset stay at zero.
		eraseAll = false;
	}

	/**
	 * Resets the counts at once; the flag lets the next frame clear without recording a dab.
	 */
	public void eraseAll() {
		eraseAll = true;
		pointCount = 0;
		brushCount = 0;
	}

	public void drawBrush(boolean state, float mx, float my) {
		x = mx;
		// Android touch y grows downward while the projection's y grows upward, so y is flipped
		// against the view height.
		y = h - my;
		draw = state;

		// 考虑到放大，x,y是在画布上的逻辑坐标
		float fx = x - w / 2;
		float fy = y - h / 2;

		// Inverts drawBuffer's zoom about the centre and its pan. Example: w 1000, sca 2, mmx 0
		// and screen x 700 give (700 + 500) / 2 = 600, which drawBuffer maps back to 600 + 100 =
		// 700. w / 2 and h / 2 are integer divisions.
		x = (x - mmx + w / 2 * (sca - 1)) / sca;
		// mmy is added here because drawBuffer subtracts it.
		y = (y + mmy + h / 2 * (sca - 1)) / sca;

		if (state == false) {
			// Closes the stroke by storing its dab count in the next slot.
			if (brushCount == brushSizes.length)
				brushSizes = Arrays.copyOf(brushSizes, brushCount * 2);
			brushSizes[brushCount] = brushPoints;
			brushPoints = 0;
			brushCount++;
			Log.v("TAG", "pre brush.." + brushPoints);
		}
	}

	/**
	 * Maps alpha to an alpha-level slot in bands of 0.2: 0.1 gives 51, 0.45 gives 53, 1.0 gives
	 * 55; values outside 0–1 fall back to 53.
	 */
	public int useAlpha(float alpa) {
		int tty = 53;// 默认53
		if (alpa >= 0 && alpa < 0.2)
			tty = 51;
		else if (alpa >= 0.2 && alpa < 0.4)
			tty = 52;
		else if (alpa >= 0.4 && alpa < 0.6)
			tty = 53;
		else if (alpa >= 0.6 && alpa < 0.8)
			tty = 54;
		else if (alpa >= 0.8 && alpa <= 1)
			tty = 55;

		return tty;
	}

	/**
	 * Fills slot pointCount of the per-dab arrays and draws that dab; the slot layout must match
	 * what drawBuffer reads back.
	 */
	public void drawEnd_(GL10 gl) {
		if (pointCount >= MAX_POINTS)
			return;

		Random ran_r = new Random();
		float sr = ran_r.nextFloat();

		// Keeps the scale in [0.5, 1): with size 30, a draw of 0.3 gives r 15 and 0.8 gives 24.
		// Types above 7 use the full size.
		if (sr < 0.5)
			sr = 0.5f;

		float r = size * sr;
		if (type > 7)
			r = size;

		Random ranx = new Random();
		Random rany = new Random();

		// Adds up to 10 px of jitter on each axis, leaving the cursor itself in place.
		float x = this.x + ranx.nextFloat() * 10;
		float y = this.y + rany.nextFloat() * 10;

		// Corners in triangle-strip order from (x, y) to (x + 2r, y + 2r); the -r translation
		// below centres the quad on (x, y).
		float[] squareVertices = new float[] { x, y, x + 2 * r, y, x,
				y + 2 * r, x + 2 * r, y + 2 * r, };

		px[pointCount] = x;
		py[pointCount] = y;
		pr[pointCount] = r;

		// v is 0 on the quad's top edge, so the bitmap's top row lands at the top under the y-up
		// projection.
		float[] squareTexCoords = new float[] { 0.0f, 1.0f, 1.0f, 1.0f, 0.0f,
				0.0f, 1.0f, 0.0f, };

		// Client vertex arrays must be direct buffers in native byte order, 4 bytes per float.
		ByteBuffer vbb = ByteBuffer.allocateDirect(squareVertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		FloatBuffer vertexBuffer = vbb.asFloatBuffer();
		vertexBuffer.put(squareVertices);
		vertexBuffer.position(0);

		ByteBuffer tbb = ByteBuffer
				.allocateDirect(squareTexCoords.length * 4);
		tbb.order(ByteOrder.nativeOrder());
		FloatBuffer coordBuffer = tbb.asFloatBuffer();
		coordBuffer.put(squareTexCoords);
		coordBuffer.position(0);

		// Resets the model-view matrix, selected in onSurfaceChanged, so each dab's transforms
		// start fresh.
		gl.glLoadIdentity();
		gl.glTranslatef(-r, -r, 0);
		gl.glColor4f(cr, cg, cb, 1.0f);

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);

		ptype[pointCount] = type;
		if (type < 8) {
			Random ran = new Random();
			float drot = ran.nextFloat() * 360;
			prot[pointCount] = drot;

			// Rotates about the quad's own centre, so together with the -r shift the dab stays
			// centred on (x, y).
			gl.glTranslatef(x + r, y + r, 0);
			gl.glRotatef(prot[pointCount], 0, 0, 1);
			gl.glTranslatef(-x - r, -y - r, 0);

			// Random hue, full saturation, value 0.8; HSVToColor returns ARGB, so the shifts pick
			// red, green and blue.
			float c[] = { ran.nextFloat() * 360, 1, 0.8f };

			int cc = Color.HSVToColor(c);

			int radr = (cc >> 16) & 0xFF;
			int radg = (cc >> 8) & 0xFF;
			int radb = (cc) & 0xFF;

			pc[pointCount] = c[0];
			Log.v("TAG", "ran:" + c[0] + " cc: " + cc);

			// Replaces the shared brush colour, so later dabs of other types keep it until
			// setColor.
			cr = (float) radr / 255;
			cg = (float) radg / 255;
			cb = (float) radb / 255;
			gl.glColor4f(cr, cg, cb, alpha);

			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[type]);
			// ONE with ONE_MINUS_SRC_ALPHA adds the source unscaled, treating its colour as
			// already multiplied by alpha.
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

			pcr[pointCount] = cr;
			pcg[pointCount] = cg;
			pcb[pointCount] = cb;
			pca[pointCount] = alpha;
		} else if (type == 8 || type == 9) {
			// Alpha goes through the texture choice instead: the vertex colour stays opaque.
			int tty = useAlpha(alpha);

			gl.glColor4f(cr, cg, cb, 1.0f);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[tty]);
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			pcr[pointCount] = cr;
			pcg[pointCount] = cg;
			pcb[pointCount] = cb;
			pca[pointCount] = alpha;
		} else if (type == 71) {
			gl.glColor4f(cr, cg, cb, alpha);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[55]);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			pcr[pointCount] = cr;
			pcg[pointCount] = cg;
			pcb[pointCount] = cb;
			pca[pointCount] = alpha;
		} else if (type == 72) {
			gl.glColor4f(cr, cg, cb, 1.0f);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[53]);
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			pcr[pointCount] = cr;
			pcg[pointCount] = cg;
			pcb[pointCount] = cb;
			// Stored alpha is always 1, so drawBuffer replays type 72 opaque whatever alpha was.
			pca[pointCount] = 1.0f;
		} else if (type == 73) {
			gl.glColor4f(cr, cg, cb, alpha);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[55]);
			// Additive: source times alpha is added to what is below, so overlapping dabs
			// brighten.
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			pcr[pointCount] = cr;
			pcg[pointCount] = cg;
			pcb[pointCount] = cb;
			pca[pointCount] = alpha;
		} else if (type == 99) {
			// clear---> translucent
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[55]);
			// Drops the source colour and scales the destination by 1 minus texture alpha, erasing
			// toward transparent; no colour is stored for this type.
			gl.glBlendFunc(GL10.GL_ZERO, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}

		// Create Linear Filtered Texture
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_LINEAR);
		// Texture parameters belong to the bound texture, so these switch it from the NEAREST
		// filtering set at load to LINEAR.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_LINEAR);
		// Different possible texture parameters, e.g. GL10.GL_CLAMP_TO_EDGE
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
				GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
				GL10.GL_CLAMP_TO_EDGE);

		// Point to our buffers
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, coordBuffer);

		// Enable the texture state
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// Draw the vertices as triangle strip
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glDisable(GL10.GL_TEXTURE_2D);

		// Types below 4 get a second, white pass of the same texture at 90% about the dab centre,
		// on top of the rotated coloured one.
		if (type < 4) {
			float sca = 0.9f;
			gl.glTranslatef(x + r, y + r, 0);
			gl.glScalef(sca, sca, 1);
			gl.glTranslatef(-x - r, -y - r, 0);

			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnable(GL10.GL_BLEND);

			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[type]);
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
					GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
					GL10.GL_LINEAR);
			// Different possible texture parameters, e.g.
			// GL10.GL_CLAMP_TO_EDGE
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
					GL10.GL_CLAMP_TO_EDGE);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
					GL10.GL_CLAMP_TO_EDGE);

			// Point to our buffers
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, coordBuffer);

			// Enable the texture state
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

			// Draw the vertices as triangle strip
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}

		// Only dabs made while drawing count toward the stroke that drawBrush(false, ...) will
		// close.
		if (draw)
			brushPoints++;
		pointCount++;
	}

	/**
	 * Gives slot tid a fresh GL texture name and uploads alpTexArr[tid - 51] for slots 51–55 or
	 * texArr[tid] for slots below 10; other slots get a name but no image.
	 */
	private void loadGLTexture(GL10 gl, int tid) {
		// loading texture
		int[] tex = new int[1];

		gl.glGenTextures(1, tex, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, tex[0]);

		textures[tid] = tex[0];

		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_NEAREST);
		// Different possible texture parameters, e.g. GL10.GL_CLAMP_TO_EDGE
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
				GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
				GL10.GL_CLAMP_TO_EDGE);

		if (tid == 51)
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, alpTexArr[0], 0);
		if (tid == 52)
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, alpTexArr[1], 0);
		if (tid == 53)
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, alpTexArr[2], 0);
		if (tid == 54)
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, alpTexArr[3], 0);
		if (tid == 55)
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, alpTexArr[4], 0);

		if (tid < 10)
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, texArr[tid], 0);
	}

	/**
	 * Replays dabs in recording order, so later ones blend over earlier ones, using each slot's
	 * stored type, rotation and colour.
	 */
	public void drawBuffer(GL10 gl) {

		// Offset added to every index; it is 0 here.
		int ord = 0;// 从哪里画起，0，要记录clear的点数

		for (int i = 0; i < pointCount; i++) {

			float ex = px[ord + i];
			float ey = py[ord + i];
			float er = pr[ord + i];

			// Zooms about the view centre, then pans: with w 1000, sca 2, mmx 10, a dab at x 600
			// lands at 600 + 100 + 10 = 710 and radius 15 becomes 30.
			float dirx = ex - w / 2;
			float diry = ey - h / 2;
			ex = ex + dirx * (sca - 1) + mmx;
			ey = ey + diry * (sca - 1) - mmy;
			er = er + er * (sca - 1);

			float[] squareVertices = new float[] { ex, ey, ex + 2 * er, ey, ex,
					ey + 2 * er, ex + 2 * er, ey + 2 * er, };

			float[] squareTexCoords = new float[] { 0.0f, 1.0f, 1.0f, 1.0f,
					0.0f, 0.0f, 1.0f, 0.0f, };

			ByteBuffer vbb = ByteBuffer
					.allocateDirect(squareVertices.length * 4);
			vbb.order(ByteOrder.nativeOrder());
			FloatBuffer vertexBuffer = vbb.asFloatBuffer();
			vertexBuffer.put(squareVertices);
			vertexBuffer.position(0);

			ByteBuffer tbb = ByteBuffer.allocateDirect(squareTexCoords.length
					* 4);
			tbb.order(ByteOrder.nativeOrder());
			FloatBuffer coordBuffer = tbb.asFloatBuffer();
			coordBuffer.put(squareTexCoords);
			coordBuffer.position(0);

			gl.glLoadIdentity();
			gl.glTranslatef(-er, -er, 0);
			gl.glColor4f(cr, cg, cb, 1.0f);

			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnable(GL10.GL_BLEND);

			int tp = ptype[ord + i];

			if (tp < 8) {
				gl.glTranslatef(ex + er, ey + er, 0);
				// The stored angle keeps each dab's orientation the same across frames.
				gl.glRotatef(prot[ord + i], 0, 0, 1); // set rotation
				gl.glTranslatef(-ex - er, -ey - er, 0);

				gl.glColor4f(pcr[ord + i], pcg[ord + i], pcb[ord + i],
						pca[ord + i]);

				gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[tp]);
				gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			} else if (tp == 8 || tp == 9) {
				// Picks the alpha-level texture from the stored alpha, as drawEnd_ did, and logs
				// once per dab.
				int tty = useAlpha(pca[ord + i]);
				Log.v("TAG", "ty: " + tty);

				gl.glColor4f(pcr[ord + i], pcg[ord + i], pcb[ord + i], 1.0f);
				gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[tty]);
				gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			} else if (tp == 71) {
				gl.glEnable(GL10.GL_BLEND);

				gl.glColor4f(pcr[ord + i], pcg[ord + i], pcb[ord + i],
						pca[ord + i]);
				gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[55]);
				gl.glBlendFunc(GL10.GL_SRC_ALPHA,
						GL10.GL_ONE_MINUS_SRC_ALPHA);
			} else if (tp == 72) {
				gl.glEnable(GL10.GL_BLEND);

				gl.glColor4f(pcr[ord + i], pcg[ord + i], pcb[ord + i],
						pca[ord + i]);
				gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[53]);
				gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			} else if (tp == 73) {
				gl.glEnable(GL10.GL_BLEND);

				gl.glColor4f(pcr[ord + i], pcg[ord + i], pcb[ord + i],
						pca[ord + i]);
				gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[55]);
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			} else if (tp == 99) {
				// clear
				gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[55]);
				gl.glBlendFunc(GL10.GL_ZERO, GL10.GL_ONE_MINUS_SRC_ALPHA);
			}

			// Create Linear Filtered Texture
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
					GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
					GL10.GL_LINEAR);
			// Different possible texture parameters, e.g.
			// GL10.GL_CLAMP_TO_EDGE
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
					GL10.GL_CLAMP_TO_EDGE);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
					GL10.GL_CLAMP_TO_EDGE);

			// Point to our buffers
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, coordBuffer);

			// Enable the texture state
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

			// Draw the vertices as triangle strip
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			gl.glDisable(GL10.GL_TEXTURE_2D);

			// White second pass at 85% size for types below 4, as in drawEnd_.
			if (tp < 4) {
				float sca = 0.85f;
				gl.glTranslatef(ex + er, ey + er, 0);
				gl.glScalef(sca, sca, 1);
				gl.glTranslatef(-ex - er, -ey - er, 0);

				gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
				gl.glEnable(GL10.GL_TEXTURE_2D);
				gl.glEnable(GL10.GL_BLEND);

				gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[tp]);
				gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

				gl.glTexParameterf(GL10.GL_TEXTURE_2D,
						GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D,
						GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
				// Different possible texture parameters, e.g.
				// GL10.GL_CLAMP_TO_EDGE
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
						GL10.GL_CLAMP_TO_EDGE);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
						GL10.GL_CLAMP_TO_EDGE);

				// Point to our buffers
				gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
				gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, coordBuffer);

				// Enable the texture state
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

				// Draw the vertices as triangle strip
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
				gl.glDisable(GL10.GL_TEXTURE_2D);
			}
		}

	}
}
