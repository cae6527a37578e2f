/*
 * Animates and draws water-like ripples over a background image held by a RippleScene. Touches and
 * a timed spawner put ripple origins into a fixed ring of slots. updateFrame uploads the scene
 * bitmap as a GL texture when flagged and ages every slot by speed times frame time. draw renders
 * the background quad, then a circular mesh for each live ripple, oldest first, whose texture
 * coordinates are pushed radially by a fading sine wave. onCreate must run before updateFrame and
 * buildMesh before draw, since they allocate the texture-id buffer and the mesh buffers.
 */
package com.pelratia.wallpaper.touchripplesfree.ripples;

import android.opengl.GLUtils;
import android.view.MotionEvent;

import com.pelratia.wallpaper.GlRenderer;
import com.pelratia.wallpaper.touchripplesfree.RippleWallpaperEngine;
import com.velvelio.util.BufferUtil;
import com.velvelio.android.graphics.BitmapLoader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public final class RippleRenderer extends GlRenderer {

	private static final double _M_2PI = 2d * Math.PI;

	private RippleScene _scene;

	private IntBuffer _textureId;
	private int _textureWidth;
	private int _textureHeight;

	private float _scaleX, _scaleY;
	private boolean _textureUpdated;
	private boolean _preview;

	/**
	 * Mode 0 shifts a ripple origin into texture space when the ripple is added; any other value
	 * applies the same shift in draw, using that frame's scale.
	 */
	private int _mode;

	private float _xRippleOrigins[];
	private float _yRippleOrigins[];
	/**
	 * A ripple's age is its radius, since draw scales the mesh by it; a slot is free once its age
	 * passes _rippleAgeMax, and Float.MAX_VALUE marks a slot that was never used.
	 */
	private float _rippleAges[];
	/**
	 * Slot of the newest ripple; draw starts at the slot after it, so the newest is drawn last.
	 */
	private int _rippleHead;
	private int _nRipples;
	private double _rippleWidth;
	private double _rippleStrength;
	private double _rippleAgeMax;
	private double _rippleAgeSpeed;
	private double _rippleSpawnRate;
	/**
	 * Time for a ripple to reach _rippleAgeMax, in the units of _dt.
	 */
	private double _rippleLifetime;
	private double _rippleCountdown;
	/**
	 * Bit 0 spawns ripples on pointer release and bit 1 on pointer press.
	 */
	private int _pointerMask;

	/**
	 * Position of the last automatic ripple, advanced on each spawn so that consecutive ripples
	 * land apart.
	 */
	private float _xRipplesAutomatic;
	private float _yRipplesAutomatic;

	private double _dt;

	// model
	private FloatBuffer _rippleVertices;
	private FloatBuffer _rippleTexCoords;
	private ShortBuffer _rippleIndices;
	/**
	 * Scratch arrays refilled for each ripple in draw, then copied into the direct buffers.
	 */
	private float[] _rippleVerticesHeap;
	private float[] _rippleTexCoordsHeap;
	/**
	 * Number of full sine periods the wave phase runs through across the mesh radius.
	 */
	private int _nRippleAngleStep;
	private int _nRippleRadiusStep;
	private int _nRipplePoints;
	private int _nRippleVertices;
	/**
	 * Each kept radial point becomes a ring of this many vertices spread evenly around the circle.
	 */
	private int _nRippleNormalPieces;
	private double _cosA, _sinA;
	/**
	 * Rotation between neighbouring vertices of a ring, 2π divided by the ring size.
	 */
	private double _cosS, _sinS;

	private int _widthScreen, _heightScreen;

	public RippleRenderer(RippleScene scene_, RippleWallpaperEngine engine_, int nRipples) {
		super(scene_, engine_);

		_scene = scene_;
		initRipples(nRipples);
	}

	/**
	 * Takes the slot after the head only if its ripple has expired, so a new ripple is dropped
	 * while every slot is live. In mode 0 the position is shifted by (screen minus texture size)
	 * times scale: screen 1080, texture 1440 and scale 0.5 give x + 180.
	 */
	private void addRipple(float x, float y) {
		if (_mode == 0) {
			x = (float) (x - ((double) _widthScreen - _textureWidth) * _scaleX);
			y = (float) (y - ((double) _heightScreen - _textureHeight) * _scaleY);
		}
		int index = (_rippleHead + 1) % _nRipples;
		if (_rippleAgeMax < _rippleAges[index]) {
			_rippleHead = index;
			_xRippleOrigins[_rippleHead] = x;
			_yRippleOrigins[_rippleHead] = y;
			_rippleAges[_rippleHead] = 0f;
		}
	}

	/**
	 * Scales the scene's source size by BitmapLoader.calculateScale against the screen, rounding
	 * up, and flags the texture for re-upload.
	 */
	public final void updateTextureSize() {
		double scale = BitmapLoader.calculateScale(_widthScreen, _heightScreen, _scene.width, _scene.height, true);

		_textureWidth = (int) Math.ceil(_scene.width * scale);
		_textureHeight = (int) Math.ceil(_scene.height * scale);
		_textureUpdated = true;
	}

	public final void setFrameTime(double dt_) {
		_dt = dt_;
	}

	public final void setRippleParams(double rippleWidth, double rippleStrength, double rippleAgeMax, double rippleAgeSpeed) {
		_rippleWidth = rippleWidth;
		_rippleStrength = rippleStrength;
		_rippleAgeMax = rippleAgeMax;
		_rippleAgeSpeed = rippleAgeSpeed;

		// Spreads spawnRate ripples over one lifetime: ageMax 160 at speed 80 gives a lifetime of
		// 2, and a rate of 4 gives a countdown of 0.5.
		_rippleLifetime = _rippleAgeMax / _rippleAgeSpeed;
		_rippleCountdown = _rippleSpawnRate <= 0d ? 0d : _rippleLifetime / _rippleSpawnRate;
	}

	@Override
	public final void setScale(float scaleX, float scaleY) {
		_scaleX = scaleX;
		_scaleY = scaleY;
	}

	/**
	 * Reallocates every slot and discards live ripples; the Float.MAX_VALUE ages mark each slot as
	 * free.
	 */
	public final void initRipples(int nRipples_) {
		_nRipples = nRipples_;
		_xRippleOrigins = new float[_nRipples];
		_yRippleOrigins = new float[_nRipples];
		_rippleAges = new float[_nRipples];

		for (int i = 0; i < _nRipples; ++i) {
			_xRippleOrigins[i] = 0f;
			_yRippleOrigins[i] = 0f;
			_rippleAges[i] = Float.MAX_VALUE;
		}

		_rippleHead = 0;
	}

	@Override
	public final void setSize(int width, int height) {
		_widthScreen = width;
		_heightScreen = height;
		_textureUpdated = true;
		updateTextureSize();
	}

	/**
	 * Builds the triangle indices between consecutive rings and sizes the scratch arrays; draw
	 * fills the vertices for each ripple.
	 */
	public final void buildMesh(int angleSteps_, int radiusSteps_, int normalPieces_) {
		_nRippleAngleStep = angleSteps_;
		_nRippleRadiusStep = radiusSteps_;
		_nRippleNormalPieces = normalPieces_;

		// draw keeps the first point, the last point and every point not on a multiple of
		// radiusSteps+1: angleSteps 2 and radiusSteps 3 give 33 points, minus 7 interior multiples
		// of 4, which leaves 26 rings.
		_nRipplePoints = 1 + _nRippleAngleStep * 4 * (1 + _nRippleRadiusStep);
		_nRippleVertices = 2 + _nRippleAngleStep * 4 * _nRippleRadiusStep;
		// Sets the phase step so the wave completes angleSteps periods over points−1 steps; in the
		// example this is 2π·2/32 = π/8.
		_cosA = Math.cos(_M_2PI * _nRippleAngleStep / (_nRipplePoints - 1));
		_sinA = Math.sin(_M_2PI * _nRippleAngleStep / (_nRipplePoints - 1));
		_cosS = Math.cos(_M_2PI / _nRippleNormalPieces);
		_sinS = Math.sin(_M_2PI / _nRippleNormalPieces);

		_rippleVerticesHeap = new float[_nRippleVertices * _nRippleNormalPieces * 2];
		_rippleTexCoordsHeap = new float[_nRippleVertices * _nRippleNormalPieces * 2];
		_rippleVertices = (FloatBuffer) BufferUtil.allocate(float.class, _rippleVerticesHeap.length);
		_rippleTexCoords = (FloatBuffer) BufferUtil.allocate(float.class, _rippleTexCoordsHeap.length);

		// Two triangles join ring i to ring i+1 at each piece, and (j+1) % pieces wraps back to
		// the ring's first vertex. Indices are shorts, so rings times pieces must stay below
		// 32768.
		short indices[] = new short[(_nRippleVertices - 1) * _nRippleNormalPieces * 3 * 2];
		for (int i = 0, ip = 0; i < _nRippleVertices - 1; ++i) {
			for (int j = 0; j < _nRippleNormalPieces; ++j) {
				short i11 = (short) ((i + 0) * _nRippleNormalPieces + (j + 0) % _nRippleNormalPieces);
				short i12 = (short) ((i + 0) * _nRippleNormalPieces + (j + 1) % _nRippleNormalPieces);
				short i21 = (short) ((i + 1) * _nRippleNormalPieces + (j + 0) % _nRippleNormalPieces);
				short i22 = (short) ((i + 1) * _nRippleNormalPieces + (j + 1) % _nRippleNormalPieces);
				indices[ip++] = i11;
				indices[ip++] = i12;
				indices[ip++] = i21;
				indices[ip++] = i12;
				indices[ip++] = i22;
				indices[ip++] = i21;
			}
		}

		_rippleIndices = BufferUtil.wrap(indices);
	}

	@Override
	public final void onTouchEvent(MotionEvent event_) {
		// Pointer index sits in the upper action bits, so plain comparisons match pointer 0 and
		// combined constants match pointers 1 and 2; higher pointers add no ripple.
		int action = event_.getAction();

		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) && (_pointerMask & (1 << 0)) != 0) {
			addRipple(event_.getX(), event_.getY());
		} else if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) && (_pointerMask & (1 << 1)) != 0) {
			addRipple(event_.getX(), event_.getY());
		} else if (action == (MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)) && (_pointerMask & (1 << 0)) != 0) {
			addRipple(event_.getX(1), event_.getY(1));
		} else if (action == (MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)) && (_pointerMask & (1 << 1)) != 0) {
			addRipple(event_.getX(1), event_.getY(1));
		} else if (action == (MotionEvent.ACTION_POINTER_UP | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)) && (_pointerMask & (1 << 0)) != 0) {
			addRipple(event_.getX(2), event_.getY(2));
		} else if (action == (MotionEvent.ACTION_POINTER_DOWN | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)) && (_pointerMask & (1 << 1)) != 0) {
			addRipple(event_.getX(2), event_.getY(2));
		}
	}

	@Override
	public final void updateFrame(GL10 gl_) {
		// Without a GL context the flag stays set and the frame returns before ageing ripples, so
		// the next call retries the upload.
		if (_textureUpdated) {
			boolean uploaded = false;
			if (gl_ != null) {
				// Id 0, as set in onCreate, means no texture exists yet, so there is nothing to
				// delete.
				if (_textureId.get(0) != 0) {
					gl_.glDeleteTextures(1, _textureId);
				}
				gl_.glGenTextures(1, _textureId);
				gl_.glBindTexture(GL10.GL_TEXTURE_2D, _textureId.get(0));
				// RippleScene.releaseBitmap recycles the bitmap but keeps the reference, so a
				// recycled bitmap is reloaded here as well as a missing one.
				if (_scene.bitmap == null) {
					_scene.loadImage();
				} else if (_scene.bitmap.isRecycled()) {
					_scene.loadImage();
				}
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, _scene.bitmap, 0);
				gl_.glBindTexture(GL10.GL_TEXTURE_2D, 0);

				uploaded = true;
			}
			_textureUpdated = !uploaded;
			if (_textureUpdated) {
				return;
			}
		}

		// At most one ripple spawns per frame; time still overdue makes the next frame spawn
		// again.
		if (0d < _rippleSpawnRate) {
			if ((_rippleCountdown -= _dt) <= 0d) {
				// Moves 25% to 75% of the screen on from the last position and wraps: width 1000,
				// x 900 and random 0.5 give (900+250+250) % 1000 = 400.
				_xRipplesAutomatic = (_xRipplesAutomatic + _widthScreen * .25f + _widthScreen * .5f * (float) Math.random()) % _widthScreen;
				_yRipplesAutomatic = (_yRipplesAutomatic + _heightScreen * .25f + _heightScreen * .5f * (float) Math.random()) % _heightScreen;
				addRipple(_xRipplesAutomatic, _yRipplesAutomatic);
				// The next interval is the lifetime times a random factor between 0.75 and 1.25,
				// divided by the spawn rate.
				_rippleCountdown += (_rippleLifetime + _rippleLifetime * .5 * (Math.random() - .5d)) / _rippleSpawnRate;
			}
		}

		for (int i = 0; i < _nRipples; ++i) {
			int index = i % _nRipples;
			_rippleAges[index] += _rippleAgeSpeed * _dt;
		}
	}

	@Override
	public final void onVisibilityChanged(boolean visible_) {
		// Any visibility change forces a re-upload; preview mode is read only when the wallpaper
		// becomes visible.
		_textureUpdated = true;
		if (visible_) {
			_preview = engine.isPreview();
		}
	}

	public final int getTextureWidth() {
		return _textureWidth;
	}

	public final void setSpawnRate(double spawnrate_) {
		_rippleSpawnRate = spawnrate_;
		// Restarts the countdown at one interval; a rate of zero or less turns off automatic
		// spawning in updateFrame.
		_rippleCountdown = _rippleSpawnRate <= 0d ? 0d : _rippleLifetime / _rippleSpawnRate;
	}

	/**
	 * Clears every slot, because mode 0 stores origins already shifted while other modes shift
	 * them in draw.
	 */
	public final void setMode(int mode_) {
		_mode = mode_;
		for (int i = 0; i < _nRipples; ++i) {
			_xRippleOrigins[i] = 0f;
			_yRippleOrigins[i] = 0f;
			_rippleAges[i] = Float.MAX_VALUE;
		}
		_rippleHead = 0;
	}

	@Override
	public final void draw(GL10 gl_) {
		if (_preview) {
			_scaleX = .5f;
			_scaleY = .5f;
		}

		// Offset of the texture against the screen: texture 1440 on screen 1080 at scale 0.5 gives
		// 180.
		float xOffset = ((float) _textureWidth - _widthScreen) * _scaleX;
		float yOffset = ((float) _textureHeight - _heightScreen) * _scaleY;

		gl_.glMatrixMode(GL10.GL_MODELVIEW);
		{
			// Positions and texture coordinates get the same offset-and-size transform, the
			// texture one divided by texture size, so each vertex samples the texel at its own
			// position.
			android.opengl.Matrix.setIdentityM(_scene.matrix, 0);
			android.opengl.Matrix.translateM(_scene.matrix, 0, xOffset, yOffset, 0f);
			android.opengl.Matrix.scaleM(_scene.matrix, 0, _widthScreen, _heightScreen, 1f);
			gl_.glLoadMatrixf(_scene.matrix, 0);
		}
		gl_.glMatrixMode(GL10.GL_TEXTURE);
		{
			android.opengl.Matrix.setIdentityM(_scene.matrix, 0);
			android.opengl.Matrix.translateM(_scene.matrix, 0, xOffset / _textureWidth, yOffset / _textureHeight, 0f);
			android.opengl.Matrix.scaleM(_scene.matrix, 0, (float) _widthScreen / _textureWidth, (float) _heightScreen / _textureHeight, 1f);
			gl_.glLoadMatrixf(_scene.matrix, 0);
		}

		gl_.glEnable(GL10.GL_TEXTURE_2D);
		gl_.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl_.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl_.glColor4f(1f, 1f, 1f, 1f);
		gl_.glBindTexture(GL10.GL_TEXTURE_2D, _textureId.get(0));
		gl_.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl_.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		gl_.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl_.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl_.glVertexPointer(2, GL10.GL_FLOAT, 0, _scene.quadVertices);
		gl_.glTexCoordPointer(2, GL10.GL_FLOAT, 0, _scene.quadTexCoords);
		gl_.glDrawElements(GL10.GL_TRIANGLE_STRIP, _scene.quadIndices.limit(), GL10.GL_UNSIGNED_SHORT, _scene.quadIndices);
		gl_.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		gl_.glDisable(GL10.GL_TEXTURE_2D);
		gl_.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl_.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl_.glLoadIdentity();

		for (int n = 0; n < _nRipples; ++n) {
			int index = ((_rippleHead + 1) + n) % _nRipples;

			float xOrigin = _xRippleOrigins[index];
			float yOrigin = _yRippleOrigins[index];
			// Nonzero modes apply the shift here, using this frame's scale.
			if (_mode != 0) {
				xOrigin = (float) (xOrigin - ((double) _widthScreen - _textureWidth) * _scaleX);
				yOrigin = (float) (yOrigin - ((double) _heightScreen - _textureHeight) * _scaleY);
			}
			double rAge = _rippleAges[index];
			double rWidth = _rippleWidth;
			double rStrength = _rippleStrength;
			double rAgeMax = _rippleAgeMax;

			// Skipping age zero guards the divisions below; ages at or past the maximum cover both
			// expired and never-used slots.
			if (rAge <= 0d || rAgeMax <= rAge) {
				continue;
			}

			// Mesh units are multiplied by age, so the amplitude becomes a texel shift of strength
			// × (1 − age/ageMax): strength 10, age 40 and max 160 give 0.1875, which is 7.5
			// texels.
			double rWidthToRadius = rWidth / rAge;
			double amplitude = rStrength / rAge * (1d - rAge / rAgeMax);

			double cosA;
			double sinA;
			// A young ripple whose band is wider than its radius gets a phase step shrunk by
			// width/age, so fewer wave periods fit.
			if (rWidthToRadius <= 1d) {
				cosA = _cosA;
				sinA = _sinA;
			} else {
				cosA = Math.cos(_M_2PI * _nRippleAngleStep / ((_nRipplePoints - 1) * rWidthToRadius));
				sinA = Math.sin(_M_2PI * _nRippleAngleStep / ((_nRipplePoints - 1) * rWidthToRadius));
			}

			double cosH = 1d;
			double sinH = 0d;

			for (int i = 0, iVerts = 0; i < _nRipplePoints; ++i) {
				// keep the first and last point, skip interior points that fall on a radius step
				if (i == 0 || i == _nRipplePoints - 1 || ((i % (_nRippleRadiusStep + 1)) != 0)) {
					// Radii run from just under 1 down to 1 − width/age: width 20 and age 80 give
					// about 0.99 down to 0.75; a wider band reaches the centre.
					double r = rWidthToRadius <= 1d ? (double) (_nRipplePoints - 1 - i) / _nRipplePoints * rWidthToRadius + (1d - rWidthToRadius)
							: (double) (_nRipplePoints - 1 - i) / _nRipplePoints;
					double x0 = r;
					double y0 = 0d;
					// The texture coordinate moves radially with the wave while the vertex stays
					// at r, which bends the image under the ring.
					double rt = r - amplitude * sinH;
					double yt = 0d;

					for (int j = 0; j < _nRippleNormalPieces; ++j) {
						_rippleVerticesHeap[iVerts++] = (float) x0;
						_rippleVerticesHeap[iVerts++] = (float) y0;
						_rippleTexCoordsHeap[iVerts - 2] = (float) rt;
						_rippleTexCoordsHeap[iVerts - 1] = (float) yt;

						double x1 = _cosS * x0 - _sinS * y0;
						y0 = _cosS * y0 + _sinS * x0;
						x0 = x1;

						double x2 = _cosS * rt - _sinS * yt;
						yt = _cosS * yt + _sinS * rt;
						rt = x2;
					}
				}

				// The phase advances at every point, including skipped ones, so the wave stays
				// evenly spaced.
				double cosHn = cosA * cosH - sinA * sinH;
				sinH = sinA * cosH + cosA * sinH;
				cosH = cosHn;
			}

			// rewind sets the position back to 0, so GL reads from the start and the next put
			// overwrites from the start.
			_rippleVertices.put(_rippleVerticesHeap).rewind();
			_rippleTexCoords.put(_rippleTexCoordsHeap).rewind();

			gl_.glMatrixMode(GL10.GL_MODELVIEW);
			{
				gl_.glLoadIdentity();
				gl_.glTranslatef(xOrigin, yOrigin, 0f);
				gl_.glScalef((float) rAge, (float) rAge, 1f);
			}
			gl_.glMatrixMode(GL10.GL_TEXTURE);
			{
				android.opengl.Matrix.setIdentityM(_scene.matrix, 0);
				// Texture coordinate = (origin + age × mesh point) / texture size, which matches
				// the vertex transform, so undisplaced points sample the image beneath them.
				android.opengl.Matrix.scaleM(_scene.matrix, 0, 1f / _textureWidth, 1f / _textureHeight, 1f);
				android.opengl.Matrix.translateM(_scene.matrix, 0, xOrigin, yOrigin, 0f);
				android.opengl.Matrix.scaleM(_scene.matrix, 0, (float) rAge, (float) rAge, 1f);
				gl_.glLoadMatrixf(_scene.matrix, 0);
			}

			gl_.glEnable(GL10.GL_TEXTURE_2D);
			gl_.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl_.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl_.glColor4f(1f, 1f, 1f, 1f);
			gl_.glBindTexture(GL10.GL_TEXTURE_2D, _textureId.get(0));
			gl_.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
			gl_.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
			gl_.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl_.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
			gl_.glVertexPointer(2, GL10.GL_FLOAT, 0, _rippleVertices);
			gl_.glTexCoordPointer(2, GL10.GL_FLOAT, 0, _rippleTexCoords);
			gl_.glDrawElements(GL10.GL_TRIANGLES, _rippleIndices.limit(), GL10.GL_UNSIGNED_SHORT, _rippleIndices);
			gl_.glBindTexture(GL10.GL_TEXTURE_2D, 0);
			gl_.glDisable(GL10.GL_TEXTURE_2D);
			gl_.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl_.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl_.glLoadIdentity();
		}
	}

	public final int getTextureHeight() {
		return _textureHeight;
	}

	public final void setPointerMask(int pointerMask_) {
		_pointerMask = pointerMask_;
	}

	@Override
	public final void onCreate() {
		// The single texture id starts at 0; registering with the scene lets loadImage refresh
		// this renderer's texture size.
		_textureId = ByteBuffer.allocateDirect(1 * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
		{
			int[] initialIds = new int[1 * 1];
			for (int _index = 0; _index < initialIds.length; ++_index) {
				_textureId.put(_index, initialIds[_index]);
			}
			_textureId.rewind();
		}
		_preview = false;

		_scene.ripples.add(this);
	}

	@Override
	public final void resetScale() {
		// Zero scale sets both offsets to zero until setScale runs again.
		_scaleX = _scaleY = 0;
		_textureUpdated = true;
	}

	@Override
	public final void markDirty() {
		_textureUpdated = true;
	}

	@Override
	public final void onDestroy() {
		// Also recycles the shared bitmap; another renderer reloads it the next time its texture
		// is flagged.
		_scene.ripples.remove(this);
		_scene.releaseBitmap();
	}

}
