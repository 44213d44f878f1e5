/*
 * Plays an animated image decoded from a stream by redrawing the current frame over and over.
 */
package com.garmelio.gifview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

import java.io.InputStream;

public class GifMovieView extends View {
	
	//constructor
	public GifMovieView(Context context, InputStream stream) {
		super(context);
		mMovie = Movie.decodeStream(stream);
		
	}
	
	private Movie mMovie;
	private long mMoviestart;
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0x00000000);
		super.onDraw(canvas);
		long now = SystemClock.uptimeMillis();
		
		if (mMoviestart == 0) {
			mMoviestart = now;
		}
		
		int duration = mMovie.duration();
		// Picks the frame from the time elapsed since the first draw, wrapped by the duration:
		// 2500 ms elapsed with a 1000 ms animation shows 500. A zero duration stays on frame 0.
		int relTime = duration > 0 ? (int) ((now - mMoviestart ) %  duration) : 0;
		mMovie.setTime(relTime);
		mMovie.draw(canvas, 10, 10);
		// Requests another draw so the animation keeps running.
		this.invalidate();
	}

}
