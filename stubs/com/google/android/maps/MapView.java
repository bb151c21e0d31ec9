/* Stand-in for the Google Maps v1 add-on: draws no tiles, only its overlays, the whole world across the view. */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapView getProjection() {
		return this;
	}

	public Point toPixels(GeoPoint in, Point out) {
		out.set((int) ((in.lon + 180E6) * getWidth() / 360E6), (int) ((90E6 - in.lat) * getHeight() / 180E6));
		return out;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Overlay o : overlays)
			o.draw(canvas, this, false);
	}
}
