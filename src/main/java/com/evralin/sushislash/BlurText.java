/*
 * Draws a line of text into an offscreen bitmap as a blurred black shadow, an outline and a fill,
 * then animates it over repeated draw calls. First the two halves slide in from opposite screen
 * edges and meet at x. Then the outline and fill colors ease back from nearly swapped, and after a
 * short hold finished is raised. Each draw call advances one step of phase, so draw must be called
 * once per frame with the same x and y; setText resets every counter and drops the buffer so the
 * next draw rebuilds it.
 */
package com.evralin.sushislash;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Typeface;

public final class BlurText {
	private String text;
	private Paint paint = new Paint();
	/**
	 * A solid blur of radius 4 keeps the glyphs opaque and adds a soft halo; only the black shadow
	 * pass uses it.
	 */
	private BlurMaskFilter blur = new BlurMaskFilter(4, BlurMaskFilter.Blur.SOLID);
	private Bitmap buffer;
	/**
	 * While installed on the target canvas, this filter clears the anti-alias and bitmap-filter
	 * flags of every paint drawn there.
	 */
	private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	/**
	 * left and right are the pixel offsets of the sliding halves, fade is the 0 to 100 color blend
	 * percent, and textHeight is the buffer height.
	 */
	private int phase, left, right, fade, textHeight;
	private Canvas bufferCanvas;
	private float textX, textY;
	private Rect clipRect = new Rect();
	private int frames;
	int padding = 10;
	private boolean fading = true;
	float textSize = 18;
	int fillColor = 0xFF9A400C;
	int strokeColor = 0xFFFFFFFF;
	boolean finished;
	private Sushi_Slash_Activity activity;

	/**
	 * Blends each RGB channel linearly from color1 toward color2 by percent and forces alpha
	 * opaque; for a red channel going from 154 to 255 at 50 percent, 154 + 101*50/100 = 204.
	 */
	private static int blend(int color1, int color2, int percent) {
		int r1 = (color1 >> 16) & 0xFF, g1 = (color1 >> 8) & 0xFF, b1 = (color1 & 0xFF);
		int r2 = (color2 >> 16) & 0xFF, g2 = (color2 >> 8) & 0xFF, b2 = (color2 & 0xFF);

		int r = (r1 + (((r2 - r1) * percent) / 100)), g = g1 + (((g2 - g1) * percent) / 100),
		    b = b1 + (((b2 - b1) * percent) / 100);

		return r << 16 | g << 8 | b | 0xFF000000;
	}

	public BlurText(Sushi_Slash_Activity activity, Typeface typeFace, String text) {
		this.text = text;
		paint.setTypeface(typeFace);
		paint.setColor(0xFF631A0B);
		paint.setFakeBoldText(true);
		paint.setAntiAlias(true);
		this.activity = activity;
	}

	public int measureHeight() {
		paint.setTextSize(textSize + 0.1f);
		paint.setColor(0xFF000000);
		paint.measureText(text);

		Paint.FontMetrics metrics = paint.getFontMetrics();
		// The result is the ascent-to-descent span rounded up plus padding above and below, the
		// same formula draw uses for the buffer; a 21.3 px span with padding 10 gives 42.
		return (int) Math.ceil(metrics.descent - metrics.ascent) + (2 * padding);
	}

	public void draw(Canvas canvas, float x, float y) {
		canvas.setDrawFilter(drawFilter);

		switch (phase) {
			case 0:
				paint.setTextSize(textSize + 0.1f);
				paint.setColor(0xFF000000);
				float textWidth = paint.measureText(text) + (2 * padding);
				Paint.FontMetrics metrics = paint.getFontMetrics();
				textHeight = (int) Math.ceil(metrics.descent - metrics.ascent) + (2 * padding);

				// The buffer is built only when null, which setText ensures for each new text, so
				// the bitmap is sized to the current text's width.
				if (buffer == null) {
					buffer = Bitmap.createBitmap((int) textWidth, textHeight, Bitmap.Config.ARGB_8888);
					bufferCanvas = new Canvas(buffer);
				}

				paint.setMaskFilter(blur);
				paint.setTextSize(textSize);
				paint.setColor(0xFF000000);
				// All three passes share the baseline textHeight - padding and run in the order
				// shadow, outline, fill, so the fill ends up on top.
				bufferCanvas.drawText(text, padding, textHeight - padding, paint);
				paint.setTextSize(textSize);
				paint.setMaskFilter(null);
				paint.setStrokeWidth(3);
				paint.setStrokeMiter(1);
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(strokeColor);
				bufferCanvas.drawText(text, padding, textHeight - padding, paint);
				paint.setTextSize(textSize);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(fillColor);
				bufferCanvas.drawText(text, padding, textHeight - padding, paint);

				textX = x - (textWidth / 2);
				textY = y;
				// These start values put the left half fully past the left edge and start the
				// right half at the screen's right edge.
				left = (int) (textX + textWidth);
				right = (int) (activity.screenWidth - textX);

				canvas.setDrawFilter(null);

				phase++;
				
				break;

			case 1:
				
				// Both offsets shrink by a seventh of the screen width per frame and clamp at
				// zero; with a step of 68, 340 reaches 0 in five frames, and phase 2 follows.
				left = (int) (left - (activity.screenWidth / 7));
				right = (int) (right - (activity.screenWidth / 7));
				if (left < 0) {
					left = 0;
				}
				if (right < 0) {
					right = 0;
				}
				
				if (left == 0 && right == 0) {
					phase++;
				}

				canvas.save();
				// The clip ends at x - left while the bitmap is drawn at textX - left, so exactly
				// the bitmap's left half shows, shifted left by left; the second block mirrors
				// this for the right half.
				clipRect.set(0, (int) textY, (int) (x - left), (int) (textY + buffer.getHeight()));
				canvas.clipRect(clipRect);
				canvas.drawBitmap(buffer, textX - left, textY, null);
				canvas.restore();

				canvas.save();
				clipRect.set((int) x + right, (int) textY, (int) activity.screenWidth, (int) (textY + buffer.getHeight()));
				canvas.clipRect(clipRect);
				canvas.drawBitmap(buffer, textX + right, textY, null);
				canvas.restore();
				
				break;
			case 2:
				if (fading) {
					// fade climbs 10 per frame; at 110 it is clamped to 100 and fading stops, so
					// this branch redraws ten times before phase 3.
					fade += 10;
					if (fade > 100) {
						fade = 100;
						fading = false;
					}
					buffer.eraseColor(0x00000000);
					paint.setMaskFilter(blur);
					paint.setTextSize(textSize + 0.1f);
					paint.setColor(0xFF000000);
					bufferCanvas.drawText(text, padding, textHeight - padding, paint);
					paint.setTextSize(textSize);
					paint.setMaskFilter(null);
					paint.setStrokeWidth(3);
					paint.setStrokeMiter(1);
					paint.setStyle(Paint.Style.STROKE);
					// At fade 10 the outline is mostly fillColor and the fill mostly strokeColor;
					// by fade 100 both are back to the colors drawn in phase 0.
					paint.setColor(blend(fillColor, strokeColor, fade));
					bufferCanvas.drawText(text, padding, textHeight - padding, paint);
					paint.setTextSize(textSize);
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(blend(strokeColor, fillColor, fade));
					bufferCanvas.drawText(text, padding, textHeight - padding, paint);
				} else {
					phase++;
				}

				canvas.drawBitmap(buffer, textX, textY, null);
				break;
			case 3:
				// frames is compared before it is incremented, so finished becomes true on the
				// eleventh draw in this phase, and drawing continues afterward.
				if (frames++ >= 10) {
					finished = true;
				}
				canvas.drawBitmap(buffer, textX, textY, null);
				break;
			case 4:
				canvas.drawBitmap(buffer, textX, textY, null);
				break;
		}
	}

	public void setText(String text) {
		phase = 0;
		buffer = null;
		this.text = text;
		frames = 0;
		fade = 0;
		fading = true;
		finished = false;
	}

	final void recycleBuffer() {
		if (buffer != null) {
			buffer.recycle();
		}
	}

}
