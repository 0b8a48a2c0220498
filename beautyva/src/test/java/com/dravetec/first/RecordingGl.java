package com.dravetec.first;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * GL10 stand-in for the tests, playing the GL thread's part: a Proxy that records every call and
 * names generated textures 1, 2, 3, ...
 */
class RecordingGl implements InvocationHandler {

	/** One replayed dab: its quad's vertices, the texture bound and the blend factors. */
	static class Dab {
		final float[] vertices;
		final int texture;
		final int blendSrc;
		final int blendDst;

		Dab(float[] vertices, int texture, int blendSrc, int blendDst) {
			this.vertices = vertices;
			this.texture = texture;
			this.blendSrc = blendSrc;
			this.blendDst = blendDst;
		}
	}

	final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, this);
	final List<String> names = new ArrayList<>();
	final List<Object[]> args = new ArrayList<>();
	private int textureNames = 0;

	@Override
	public Object invoke(Object proxy, Method method, Object[] a) {
		if (method.getName().equals("glGenTextures")) {
			((int[]) a[1])[(int) a[2]] = ++textureNames;
		} else if (method.getName().equals("glVertexPointer")) {
			FloatBuffer buffer = ((FloatBuffer) a[3]).duplicate();
			float[] vertices = new float[buffer.remaining()];
			buffer.get(vertices);
			a = new Object[] { vertices };
		}
		names.add(method.getName());
		args.add(a);
		return method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null;
	}

	/** The dabs drawn after the last glClear, that is, what drawBuffer replayed in the frame. */
	List<Dab> replayed() {
		List<Dab> dabs = new ArrayList<>();
		float[] vertices = null;
		int texture = 0, blendSrc = 0, blendDst = 0;
		for (int i = names.lastIndexOf("glClear") + 1; i < names.size(); i++) {
			Object[] a = args.get(i);
			switch (names.get(i)) {
			case "glVertexPointer":
				vertices = (float[]) a[0];
				break;
			case "glBindTexture":
				texture = (int) a[1];
				break;
			case "glBlendFunc":
				blendSrc = (int) a[0];
				blendDst = (int) a[1];
				break;
			case "glDrawArrays":
				dabs.add(new Dab(vertices, texture, blendSrc, blendDst));
				break;
			default:
				break;
			}
		}
		return dabs;
	}
}
