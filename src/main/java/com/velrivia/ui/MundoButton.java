/*
 * Draws a square, circular button. When idle it shows three rings of orbiting blobs. When active
 * it shows a filled disc of bouncing, linked particles, with the Button's own text painted last on
 * top. setActive only sets targets and colours. Each onDraw advances a frame clock, eases
 * expansion and fadeLevel toward those targets, and derives from them how strongly the rings and
 * particles show. onSizeChanged fixes the centre and radius and spawns the particle array, which
 * onDraw then moves in place. The frame loop keeps itself going by posting another invalidate
 * after each draw while the view stays attached and visible.
 */
package com.velrivia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Button;

import java.security.SecureRandom;
import java.util.Random;

import kotlin.ranges.RangesKt;
import unnamed.Particle;

public final class MundoButton extends Button {
	public final Paint outerPaint;
	public final Paint middlePaint;
	public final Paint innerPaint;
	public final Paint fillPaint;
	public final Paint particlePaint;
	public final Paint linePaint;
	public final Path clipPath = new Path();

	public Particle[] particles = new Particle[0];
	public int viewWidth;
	public int viewHeight;
	public float centerX;
	public float centerY;
	public float radius;
	/**
	 * Set to radius on every resize, every spawn and every particle frame, and used as the
	 * boundary particles bounce off.
	 */
	public float currentRadius;

	public long lastFrameTime;
	/**
	 * Seconds of animation time accumulated from clamped frame deltas; it drives the blob rotation
	 * and wobble in drawRing.
	 */
	public float phase;
	/**
	 * Eased toward targetExpansion, in the range 0..1; the full span takes expansionSpeed seconds.
	 */
	public float expansion;
	public float targetExpansion;
	/**
	 * Eased toward targetFade over fadeSpeed seconds. It cross-fades the rings out and the
	 * particles in.
	 */
	public float fadeLevel;
	public float targetFade;

	public boolean active;

	public final int particleCount = 34;
	/**
	 * Base link length in pixels, multiplied by each particle's layer, 1 to 4, so a link reaches
	 * 60 to 240 px.
	 */
	public final float linkDistance = 60f;
	public final float particleSpeed = 1.55f;
	public final float particleRadius = 3.1f;
	public final float fadeSpeed = 0.50f;
	public final float expansionSpeed = 0.34f;

	/**
	 * All four constructors run the same paint setup and end with updateColors(false), so the idle
	 * colour is in place before the first draw.
	 */
	public MundoButton(Context context) {
		super(context);
		outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		outerPaint.setStyle(Paint.Style.FILL);
		middlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		middlePaint.setStyle(Paint.Style.FILL);
		innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		innerPaint.setStyle(Paint.Style.FILL);
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);
		particlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		particlePaint.setStyle(Paint.Style.FILL);
		particlePaint.setColor(Color.WHITE);
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(Color.WHITE);
		// Overrides the ANTI_ALIAS_FLAG passed to the constructor, so link lines are drawn aliased
		// at 1 px.
		linePaint.setAntiAlias(false);
		linePaint.setStrokeWidth(1f);
		setIncludeFontPadding(false);
		setAllCaps(false);
		setMinWidth(0);
		setMinHeight(0);
		setMinimumWidth(0);
		setMinimumHeight(0);
		updateColors(false);
	}

	public MundoButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		outerPaint.setStyle(Paint.Style.FILL);
		middlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		middlePaint.setStyle(Paint.Style.FILL);
		innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		innerPaint.setStyle(Paint.Style.FILL);
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);
		particlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		particlePaint.setStyle(Paint.Style.FILL);
		particlePaint.setColor(Color.WHITE);
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(Color.WHITE);
		linePaint.setAntiAlias(false);
		linePaint.setStrokeWidth(1f);
		setIncludeFontPadding(false);
		setAllCaps(false);
		setMinWidth(0);
		setMinHeight(0);
		setMinimumWidth(0);
		setMinimumHeight(0);
		updateColors(false);
	}

	public MundoButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		outerPaint.setStyle(Paint.Style.FILL);
		middlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		middlePaint.setStyle(Paint.Style.FILL);
		innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		innerPaint.setStyle(Paint.Style.FILL);
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);
		particlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		particlePaint.setStyle(Paint.Style.FILL);
		particlePaint.setColor(Color.WHITE);
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(Color.WHITE);
		linePaint.setAntiAlias(false);
		linePaint.setStrokeWidth(1f);
		setIncludeFontPadding(false);
		setAllCaps(false);
		setMinWidth(0);
		setMinHeight(0);
		setMinimumWidth(0);
		setMinimumHeight(0);
		updateColors(false);
	}

	public MundoButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		outerPaint.setStyle(Paint.Style.FILL);
		middlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		middlePaint.setStyle(Paint.Style.FILL);
		innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		innerPaint.setStyle(Paint.Style.FILL);
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);
		particlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		particlePaint.setStyle(Paint.Style.FILL);
		particlePaint.setColor(Color.WHITE);
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(Color.WHITE);
		linePaint.setAntiAlias(false);
		linePaint.setStrokeWidth(1f);
		setIncludeFontPadding(false);
		setAllCaps(false);
		setMinWidth(0);
		setMinHeight(0);
		setMinimumWidth(0);
		setMinimumHeight(0);
		updateColors(false);
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Garante que o botão seja quadrado
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// Spec modes are ignored and the smaller size wins. For example, 300 by 200 gives 200 by
		// 200, and a zero size on either axis gives a 0 by 0 view.
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int parentSide = Math.min(widthSize, heightSize);
		setMeasuredDimension(parentSide, parentSide);
	}

	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		centerX = w / 2f;
		centerY = h / 2f;
		// The disc fills 73% of the half side, e.g. a 200 px view gives 100 * 0.73 = 73 px.
		radius = Math.min(w, h) / 2f * 0.73f;
		currentRadius = radius;
		// Every resize throws away the current particles and spawns a fresh set inside the new
		// circle.
		spawnParticles();
	}

	@Override
	public final void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Zeroing makes the first frame after attach use a fixed 1/60 s, instead of the whole gap
		// since the view was detached.
		lastFrameTime = 0L;
		postInvalidateOnAnimation();
	}

	public final boolean isActive() {
		return active;
	}

	public final void setActive(boolean value) {
		active = value;
		// Only the targets change here; onDraw eases toward them over the following frames.
		targetExpansion = value ? 1f : 0f;
		targetFade = value ? 1f : 0f;
		updateColors(value);
		if(particles.length == 0) {
			spawnParticles();
		}
		postInvalidateOnAnimation();
	}

	@Override
	public final void onDraw(Canvas canvas) {
		long now = SystemClock.uptimeMillis();
		// Tempo do quadro limitado a 34 ms; tempo negativo conta como zero
		float dt = lastFrameTime == 0L ? 1f / 60f : Math.max(0L, Math.min(now - lastFrameTime, 34L)) / 1000f;
		lastFrameTime = now;
		phase += dt;
		expansion = approach(expansion, targetExpansion, dt, expansionSpeed);
		fadeLevel = approach(fadeLevel, targetFade, dt, fadeSpeed);
		// fadeLevel moves linearly; smoothstep eases its start and end before it drives the ring
		// opacity.
		float fade = smoothstep(0f, 1f, fadeLevel);
		float ringOpacity = 1f - fade;

		// At or below 1% opacity, all three ring passes are skipped.
		if(ringOpacity > 0.01f) {
			drawRing(canvas, outerPaint, ringOpacity, fade, 0.95f, 0.26f, 0f, 0.085f, 74);
			drawRing(canvas, middlePaint, ringOpacity, fade, 0.84f, 0.21f, 0.19f, 0.072f, 96);
			drawRing(canvas, innerPaint, ringOpacity, fade, 0.74f, 0.17f, 0.37f, 0.058f, 127);
		}

		// The clip path is rebuilt each frame from radius, so it follows any resize.
		clipPath.reset();
		clipPath.addCircle(centerX, centerY, radius, Path.Direction.CW);
		canvas.drawCircle(centerX, centerY, radius, fillPaint);

		// Particles appear only once fadeLevel passes 0.72, and they are also scaled by expansion;
		// when either is near zero the particles are neither moved nor drawn.
		float particleFade = expansion * smoothstep(0.72f, 0.985f, fadeLevel);
		if(particleFade > 0.01f) {
			currentRadius = radius;
			// Velocities are added once per drawn frame, not scaled by dt, so they are in pixels
			// per frame.
			for(Particle particle : particles) {
				float dx = particle.x - centerX;
				float dy = particle.y - centerY;
				float dist = (float) Math.hypot(dx, dy);
				// Reflete a velocidade ao tocar a borda do círculo
				if(dist + particle.radius >= currentRadius && dist > 0.001f) {
					// The particle is pushed back onto the rim, then its velocity is mirrored
					// about the outward normal, v minus 2(v·n)n. For example, n = (1, 0) and v =
					// (1.2, 0.5) give v = (-1.2, 0.5).
					float angle = (float) Math.atan2(dy, dx);
					particle.x = centerX + (currentRadius - particle.radius) * (float) Math.cos(angle);
					particle.y = centerY + (currentRadius - particle.radius) * (float) Math.sin(angle);
					float nx = dx / dist;
					float ny = dy / dist;
					float dotV = particle.velocityX * nx + particle.velocityY * ny;
					particle.velocityX -= 2f * dotV * nx;
					particle.velocityY -= 2f * dotV * ny;
				}
				particle.x += particle.velocityX;
				particle.y += particle.velocityY;
			}

			int save = canvas.save();
			canvas.clipPath(clipPath);
			// When expansion is 1 this is min(1, 1.0) * particleFade; when expansion is 0 the dots
			// are held at 58% of particleFade.
			float particleAlphaScale = Math.min(1f, 0.58f + expansion * 0.42f) * particleFade;
			for(Particle particle : particles) {
				int alpha = RangesKt.coerceAtMost((int) (particle.alpha * particleAlphaScale), 255);
				particlePaint.setAlpha(alpha);
				canvas.drawCircle(particle.x, particle.y, particle.radius, particlePaint);
			}
			// Each unordered pair is tested once, with the first of the two as reference. Its
			// linkScale sets the reach, and its alpha sets the line opacity.
			for(int first = 0, size = particles.length - 1; first < size; first++) {
				Particle reference = particles[first];
				for(int second = first + 1, end = particles.length; second < end; second++) {
					Particle target = particles[second];
					float dx = reference.x - target.x;
					float dy = reference.y - target.y;
					float maxDistance = linkDistance * reference.linkScale;
					if(dx * dx + dy * dy < maxDistance * maxDistance) {
						int alpha = RangesKt.coerceAtMost((int) (reference.alpha * particleFade), 255);
						linePaint.setAlpha(alpha);
						canvas.drawLine(reference.x, reference.y, target.x, target.y, linePaint);
					}
				}
			}
			// The clip is removed before super.onDraw, so the button text is not cut to the disc.
			canvas.restoreToCount(save);
		}
		super.onDraw(canvas);
		// Redraw requests stop while the view is detached or not VISIBLE; onAttachedToWindow
		// starts them again.
		if(isAttachedToWindow() && getVisibility() == VISIBLE) {
			postInvalidateOnAnimation();
		}
	}

	public final void drawRing(Canvas canvas, Paint paint, float ringOpacity, float filling, float blobSize, float orbitSize, float phaseShift, float pulseAmount, int colorAlpha) {
		// As filling goes to 1, the blobs move to the centre and shrink to 35% of their size.
		// The blob radius is in pixels, e.g. 73 * 0.95 = 69.35 when filling is 0.
		float orbitDistance = radius * orbitSize * (1f - filling);
		float blobRadius = (0.35f + 0.65f * (1f - filling)) * (radius * blobSize);
		float baseRotation = phase * 0.42f + phaseShift;
		// The paint alpha is set each call because updateColors replaces the whole colour. For
		// example, 127 * 0.5 gives 63.
		paint.setAlpha((int) RangesKt.coerceAtMost(colorAlpha * ringOpacity, 255f));
		for(int clusterIndex = 0; clusterIndex < 3; clusterIndex++) {
			// The orbit distance wobbles by up to 4.8% of the radius, and this term drops to zero
			// as filling reaches 1.
			float distance = orbitDistance + radius * 0.048f * (1f - filling) * (float) Math.sin(phaseShift * 8f + (clusterIndex * 1.31f + phase * 1.95f));
			float scale = 1f + (float) Math.sin(phaseShift * 7f + (clusterIndex * 0.96f + phase * 1.62f)) * pulseAmount;
			// The three blobs sit 120 degrees apart, start at the top (-π/2) and rotate at 0.42
			// rad per second of phase.
			float angle = (float) (clusterIndex * (Math.PI * 2 / 3.0) - Math.PI / 2 + baseRotation);
			float x = centerX + distance * (float) Math.cos(angle);
			float y = centerY + distance * (float) Math.sin(angle);
			canvas.drawCircle(x, y, scale * blobRadius, paint);
		}
	}

	public final void spawnParticles() {
		// Nothing is spawned before layout. setActive retries while the array is still
		// empty.
		if(viewWidth <= 0 || viewHeight <= 0) {
			return;
		}
		Random random = new SecureRandom();
		float spawnRadius = currentRadius = radius;
		particles = new Particle[particleCount];
		for(int i = 0; i < particleCount; i++) {
			// With 34 particles, indexes 0 and 17 get layer 4; 11, 22 and 33 get layer 3; 5, 10,
			// 15, 20, 25 and 30 get layer 2; the rest get layer 1.
			int layer = i % 17 == 0 ? 4 : i % 11 == 0 ? 3 : i % 5 == 0 ? 2 : 1;
			// Alpha is 40 to 99 and the dot radius is 0.8 up to about 3.9 px.
			int alpha = 40 + random.nextInt(60);
			float size = 0.8f + random.nextFloat() * particleRadius;
			double angle = random.nextDouble() * Math.PI * 2.0;
			// The distance is uniform from the centre, so points bunch toward the middle. A dot
			// near the rim may start partly outside the circle; the first moving frame snaps it
			// back onto the rim.
			float distance = random.nextFloat() * spawnRadius;
			// The range is (-1.55, 1.55]. An exact zero is replaced below, so no axis starts
			// still.
			float vx = particleSpeed - random.nextFloat() * particleSpeed * 2f;
			float vy = particleSpeed - random.nextFloat() * particleSpeed * 2f;
			if(vx == 0f) {
				vx = 0.65f;
			}
			if(vy == 0f) {
				vy = -0.65f;
			}
			Particle particle = new Particle();
			particle.radius = size;
			particle.x = centerX + distance * (float) Math.cos(angle);
			particle.y = centerY + distance * (float) Math.sin(angle);
			particle.velocityX = vx;
			particle.velocityY = vy;
			particle.alpha = alpha;
			particle.linkScale = layer;
			particles[i] = particle;
		}
	}

	public final void updateColors(boolean active) {
		// One colour serves both the fill and all three rings: holo orange when active, holo blue
		// otherwise.
		int color = getResources().getColor(active ? android.R.color.holo_orange_dark : android.R.color.holo_blue_light);
		fillPaint.setColor(color);
		outerPaint.setColor(color);
		middlePaint.setColor(color);
		innerPaint.setColor(color);
	}

	/**
	 * Moves linearly by deltaSeconds / speed and never overshoots, so speed is the seconds needed
	 * to cross a span of 1. For example, dt 0.016 and speed 0.5 give a step of 0.032. A speed of
	 * zero or below snaps straight to target, and a negative dt is treated as no step.
	 */
	public static float approach(float current, float target, float deltaSeconds, float speed) {
		if(speed <= 0f) {
			return target;
		}
		float step = deltaSeconds / speed;
		if(step < 0f) {
			step = 0f;
		}
		if(current < target) {
			return Math.min(target, current + step);
		}
		if(current > target) {
			return Math.max(target, current - step);
		}
		return current;
	}

	public static float smoothstep(float edge0, float edge1, float value) {
		// Equal edges turn the curve into a hard step at edge1, avoiding a division by zero.
		if(edge0 == edge1) {
			return value >= edge1 ? 1f : 0f;
		}
		// The Hermite curve 3x² − 2x³. For example, edges 0.72 and 0.985 with value 0.8525 give x
		// = 0.5 and a result of 0.5.
		float x = RangesKt.coerceIn((value - edge0) / (edge1 - edge0), 0f, 1f);
		return x * x * (3f - 2f * x);
	}
}
