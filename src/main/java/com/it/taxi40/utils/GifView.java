/*
 * Decodes a GIF resource into a Movie and times it from SystemClock.uptimeMillis: playStart
 * anchors the elapsed time, currentTime wraps it modulo the duration, and onDraw sets that time
 * and, while playing, schedules the next frame. stop freezes the position in movieTime, and play
 * moves playStart back by it so playback resumes there.
 */
package com.it.taxi40.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

import java.io.InputStream;

/** Plays an animated GIF resource (setGif, then play/stop) through android.graphics.Movie. */
public class GifView extends View {

	/**
	 * Wrap length in ms when there is no movie or it reports no duration, so the modulo never
	 * divides by zero.
	 */
	private static final int DEFAULT_FRAME_TIME = 1000;

	private Movie movie;
	private boolean playing;
	/** Position in the animation (ms) shown while stopped; playing resumes from it. */
	private int movieTime;
	private long playStart;

	public GifView(Context context) {
		super(context);
		// Movie cannot draw on a hardware-accelerated canvas
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public void setGif(int resId) {
		InputStream is = null;
		try {
			is = getResources().openRawResource(resId);
			movie = Movie.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		movieTime = 0;
		playStart = SystemClock.uptimeMillis();
		requestLayout();
		invalidate();
	}

	public void play() {
		if (!playing) {
			playing = true;
			// Example: stopped at movieTime 400, now 10000, so playStart 9600 and currentTime
			// resumes at 400.
			playStart = SystemClock.uptimeMillis() - movieTime;
			invalidate();
		}
	}

	public void stop() {
		if (playing) {
			movieTime = currentTime();
			playing = false;
		}
	}

	private int currentTime() {
		int duration = movie == null || movie.duration() <= 0 ? DEFAULT_FRAME_TIME : movie.duration();
		return (int) ((SystemClock.uptimeMillis() - playStart) % duration);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			// The GIF's own size, limited by what the parent's measure specs allow.
			setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec),
					resolveSize(movie.height(), heightMeasureSpec));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (movie == null) {
			return;
		}
		movie.setTime(playing ? currentTime() : movieTime);
		movie.draw(canvas, (getWidth() - movie.width()) / 2f, (getHeight() - movie.height()) / 2f);
		if (playing) {
			postInvalidateOnAnimation();
		}
	}
}
