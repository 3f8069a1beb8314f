package com.ss.android.medialib.illustrator.stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bytedance.article.common.utility.Logger;
import com.ss.android.medialib.R;

public class TextBubbleSticker extends AbsSticker {

	private static final String TAG = "TextBubbleSticker";

	/**
	 * Default width for bubble bitmap
	 * This is in pixel, and if there is bitmap set for bubble,
	 * use bitmap width as initial width
	 */
	public static int defaultWidth = 906;

	/**
	 * Default height for bubble bitmap
	 * This is in pixel, and if there is bitmap set for bubble,
	 * use bitmap height as initial height
	 */
	public static int defaultHeight = 158;

	/**
	 * Bitmap for bubble image
	 * This image is used to draw background of the sticker
	 */
	private Bitmap bubbleBitmap;
	/**
	 * Text content of the sticker
	 */
	private String text;

	/**
	 * Text color
	 */
	private int textColor;
	
	/**
	 * Matrix for drawing bitmap
	 */
	private Matrix drawMatrix = new Matrix();

	/**
	 * Text paint for painting text
	 */
	private final TextPaint textPaint;

	/**
	 * Final layout rect for text
	 * This is in transformed coordinate system
	 */
	private RectF layoutRect = new RectF();

	/**
	 * Current text size
	 */
	private int textSize;

	/**
	 * Whether text content is changed and need re-calculate text size
	 */
	private boolean textDirty = false;
	
	/**
	 * Paint for text measurement
	 */
	private TextPaint measurePaint = new TextPaint();
	
	/**
	 * Rect for text calculation
	 */
	private RectF measureRect = new RectF();
	
	/**
	 * Max text size
	 */
	private int maxTextSize = 100;
	
	/**
	 * Min text size
	 */
	private int minTextSize = 12;
    
	/** left padding for text */
    private float paddingLeft = 0;
    
	/** top padding for text */
    private float paddingTop = 0;

	/** right padding for text */
    private float paddingRight = 0;
    
	/** bottom padding for text */
    private float paddingBottom = 0;
	
	/** spacing multiplier */
    private float spacingMultiplier = 1.0f;

	/** additional spacing */
    private float spacingAdd = 0.0f;
	
	/**
	 * Text size tester 
	 */
	private final TextSizeTester sizeTester = new TextSizeTester() {
		// Lays the text out at suggestedSize, wrapped to the width of availableSpace. Returns 1 if
		// the measured box does not fit inside availableSpace, otherwise -1; null text counts as
		// fitting. It never returns 0.
		@Override
		public int fits(int suggestedSize, final RectF availableSpace) {
			if (text != null) {
				measurePaint.setTextSize(suggestedSize);
				DynamicLayout layout = new DynamicLayout(text, measurePaint, (int) availableSpace.width(),
						Layout.Alignment.ALIGN_NORMAL, spacingMultiplier, spacingAdd, false);

				measureRect.setEmpty();
				// Starting below zero makes the first line's width always replace it, even a width
				// of 0.
				measureRect.right = -1;
				measureRect.bottom = layout.getHeight();
				for (int l = 0; l < layout.getLineCount(); ++l) {
					if (measureRect.right < layout.getLineWidth(l)) {
						measureRect.right = (int) layout.getLineWidth(l);
					}
				}
				// Moves the measured box to the origin of availableSpace so contains() compares
				// both at the same position.
				measureRect.offsetTo(availableSpace.left, availableSpace.top);

				Logger.d(TAG, "text size is " + suggestedSize);
				Logger.d(TAG, "Tester rect " + measureRect.left + " " + measureRect.top + " " +
						measureRect.right + " " + measureRect.bottom);
				Logger.d(TAG, "avail rect " + availableSpace.left + " " + availableSpace.top + " " +
						availableSpace.right + " " + availableSpace.bottom);
				if (!availableSpace.contains(measureRect)) {
					return 1;
				}
				return -1;
			}
			return -1;
		}
	};

	/**
	 * Creates the text paint before initialize(), because initialize() configures it.
	 */
	public TextBubbleSticker(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		textPaint = new TextPaint();

		initialize();
	}

	public TextBubbleSticker(final Context context) {
		this(context, null, 0);
	}

	
	
	/**
	 * Set bubble bitmap, this is shown as image of the sticker
	 */
	public void setBubbleBitmap(Bitmap image) {
		bubbleBitmap = image;
	}

	/**
	 * Update text and invalidate
	 */
	public void setText(final String text) {
		// A null argument always counts as a change, so it always marks the text dirty and
		// redraws.
		if (text == null || !text.equals(this.text)) {
			this.text = text;
			textDirty = true;
			invalidate();

			if (stickerInfo != null) {
				stickerInfo.text = text;
			}
		}
	}

	public String getText() {
		return text;
	}

	/**
	 * Set text color
	 */
	public void setTextColor(final int newColor) {
		textColor = newColor;
		textPaint.setColor(newColor);
		invalidate();
	}
	
	/**
	 * Return text color of this sticker
	 * @return Text paint color
	 */
	public int getPaintColor() {
		return textColor;
	}

	public void setPadding(float left, float top, float right, float bottom) {
		paddingLeft = left;
		paddingTop = top;
		paddingRight = right;
		paddingBottom = bottom;
	}
	
	@Override
	public void setStickerInfo(StickerInfo info) {
		super.setStickerInfo(info);
		text = info.text;
		textDirty = true;
	}

	/**
	 * Initialization
	 */
	private void initialize() {
		stickerType = AbsSticker.StickersType.TEXT_BUBBLE;
		// Allows nearly unlimited enlargement but no shrinking below half size.
		setMaxScaleRate(10000.0f);
		setMinScaleRate(0.5f);

		textColor = Color.WHITE;
		textPaint.setColor(Color.WHITE);
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setStrokeWidth(3.0f);

		setCornerAction(AbsSticker.Corner.RIGHT_BOTTOM, new AbsSticker.CornerActionListener() {
			@Override
			public void onAction(final MotionEvent event) {
				handleCornerTouch(event);
			}
		});

		setCornerSize(resources.getDimensionPixelSize(R.dimen.media_stickers_corner_size));
	}

	private void updateLayoutRect() {
		// Padding is given unscaled and grows with the sticker; for example, padding 10 at rate 2
		// insets the text by 20 px.
		float rate = getTotalScaleRate();
		layoutRect.set(contentRect.left + paddingLeft * rate,
				contentRect.top + paddingTop * rate,
				contentRect.right - paddingRight * rate,
				contentRect.bottom - paddingBottom * rate);
	}

	/**
	 * Onscreen drawing
	 */
	@Override
	protected void drawContent(Canvas canvas) {
		float totalScaleRate = getTotalScaleRate();
		// The bubble background is hidden only when in preview mode and not active.
		if (!isPreviewMode() || isActive()) {
			if (bubbleBitmap != null) {
				RectF rect = getMiddleRect();
				drawMatrix.reset();
				// Scales around the origin first, then moves the bitmap to the middle rect's
				// corner. Swapping the two calls would scale the offset too.
				drawMatrix.postScale(totalScaleRate, totalScaleRate);
				drawMatrix.postTranslate(rect.left, rect.top);
				canvas.drawBitmap(bubbleBitmap, drawMatrix, null);
			}
		}
		if (text != null) {
			canvas.save();

			updateLayoutRect();

			// The size search runs only after a text change. The result is stored divided by the
			// current scale, so later zooming rescales the text without searching again. textSize
			// is an int, so the division truncates: 50 at rate 3 is stored as 16.
			if (textDirty) {
				textDirty = false;

				textSize = findBestTextSize(minTextSize, maxTextSize);

				textSize /= totalScaleRate;
			}
			
			textPaint.setTextSize((int) (textSize * totalScaleRate));
			// Clipping keeps text outside the padded rect from being drawn; restore() below undoes
			// both the clip and the translate.
			canvas.clipRect(layoutRect);
			
			// DynamicLayout draws from (0, 0), so the canvas is moved to the rect's corner.
			canvas.translate(layoutRect.left, layoutRect.top);

			DynamicLayout layout = new DynamicLayout(text, textPaint, 
					(int) layoutRect.width(), 
					Layout.Alignment.ALIGN_CENTER,
					spacingMultiplier,
					spacingAdd,
					false);
	        layout.draw(canvas);

			canvas.restore();
		}
	}
	
	/**
	 * Find best text size according to layout rect
	 */
	private int findBestTextSize(int start, int end) {
		updateLayoutRect();
		return searchTextSize(start, end, sizeTester, layoutRect);
	}
	
	/**
	 * Binary search for a text size in [start, end - 1]
	 */
	private static int searchTextSize(int start, int end, TextSizeTester tester,
			final RectF space) {
		// end is exclusive. If every size fits, the result is end - 1; if even start does not fit,
		// the result is start - 1.
		int lastBest = start;
		int lo = start;
		int hi = end - 1;
		
		while (lo <= hi) {
			// The unsigned shift keeps the midpoint correct even if lo + hi overflows int.
			int mid = (lo + hi) >>> 1;
			int midValCmp = tester.fits(mid, space);
			if (midValCmp < 0) {
				lastBest = lo;
				lo = mid + 1;
			} else if (midValCmp > 0) {
				hi = mid - 1;
				lastBest = hi;
			} else {
				return mid;
			}
		}
		
		Logger.d(TAG, "last best text size is " + lastBest);
		return lastBest;
	}
	
	/**
	 * Interface for testing suitable text size
	 */
	private interface TextSizeTester {
		
		/**
		 * Test text size against the available space
		 * @param suggestedSize Text size for test
		 * @param availableSpace Space the text has to fit in
		 * @return a negative value if the text fits, a positive value if it does not, 0 for an exact fit
		 */
		int fits(int suggestedSize, RectF availableSpace);
	}

	/**
	 * Get initial width for layout rect
	 * If there is bubble bitmap set, use the bitmap width as the initial layout width
	 */
	@Override
	protected float getMiddleRectInitWidth() {
		// A set bitmap decides the initial size; otherwise the static defaults apply.
		return bubbleBitmap == null ? defaultWidth : bubbleBitmap.getWidth();
	}

	/**
	 * Get initial height for layout rect
	 * If there is bubble bitmap set, use the bitmap height as the initial layout height
	 */
	@Override
	protected float getMiddleRectInitHeight() {
		return bubbleBitmap == null ? defaultHeight : bubbleBitmap.getHeight();
	}
}
