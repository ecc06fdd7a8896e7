/*
 * Draws a horizontal row of filled circles, painting the one at activeIndex in the active colour
 * and the rest in the inactive colour. A DotsAnimationTask built with this view is posted on
 * construction and again by restart(). onMeasure records the width that onDraw uses to place the
 * row, and sets the height from the dot size.
 */
package avalon.smarttouch.touchcontrol;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

/*
 * Shows a row of dots, one of which is drawn highlighted by an animation task.
 */
public class DotsProgressBar extends View {

	private Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	Handler handler = new Handler();
	/**
	 * restart() sets -1, which matches no loop index in onDraw, so no dot is highlighted until the
	 * value changes.
	 */
	int activeIndex = 0;

	private float dotRadius;
	private int dotSpacing = 7;
	private int viewHeight;
	private int viewWidth;
	int dotsCount = 6;
	int step = 1;

	public DotsProgressBar(Context context) {
		super(context);
		setup(context);
	}

	public DotsProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}

	public DotsProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup(context);
	}

	/**
	 * Called from every constructor after all field initializers, including animationTask, have
	 * run, so restart() posts a non-null task.
	 */
	private void setup(Context context) {

		dotRadius = 8;
		activePaint.setStyle(Paint.Style.FILL);
		activePaint.setColor(Color.parseColor("#000000"));
		inactivePaint.setStyle(Paint.Style.FILL);
		inactivePaint.setColor(Color.parseColor("#F0E8D0"));
		restart();

	}

	public void restart() {
		activeIndex = -1;
		handler.removeCallbacks(animationTask);
		handler.post(animationTask);
	}

	Runnable animationTask = new DotsAnimationTask(this);

	@Override
	protected void onDetachedFromWindow() {
		// The task reposts itself, so it is removed here to stop it once the screen is gone.
		handler.removeCallbacks(animationTask);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Row width is dotsCount*2r + (dotsCount-1)*spacing: width 200 with 6 dots, r 8 and
		// spacing 7 gives 96+35 = 131 and a start of (200-131)/2 = 34.5.
		float startPadding = ((float) viewWidth
				- (dotsCount * dotRadius * 2 + (dotsCount - 1) * dotSpacing)) / 2;

		float cx = startPadding;
		float cy = viewHeight / 2;
		for (int i = 0; i < dotsCount; i++) {
			if (i == activeIndex) {
				canvas.drawCircle(cx, cy, dotRadius, activePaint);
			} else {
				canvas.drawCircle(cx, cy, dotRadius, inactivePaint);
			}
			cx += dotRadius * 2 + dotSpacing;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		// The cast binds to dotRadius before doubling, so radius 8 gives 16 plus padding; the
		// parent's height spec is not consulted.
		viewHeight = (int) dotRadius * 2 + getPaddingBottom() + getPaddingTop();
		setMeasuredDimension(viewWidth, viewHeight);

	}
	
	public void setDotsCount(int count) {
		this.dotsCount = count;
	}

}
