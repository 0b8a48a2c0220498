/*
 * A full-screen painting screen that lays a translucent GLSurfaceView over a full-screen
 * background ImageView and sends finger strokes to a MyGLRenderer. onCreate builds every view in
 * code at absolute pixel positions taken from the screen width. A right-hand column of 80-pixel
 * buttons opens and closes popups (mode, pattern, colour palette, size and alpha sliders, face
 * panel), each tracked by a boolean flag and, for some, found again by fixed view ids. Touches on
 * those popups become renderer calls and button labels. Panning and scaling the background on the
 * face pad sends the same offset and scale to the renderer so strokes stay over the picture. The
 * lifecycle methods report to the Umeng analytics agent and reset an "init" preference flag.
 */
package com.dravetec.first;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnerex.info.ChannelTools;
import com.dravetec.android.opengl.MyGLRenderer;
import com.dravetec.beautyva.R;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

@SuppressLint("NewApi")
public class MainActivity extends Activity {

	/**
	 * Refilled with three new buttons each time the mode popup opens. They are removed again by
	 * their ids 300 to 302, not through this array.
	 */
	Button modBtnArr[] = new Button[5];

	/**
	 * These flags record whether the colour, size, alpha and face popups are attached to the
	 * layout, so that the same button click either adds or removes the popup.
	 */
	boolean corex = false;
	boolean sizex = false;
	boolean alpex = false;
	boolean facex = false;
	/**
	 * Committed background offset and scale. Face-pad drags apply changes relative to these
	 * values, and ACTION_UP copies the view's current values back into them.
	 */
	float bgx = 0;
	float bgy = 0;
	float bgs = 1;
	private ImageView bg;

	private Bitmap myBitmap; // 选取的图片
	private byte[] mContent; // 图片内容

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		// Pattern index to drawable. It gives the icons for popup buttons 0 to 7 and the pattern
		// button itself, in the same order as bmpArr.
		int[] texId = { R.drawable.texbrush0, R.drawable.texbrush1,
				R.drawable.texbrush2, R.drawable.texbrush3, R.drawable.texbrush4,
				R.drawable.texbrush5, R.drawable.texbrush6, R.drawable.texbrush7,
				R.drawable.texbrush8, R.drawable.texbrush9 };
		// All ten brush textures are decoded once here and passed to the renderer through
		// setbmpArr.
		Bitmap[] bmpArr = {
				BitmapFactory.decodeResource(getResources(), R.drawable.texbrush0),
				BitmapFactory.decodeResource(getResources(), R.drawable.texbrush1),
				BitmapFactory.decodeResource(getResources(), R.drawable.texbrush2),
				BitmapFactory.decodeResource(getResources(), R.drawable.texbrush3),
				BitmapFactory.decodeResource(getResources(), R.drawable.texbrush4),
				BitmapFactory.decodeResource(getResources(), R.drawable.texbrush5),
				BitmapFactory.decodeResource(getResources(), R.drawable.texbrush6),
				BitmapFactory.decodeResource(getResources(), R.drawable.texbrush7),
				BitmapFactory.decodeResource(getResources(), R.drawable.texbrush8),
				BitmapFactory.decodeResource(getResources(), R.drawable.texbrush9) };

		// Six alpha textures, passed to the renderer through setalpArr.
		Bitmap[] alpTexArr = {
				BitmapFactory.decodeResource(getResources(), R.drawable.alp_2),
				BitmapFactory.decodeResource(getResources(), R.drawable.alp_5),
				BitmapFactory.decodeResource(getResources(), R.drawable.alp_10),
				BitmapFactory.decodeResource(getResources(), R.drawable.alp_20),
				BitmapFactory.decodeResource(getResources(), R.drawable.alp_30),
				BitmapFactory.decodeResource(getResources(), R.drawable.alp_50) };

		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView further down; Android throws if a
		// window feature is requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		DisplayMetrics metric = new DisplayMetrics();

		// Raw pixel size of the screen. Every position below is an absolute pixel offset from w,
		// so the layout does not scale with density.
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int w = metric.widthPixels; // 屏幕宽度（像素）
		int h = metric.heightPixels; // 屏幕高度（像素）
		int d = metric.densityDpi; // 屏幕密度（dpi）
		Log.v("TAG Display", "w=" + w + "; h=" + h + "; d=" + d);

		// 建立面板
		RelativeLayout RR = new RelativeLayout(this);
		setContentView(RR);
		// 建立图片背景
		RelativeLayout.LayoutParams bgFrm = new RelativeLayout.LayoutParams(
				w, h);
		// Full-screen background picture. It is clickable so touches that pass through the GL view
		// stop here.
		bg = new ImageView(this);
		bg.setClickable(true);
		bg.setImageResource(R.drawable.bg5);
		RR.addView(bg, bgFrm);
		Log.v("TAG", " SSSS: " + bg.getScaleX());
		// 建立Gl界面
		final GLSurfaceView glView = new GLSurfaceView(this);
		final MyGLRenderer mygl = new MyGLRenderer();
		// On-top z-order, an 8-bit alpha EGL config and a TRANSLUCENT surface together let
		// unpainted GL pixels show the ImageView underneath.
		glView.setZOrderOnTop(true);
		glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		glView.getHolder().setFormat(PixelFormat.TRANSLUCENT);

		// Screen size and both texture sets reach the renderer before setRenderer starts the GL
		// thread.
		mygl.setWH(w, h);
		mygl.setbmpArr(bmpArr);
		mygl.setalpArr(alpTexArr);
		glView.setClickable(true);
		glView.setKeepScreenOn(true);
		glView.setRenderer(mygl);
		RelativeLayout.LayoutParams glfrm = new RelativeLayout.LayoutParams(w,
				h);
		glView.setLayoutParams(glfrm);
		RR.addView(glView);
		// 设置gl只在绘制时绘制
		glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		// ACTION_DOWN draws nothing, so a stroke begins at the first MOVE (flag true) and ends
		// with UP (flag false). Returning false lets the view's own touch handling run too.
		glView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				int action = event.getAction();

				switch (action) {
				case MotionEvent.ACTION_UP:
					mygl.drawBrush(false, event.getX(), event.getY());
					glView.requestRender();
					break;

				case MotionEvent.ACTION_MOVE:
					mygl.drawBrush(true, event.getX(), event.getY());
					glView.requestRender();
					break;

				case MotionEvent.ACTION_DOWN:
					break;

				case MotionEvent.ACTION_CANCEL:
					break;
				}
				return false;
			}
		});

		// One shared 80x80 size is used for every column button. Placement comes from setX and
		// setY, not from these params.
		RelativeLayout.LayoutParams b1frm = new RelativeLayout.LayoutParams(
				80, 80);

		// Translucent black strip behind the button column, x = w-80, running 720 pixels down from
		// y=100.
		ImageView btbg = new ImageView(getBaseContext());
		btbg.setX(w - 80);
		btbg.setY(100);
		btbg.setBackgroundColor(Color.BLACK);
		btbg.getBackground().setAlpha(80);
		RelativeLayout.LayoutParams btbgfrm = new RelativeLayout.LayoutParams(
				80, 720);
		RR.addView(btbg, btbgfrm);

		// Ten dash separators at y = a*80+244. For example a=-1 gives 164, 16 pixels above the
		// mode button at 180, and a=0 gives 244, just above the colour button at 260.
		for (int a = -1; a < 9; a++) {
			TextView tex = new TextView(this);
			tex.setText("--------");
			tex.setX(w - 80 + 5);
			tex.setY(a * 80 + 180 + 80 - 16);
			tex.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
			RelativeLayout.LayoutParams txtfrm = new RelativeLayout.LayoutParams(
					80, 80);
			RR.addView(tex, txtfrm);
		}

		// 建立撤销键
		Button undoBtn = new Button(this);
		undoBtn.setX(w - 80);
		undoBtn.setY(100);
		undoBtn.setBackgroundResource(R.drawable.undo);
		undoBtn.setText("undo");
		undoBtn.setTextSize(10);
		RR.addView(undoBtn, b1frm);
		undoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mygl.setUndo();
				glView.requestRender();
			}
		});

		// 建立绘制模式键
		final Button modeBtn = new Button(this);
		modeBtn.setX(w - 80);
		modeBtn.setY(180);
		modeBtn.setBackgroundResource(R.drawable.add);
		modeBtn.setText("Brush");
		modeBtn.setTextSize(10);
		RR.addView(modeBtn, b1frm);

		// Backdrop, 240x80, behind the three mode choices. Those sit at w-320, w-240 and w-160
		// from x = w-(4-i)*80.
		ImageView modebg = new ImageView(getBaseContext());
		modebg.setX(w - 320);
		modebg.setY(180);
		modebg.setBackgroundColor(Color.BLACK);
		modebg.getBackground().setAlpha(80);
		RelativeLayout.LayoutParams mbgfrm = new RelativeLayout.LayoutParams(240,
				80);

		// 建立笔刷尺寸键
		final Button sizeBtn = new Button(this);
		sizeBtn.setX(w - 80);
		sizeBtn.setY(420);
		sizeBtn.setBackgroundResource(R.drawable.size);
		sizeBtn.setText("Size:\r\n50.0");
		sizeBtn.setTextSize(10);
		// The label starts at 50.0 but no setSize call matches it here; the renderer's own default
		// applies until a size is chosen.
		sizeBtn.setId(5678);
		RR.addView(sizeBtn, b1frm);

		// 建立笔刷透明度键
		final Button alphaBtn = new Button(this);
		alphaBtn.setX(w - 80);
		alphaBtn.setY(500);
		alphaBtn.setBackgroundResource(R.drawable.alp);
		alphaBtn.setText("Alpha:\r1.0");
		alphaBtn.setTextSize(10);
		RR.addView(alphaBtn, b1frm);

		modeBtn.setOnClickListener(new View.OnClickListener() {
			// Per-listener open flag. Opening creates fresh buttons every time, so closing must
			// remove them by id.
			boolean ex = false;

			@Override
			public void onClick(View v) {
				if (!ex) {
					for (int i = 0; i < 3; i++) {
						modBtnArr[i] = new Button(getBaseContext());
						modBtnArr[i].setTextSize(10);
						modBtnArr[i].setId(i + 300);
						modBtnArr[i].setX(w - ((4 - i) * 80));
						modBtnArr[i].setY(modeBtn.getY());
						if (i == 0)
							modBtnArr[i].setBackgroundResource(R.drawable.fugai);
						if (i == 1)
							modBtnArr[i].setBackgroundResource(R.drawable.add);
						if (i == 2)
							modBtnArr[i].setBackgroundResource(R.drawable.light);
						RR.addView(modBtnArr[i], b1frm);
						modBtnArr[i].setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The id minus 300 selects the mode. 0 gives type 71, size 60,
								// alpha 1. 1 gives type 72, size 30, alpha 1. 2 gives type 73,
								// size 40, alpha 0.65. Labels are reset to the values sent to the
								// renderer.
								if (v.getId() - 300 == 0) {
									mygl.setType(71);
									modeBtn.setBackgroundResource(R.drawable.fugai);
									sizeBtn.setText("Size:\r\n60.0");
									alphaBtn.setText("Alpha:\r1.0");
									mygl.setSize(60.f);
									mygl.setAlpha(1.0f);
								} else if (v.getId() - 300 == 1) {
									modeBtn.setBackgroundResource(R.drawable.add);
									mygl.setType(72);
									sizeBtn.setText("Size:\r\n30.0");
									alphaBtn.setText("Alpha:\r1.0");
									mygl.setSize(30.f);
									mygl.setAlpha(1.0f);
								} else if (v.getId() - 300 == 2) {
									mygl.setType(73);
									modeBtn.setBackgroundResource(R.drawable.light);
									sizeBtn.setText("Size:\r\n40.0");
									alphaBtn.setText("Alpha:\r0.65");
									mygl.setSize(40.f);
									mygl.setAlpha(0.65f);
								}
								// Clearing the flag here means the next mode-button click opens
								// the popup again instead of trying to remove views that are
								// already gone.
								ex = false;
								for (int i = 0; i < 3; i++) {
									RR.removeView(RR.findViewById(i + 300));
								}
								RR.removeView(modebg);
							}
						});
					}
					ex = true;
					RR.addView(modebg, mbgfrm);
				} else if (ex) {
					ex = false;
					for (int i = 0; i < 3; i++) {
						RR.removeView(RR.findViewById(i + 300));
					}
					RR.removeView(modebg);
				}
			}
		});

		// 建立颜色背景
		ImageView corbg = new ImageView(getBaseContext());
		// Palette, 256x128, placed 10 pixels left of the button column at x = w-346.
		corbg.setX(w - 80 - 256 - 10);
		corbg.setY(260);
		corbg.setBackgroundResource(R.drawable.cor128);
		corbg.setClickable(true);
		corbg.setId(1111);
		RelativeLayout.LayoutParams corfrm = new RelativeLayout.LayoutParams(256,
				128);
		// A separate decode of the palette, used only for reading colours with getPixel.
		final Bitmap corbmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.cor128);

		final Button corBtn = new Button(this);
		corBtn.setX(w - 80);
		corBtn.setY(260);
		corBtn.setBackgroundColor(Color.rgb(255, 125, 255));
		corBtn.setText("Color");
		corBtn.setTextSize(10);
		RR.addView(corBtn, b1frm);

		// Close goes through findViewById(1111), the id given to the palette.
		corBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!corex) {
					RR.addView(corbg, corfrm);
					corex = true;
				} else if (corex) {
					RR.removeView(RR.findViewById(1111));
					corex = false;
				}
			}
		});
		// MOVE samples a colour under the finger and UP closes the palette. A bare tap with no
		// move changes nothing.
		corbg.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_UP:
					RR.removeView(RR.findViewById(1111));
					corex = false;
					break;

				case MotionEvent.ACTION_MOVE:
					// The strict bounds keep getPixel inside 0 to 255 by 0 to 127, which assumes
					// the decoded bitmap is at least 256x128. For example, a touch at (100.7,
					// 40.2) reads pixel (100, 40).
					if (((int) event.getX() < 256)
							&& ((int) event.getX() > 0)
							&& ((int) event.getY() < 128)
							&& ((int) event.getY() > 0)) {
						int cid = corbmp.getPixel((int) event.getX(),
								(int) event.getY());
						int r = Color.red(cid);
						int g = Color.green(cid);
						int b = Color.blue(cid);
						corBtn.setBackgroundColor(Color.rgb(r, g, b));
						mygl.setColor(r, g, b);
					}
					break;

				case MotionEvent.ACTION_DOWN:
					break;

				case MotionEvent.ACTION_CANCEL:
					break;
				}
				return false;
			}
		});

		// 笔刷材质
		final Button texBtn = new Button(this);
		texBtn.setX(w - 80);
		texBtn.setY(340);
		texBtn.setBackgroundResource(R.drawable.texbrush3);
		texBtn.setText("Pattern");
		texBtn.setTextSize(10);
		texBtn.setId(102);
		RR.addView(texBtn, b1frm);

		// Backdrop, 80x640, behind the eight pattern buttons, which stack at y = 50+80i. The last
		// one, i=7, sits at 610 and fits inside.
		ImageView texbg = new ImageView(getBaseContext());
		texbg.setX(w - 160 - 5);
		texbg.setY(50);
		texbg.setBackgroundColor(Color.BLACK);
		texbg.getBackground().setAlpha(80);
		RelativeLayout.LayoutParams texbgfrm = new RelativeLayout.LayoutParams(
				80, 640);

		texBtn.setOnClickListener(new View.OnClickListener() {
			boolean ex = false;

			@Override
			public void onClick(View v) {
				if (!ex) {
					RR.addView(texbg, texbgfrm);
					for (int i = 0; i < 8; i++) {
						Button bb = new Button(getBaseContext());
						bb.setTextSize(10);
						bb.setId(i + 200);
						bb.setX(w - 160 - 5);
						bb.setY(i * 80 + 50);
						bb.setBackgroundResource(texId[i]);
						bb.setClickable(true);
						RR.addView(bb, b1frm);
						bb.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// td is both the renderer type and the texId index. The size comes
								// from the table minus 3, so td=4 gives 6-3=3, shown as
								// "Size:\r\n3". Alpha is 1.0 for td 0 to 3 and 0.25 for 4 to 7.
								int td = v.getId() - 200;

								mygl.setType(td);
								int size = 18;
								if (td == 0)
									size = 10;
								if (td == 1)
									size = 7;
								if (td == 2)
									size = 15;
								if (td == 3)
									size = 15;
								if (td == 4)
									size = 6;
								if (td == 5)
									size = 8;
								if (td == 6)
									size = 10;
								if (td == 7)
									size = 10;
								size -= 3;
								mygl.setSize(size);
								sizeBtn.setText("Size:\r\n" + size);
								float alp = 0.25f;
								if (td < 4)
									alp = 1.f;
								alphaBtn.setText("Alpha:\r" + alp);

								mygl.setSize(size);
								mygl.setAlpha(alp);
								texBtn.setBackgroundResource(texId[td]);

								ex = false;
								for (int i = 0; i < 8; i++)
									RR.removeView(RR.findViewById(i + 200));
								RR.removeView(texbg);
							}
						});
					}
					ex = true;
				} else if (ex) {
					ex = false;
					for (int i = 0; i < 8; i++)
						RR.removeView(RR.findViewById(i + 200));
					RR.removeView(texbg);
				}
			}
		});

		// 笔刷尺寸滑动条控制器
		ImageView sizebg = new ImageView(getBaseContext());
		// Size slider, 256x80, level with the size button at y=420.
		sizebg.setX(w - 80 - 256 - 10);
		sizebg.setY(sizeBtn.getY());

		sizebg.setBackgroundResource(R.drawable.size_slider);
		sizebg.setClickable(true);
		RelativeLayout.LayoutParams sizefrm = new RelativeLayout.LayoutParams(
				256, 80);

		sizeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!sizex) {
					RR.addView(sizebg, sizefrm);
					sizex = true;
				} else {
					RR.removeView(sizebg);
					sizex = false;
				}
			}
		});

		sizebg.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_UP:
					RR.removeView(sizebg);
					sizex = false;
					break;

				case MotionEvent.ACTION_MOVE:
					// Slider x in (0,256) goes straight to setSize, so size equals pixels along
					// the slider. The label is cut to 5 characters: 123.456 shows as "123.4", and
					// "50.0" stays whole.
					if (event.getX() < 256 && event.getX() > 0
							&& (int) event.getY() < 80 && (int) event.getY() > 0) {

						String ss = String.valueOf(event.getX());
						int s = 5;
						if (ss.length() <= 5)
							s = ss.length();
						ss = ss.substring(0, s);
						sizeBtn.setText("Size:\r\n" + ss);
						mygl.setSize(event.getX());
					}
					break;

				case MotionEvent.ACTION_DOWN:
					break;

				case MotionEvent.ACTION_CANCEL:
					break;
				}
				return false;
			}

		});

		// 笔刷透明度滑动条控制器
		ImageView alpbg = new ImageView(getBaseContext());
		alpbg.setX(w - 80 - 256 - 10);
		alpbg.setY(alphaBtn.getY());

		alpbg.setBackgroundResource(R.drawable.alp_slider);
		alpbg.setClickable(true);
		RelativeLayout.LayoutParams alpfrm = new RelativeLayout.LayoutParams(
				256, 80);

		alphaBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!alpex) {
					RR.addView(alpbg, alpfrm);
					alpex = true;
				} else {
					RR.removeView(alpbg);
					alpex = false;
				}
			}
		});

		alpbg.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_UP:
					RR.removeView(alpbg);
					alpex = false;
					break;

				case MotionEvent.ACTION_MOVE:
					if (event.getX() < 256 && event.getX() > 0
							&& (int) event.getY() < 80 && (int) event.getY() > 0) {
						// Alpha is x/256. For example x=192 gives "0.75", and x=100 gives
						// 0.390625, shown as "0.390".
						String ss = String.valueOf(event.getX() / 256.);
						int s = 5;
						if (ss.length() <= 5)
							s = ss.length();
						ss = ss.substring(0, s);
						alphaBtn.setText("Alpha:\r" + ss);
						mygl.setAlpha(event.getX() / 256.0f);
					}
					break;

				case MotionEvent.ACTION_DOWN:
					break;

				case MotionEvent.ACTION_CANCEL:
					break;
				}
				return false;
			}

		});

		final Button eraseBtn = new Button(this);
		eraseBtn.setX(w - 80);
		eraseBtn.setY(580);
		eraseBtn.setBackgroundResource(R.drawable.erase);
		eraseBtn.setText("erase");
		eraseBtn.setTextSize(10);
		RR.addView(eraseBtn, b1frm);

		eraseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only switches the renderer type to 99. No render is requested because nothing
				// changes until the next stroke.
				mygl.setType(99);
			}
		});

		final Button eraseAllBtn = new Button(this);
		eraseAllBtn.setX(w - 80);
		eraseAllBtn.setY(660);
		eraseAllBtn.setBackgroundResource(R.drawable.eraseall);
		eraseAllBtn.setTextSize(10);
		RR.addView(eraseAllBtn, b1frm);

		eraseAllBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing has to be followed by requestRender to show up under
				// RENDERMODE_WHEN_DIRTY.
				mygl.eraseAll();
				glView.requestRender();
			}
		});

		// set face
		final Button faceBtn = new Button(this);
		faceBtn.setX(w - 80);
		faceBtn.setY(740);
		faceBtn.setBackgroundResource(R.drawable.face);
		faceBtn.setTextSize(10);
		RR.addView(faceBtn, b1frm);

		final Button initFaceBtn = new Button(this);
		// The Init, SelectImage and Share buttons sit at x = w-426 and are attached only while the
		// face panel is open.
		initFaceBtn.setX(w - 256 - 160 - 10);
		initFaceBtn.setY(600);
		initFaceBtn.setBackgroundResource(R.drawable.init);
		initFaceBtn.setTextSize(10);
		initFaceBtn.setText("Init");

		initFaceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restores the default picture and the same 2.5 scale and (-300, 0) offset that
				// onCreate applies, then clears the strokes.
				bg.setImageResource(R.drawable.bg5);
				bgs = 2.5f;
				bgx = -300;
				bgy = 0;

				bg.setScaleX(bgs);
				bg.setScaleY(bgs);
				mygl.setGlOrthoSca(bgs);
				glView.requestRender();
				bg.setX(bgx);
				bg.setY(bgy);
				mygl.setGlOrthoXY(bgx, bgy);
				glView.requestRender();
				mygl.eraseAll();
			}
		});

		final Button selFaceBtn = new Button(this);
		selFaceBtn.setX(w - 256 - 160 - 10);
		selFaceBtn.setY(680);
		selFaceBtn.setBackgroundResource(R.drawable.face);
		selFaceBtn.setTextSize(10);
		selFaceBtn.setText("SelectImage");

		selFaceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Opens a JPEG content picker with request code 0. onActivityResult does not check
				// the request or result code.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/jpeg");
				intent.putExtra("return-data", true);
				startActivityForResult(intent, 0);

			}
		});

		// Dark 80x256 strip just left of the pad. Both sit at y = 740-150 = 590.
		final ImageView facebg_ = new ImageView(getBaseContext());
		facebg_.setX(w - 80 - 256 - 10 - 80);
		facebg_.setY(faceBtn.getY() - 150);
		facebg_.setBackgroundColor(Color.BLACK);
		facebg_.getBackground().setAlpha(150);
		facebg_.setClickable(true);
		RelativeLayout.LayoutParams facebg_frm = new RelativeLayout.LayoutParams(
				80, 256);

		// Move-and-scale pad, 256x256. Its centre at (128,128) is the reference point for angle().
		final ImageView facebg = new ImageView(getBaseContext());
		facebg.setX(w - 80 - 256 - 10);
		facebg.setY(faceBtn.getY() - 150);
		facebg.setBackgroundResource(R.drawable.xyz);
		facebg.getBackground().setAlpha(180);
		facebg.setClickable(true);
		RelativeLayout.LayoutParams facebgfrm = new RelativeLayout.LayoutParams(
				256, 256);

		final TextView mstext = new TextView(getBaseContext());
		mstext.setX(w - 80 - 180);
		mstext.setY(faceBtn.getY() - 25);
		mstext.setText("Move and Scale");
		mstext.setTextSize(8);
		mstext.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
		mstext.setTextColor(Color.GRAY);

		final Button shareBtn = new Button(this);
		shareBtn.setX(w - 256 - 160 - 10);
		shareBtn.setY(760);
		shareBtn.setBackgroundResource(R.drawable.share_);
		shareBtn.setTextSize(10);
		shareBtn.setText("Share");
		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// First offers the text through a chooser. The same Intent is then given the
				// action com.share and sent as an ordered broadcast with no required permission.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");// 纯文本
				intent.putExtra(Intent.EXTRA_TEXT, "彩妆达人");
				startActivity(Intent.createChooser(intent, "选择分享方式"));

				intent.setAction("com.share");
				PendingIntent sender = PendingIntent.getBroadcast(
						getBaseContext(), 0, intent, 0);
				sendOrderedBroadcast(intent, null);

				BroadcastReceiver ss = new BroadcastReceiver() {
					public void onReceive(Context context, Intent intent) {
						Log.v("TAG", "22222");
						if ("com.share".equals(intent.getAction())) {
							Log.v("TAG", "aaaa");
						}
					}
				};

			}
		});

		facebg.setOnTouchListener(new View.OnTouchListener() {
			// Finger position at ACTION_DOWN. Both the pan and scale amounts are measured from it.
			float _mx = 0;
			float _my = 0;

			public boolean onTouch(View v, MotionEvent event) {

				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_UP:
					// Commits where the last pan left the view into bgx/bgy, so a scaling drag
					// moves nothing. The scale is read back from the view as well.
					bgx = bg.getX();
					bgy = bg.getY();
					bgs = bg.getScaleX();
					break;

				case MotionEvent.ACTION_MOVE:
					if (event.getX() < 256 && event.getX() > 0
							&& event.getY() < 256 && event.getY() > 0) {
						// angle() is about 45 degrees on the diagonal through the centre in the
						// top-left and bottom-right quarters, where x-128 and y-128 share a sign.
						// Those touches scale and all others pan. At y=128 the division gives
						// infinity and atan gives 90, so the touch pans.
						float ang = angle(event.getX(), event.getY());
						if (ang > 35 && ang < 55) {
							// Scale is bgs + signed distance/128, with the sign from horizontal
							// direction. From bgs 2.5, a drag from (150,150) to (214,214) gives
							// about 90.5/128, so ss is about 3.21. The break skips panning.
							float dis = dis(_mx, _my, event.getX(), event.getY());
							float ss = bgs + dis / 128;
							bg.setScaleX(ss);
							bg.setScaleY(ss);
							Log.v("TAG", " bgs: " + ss);
							mygl.setGlOrthoSca(ss);
							glView.requestRender();
							break;
						}

						// The offset from the down point is added to the committed bgx and bgy,
						// and the renderer gets the same numbers so strokes move with the picture.
						float mx = event.getX() - _mx;
						float my = event.getY() - _my;
						bg.setX(bgx + mx);
						bg.setY(bgy + my);
						mygl.setGlOrthoXY(bgx + mx, bgy + my);
						glView.requestRender();
					}
					break;

				case MotionEvent.ACTION_DOWN:
					_mx = event.getX();
					_my = event.getY();
					break;
				default:
					break;
				}

				return false;
			}
		});

		faceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dark strip is added before the pad so the pad draws above it. Closing
				// removes all six views.
				if (!facex) {
					facex = true;
					RR.addView(facebg_, facebg_frm);
					RR.addView(facebg, facebgfrm);
					RR.addView(initFaceBtn, b1frm);
					RR.addView(selFaceBtn, b1frm);
					RR.addView(shareBtn, b1frm);
					RR.addView(mstext);
				} else {
					facex = false;
					RR.removeView(facebg);
					RR.removeView(initFaceBtn);
					RR.removeView(selFaceBtn);
					RR.removeView(shareBtn);
					RR.removeView(mstext);
					RR.removeView(facebg_);
				}
			}
		});

		// Initial background transform, 2.5 scale and x -300. It is applied to both the view and
		// the renderer so they start aligned.
		bgs = 2.5f;
		bgx = -300;
		bgy = 0;

		bg.setScaleX(bgs);
		bg.setScaleY(bgs);
		mygl.setGlOrthoSca(bgs);
		glView.requestRender();
		bg.setX(bgx);
		bg.setY(bgy);
		mygl.setGlOrthoXY(bgx, bgy);
		glView.requestRender();

	}
	
	/**
	 * Degrees from atan of dx/dy around (128,128), using 57.29578 degrees per radian. The result
	 * lies in -90 to 90, and both diagonals through the pad give 45.
	 */
	public float angle(float x,float y)
	{
		float tag = (x-128)/(y-128);
		float atag = (float)(Math.atan(tag));
		return atag*57.29578f;
	}
	
	/**
	 * Euclidean distance, made negative when the finger is left of its start, so dragging left
	 * shrinks the scale and dragging right grows it.
	 */
	public float dis(float _x,float _y,float x,float y)
	{
		float d= (float)Math.sqrt( (x - _x) * (x - _x) + (y - _y) * (y - _y) );
		if ( x < _x ) d = d*-1;
		return d;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the options menu is empty.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 将选取的相册图片显示在背景ImageView上
		Log.v("TAG", "end,..." + requestCode);
		ContentResolver resolver = getContentResolver();
		// When the picker returns no data, data is null. The resulting exception lands in the
		// catch block and the background stays as it was.
		try {

			Uri originalUri = data.getData(); // 获得图片的uri
			mContent = readStream(resolver.openInputStream(Uri.parse(originalUri
					.toString())));
			myBitmap = getPicFromBytes(mContent, null);
			bg.setImageBitmap(myBitmap); // 显得到bitmap图片
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null for null bytes; otherwise gives whatever BitmapFactory decodes, which is null
	 * for data it cannot decode.
	 */
	public static Bitmap getPicFromBytes(byte[] bytes,
			BitmapFactory.Options opts) {
		if (bytes != null)
			if (opts != null) {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
			} else {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		return null;
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1. Both streams are closed only
	 * when no exception is thrown.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data; 
	}

	/**
	 * Activity is not a BroadcastReceiver, so this runs only when called directly. It logs and
	 * checks for the com.share action.
	 */
	public void onReceive(Context context, Intent intent) {

		Log.v("TAG", "22222");
		if ("com.share".equals(intent.getAction())) {
			Log.v("TAG", "aaaa");
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sets the "init" preference to false through ChannelTools.share, only when that field is
		// non-null.
		if(ChannelTools.share!=null)
		{
			ChannelTools.share.edit().putBoolean("init", false).commit();
		}
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		// A ChannelTools is constructed on every resume, before super.onResume. The analytics
		// agent's onResume here pairs with its onPause in onPause.
		new ChannelTools(this);
	    super.onResume();
	    MobclickAgent.onResume(this);
	}
}
