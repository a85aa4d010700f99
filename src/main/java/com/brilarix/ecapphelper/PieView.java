/*
 * Draws a pie chart from a SelfAnalysisModel and lets the user spin it. setResouces turns the
 * amounts into whole-degree slices and sets type 0. onDraw then grows the slices over time,
 * switches to type 1 and calls completeTurn, which sets a turnAngle that brings the slice crossing
 * 90 degrees (straight down on an Android canvas) to centre on that point. Touches add to
 * turnAngle through turnAngle(), and each redraw moves start toward start + turnAngle, then snaps
 * again. The fields start, turnAngle, animateStart, isRolling and currentIndex are shared between
 * drawing and touch handling.
 */
package com.brilarix.ecapphelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brilarix.ecappdatamodel.SelfAnalysisModel;

/**
 * All geometry is fixed in init from screen density, so the view always has the same size and
 * never adapts to its layout.
 */
@SuppressLint("NewApi")
public class PieView extends View {

	private int type = -1;//-1:原始，0:开场，1:可旋转
	private int currentIndex = -1;//当前选择的那个区块

	private Paint paint;
	/**
	 * Angle in degrees at which the first slice is drawn. completeTurn and gotoClickedAngle fold
	 * it back into the 0 to 360 range.
	 */
	private float start;
	/**
	 * Whole-degree sweep of each slice, summing to 360. When null, onDraw draws nothing.
	 */
	private int[] angles;

	/**
	 * duration is the length in ms of the current animation; oldx and oldy hold the last touch
	 * point in view pixels.
	 */
	private int duration = 1500, oldx, oldy;
	private long animStartTime;
	/**
	 * When true, the next onDraw restarts the animation clock. It is set whenever a sweep or turn
	 * begins.
	 */
	private boolean animateStart;
	/**
	 * Signed rotation in degrees still to be added to start. Positive values turn clockwise on the
	 * canvas.
	 */
	private float turnAngle;
	private boolean isRolling = false;// 表示是否正在旋转
	private boolean isDown = false;// 判断是否点击状态
	private int radius, padding;
	private RectF rectf, rectfC1;
	private Point centerPoint;
	private int[] colors;
	private int firstPointType = 0;// 1表示点在环上，2表示点在中心

	private int[] defaultColors ={Color.rgb(104, 154, 253),
			Color.rgb(51, 57, 100),
			Color.rgb(49, 49, 200),
			Color.rgb(2, 103, 255)};
	private String amountText;
	private String countText;
	private String titleText = "\u93ac\u7ed8\u656e\u9351\ufffd";

	// 构造
	public PieView(Context context) {
		super(context);
		init(context);
	}

	public PieView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public PieView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void init(Context context) {
		float scale = context.getResources().getDisplayMetrics().density;
		paint = new Paint();
		paint.setAntiAlias(true);

		animateStart = true;

		// With density 2, radius is 300 and padding 20, so rectf is (20,20,620,620), rectfC1 is
		// (170,170,470,470) and the centre is (320,320).
		radius = (int) (150 * scale);// 半径
		padding = (int) (10 * scale);// 边距
		rectf = new RectF(padding, padding, padding + radius * 2, padding + radius * 2);

		// Inner disc of half the pie's radius, drawn over the slices to form a ring and to hold
		// the text.
		rectfC1 = new RectF(padding + radius / 2, padding + radius / 2, padding + radius * 3 / 2, padding
				+ radius * 3 / 2);

		centerPoint = new Point(padding + radius, padding + radius);
	}

	public void setResouces(SelfAnalysisModel sam) {
		// State is cleared first, so invalid or empty data leaves angles null and type -1: nothing
		// is drawn and touches are ignored.
		angles = null;
		colors = null;
		type = -1;

		if (sam != null && sam.componentList != null && sam.componentList.size() > 0 && sam.totalAmount != 0) {
			amountText = sam.totalAmount + "\u934f\ufffd";
			countText = "\u93ac\u660f\ue178\u951b\ufffd" + sam.totalCount + "\u7ec1\ufffd";

			int length = sam.componentList.size();
			angles = new int[length];

			colors = new int[length];
			int totalAngle = 360;
			for (int i = 0; i < length; i++) {
				// Integer division truncates; a zero totalAmount is excluded above.
				// Amounts 1, 1 and 5 of 7 give 51, 51 and 257; the 1 degree left over goes to the
				// last slice so the sum is 360.
				angles[i] = sam.componentList.get(i).amount * 360 / sam.totalAmount;
				totalAngle -= angles[i];

				// The first four slices get fixed colours; any further slice gets a random colour
				// that changes on each call.
				if (i < 4) {
					colors[i] = defaultColors[i];
				} else {
					colors[i] = Color.rgb((int) (Math.random() * 255), (int) (Math.random() * 255),
							(int) (Math.random() * 255));
				}
			}
			// 取整剩余的角度补到最后一块
			angles[length - 1] += totalAngle;

			animateStart = true;
			start = 0;
			type = 0;
		}
		// postInvalidate lets this be called from a non-UI thread.
		postInvalidate();
	}

	// 绘画
	@SuppressLint("ResourceAsColor")
	@SuppressWarnings("null")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (angles != null && angles.length > 0) {
			// Example: duration stays near 1500, so after 750 ms currentMaxDegree is about 180.
			// Because duration drops by one each frame (never below 800), later frames of a long
			// animation run faster.
			if (animateStart) {
				animStartTime = SystemClock.uptimeMillis();
				animateStart = false;
				duration = 1500;
			}
			long currentTimeDiff = SystemClock.uptimeMillis() - animStartTime;
			duration -= 1;
			if (duration < 800) {
				duration = 800;
			}
			final float currentMaxDegree = ((float) currentTimeDiff / duration) * 360;

			if (type == 0) {
				float startX0 = 0;
				for (int i = 0; i < angles.length; i++) {
					// Each slice is scaled by currentMaxDegree/360, so all slices grow together.
					// At 180 each slice is drawn at half its final sweep.
					float currentDegree = angles[i] * currentMaxDegree / 360;
					paint.setColor(colors[i]);
					canvas.drawArc(rectf, startX0, currentDegree, true, paint);
					startX0 += currentDegree;
				}

				if (currentMaxDegree < 360) {
					postInvalidate();
				} else {
					// Once the sweep is complete the chart becomes rotatable, and completeTurn
					// starts the first snap to the slice at the bottom.
					type = 1;
					completeTurn();
				}
			} else if (type == 1) {
				float startAngle = start;
				// A turnAngle of zero fails this test, so the sign division below never divides by
				// zero.
				if (currentMaxDegree < Math.abs(turnAngle)) {
					startAngle += (currentMaxDegree * turnAngle / Math.abs(turnAngle));
					for (int i = 0; i < angles.length; i++) {
						paint.setColor(colors[i]);
						canvas.drawArc(rectf, startAngle, angles[i], true, paint);
						startAngle += angles[i];
					}
					postInvalidate();
				} else {
					start += turnAngle;
					startAngle = start;
					for (int i = 0; i < angles.length; i++) {
						paint.setColor(colors[i]);
						RectF rectTemp;
						if (i == currentIndex) {
							// The selected slice is drawn in a rect shifted down by padding, so it
							// stands out from the rest.
							rectTemp = new RectF(padding, padding * 2, padding + radius * 2, padding * 2 + radius * 2);
							canvas.drawArc(rectTemp, startAngle, angles[i], true, paint);
						} else {
							rectTemp = rectf;
							canvas.drawArc(rectTemp, startAngle, angles[i], true, paint);
						}

						startAngle += angles[i];
					}

					// Clearing isRolling lets the next ACTION_DOWN register a click and reset
					// turnAngle.
					isRolling = false;

					//旋转结束，转到当前区块
					if (turnAngle != 0){
						completeTurn();
					}
				}
			}

			// The centre disc and its three text lines are drawn after the slices so they sit on
			// top.
			if (type >= 0) {
				//draw center
				paint.setColor(Color.argb(255, 252, 175, 22));
				canvas.drawArc(rectfC1, 0, 360, true, paint);

				Rect rect = new Rect();
				paint.setColor(Color.BLACK);
				paint.setTextSize(30);
				paint.getTextBounds(titleText, 0, titleText.length(), rect);
				// Text is centred horizontally on the pie's centre: the title sits a quarter
				// radius above the centre, the amount on it, and the count a quarter radius below.
				canvas.drawText(titleText, padding + radius - rect.width()/2, padding + radius * 3 / 4 + rect.height()/2, paint);

				paint.setColor(Color.WHITE);
				paint.setTextSize(35);
				paint.getTextBounds(amountText, 0, amountText.length(), rect);
				canvas.drawText(amountText, padding + radius  - rect.width()/2, padding + radius + rect.height()/2, paint);

				paint.setColor(Color.BLACK);
				paint.setTextSize(30);
				paint.getTextBounds(countText, 0, countText.length(), rect);
				canvas.drawText(countText, padding + radius - rect.width()/2, padding + radius * 5 / 4 + rect.height()/2, paint);
			}
		}
	}

	/**
	 * Adds to any pending turn instead of replacing it, so several drags before a redraw
	 * accumulate. isRolling blocks click handling until the turn ends.
	 */
	private void turnAngle(float angle) {
		turnAngle += angle;
		isRolling = true;
		postInvalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The measure specs are ignored; the size is the pie diameter plus padding on both sides,
		// e.g. 640 px at density 2.
		this.setMeasuredDimension(radius * 2 + padding * 2, radius * 2 + padding * 2);
	}

	/**
	 * 移动阈值，不超过此值仍视为点击
	 * */
	private static final int TOUCH_SLOP = 15;

	// 触碰事件
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches only count once the opening animation has finished and type is 1.
		if (type == 1) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				oldx = (int) event.getX(0);
				oldy = (int) event.getY(0);

				if (!isRolling) {
					isDown = true;
					// The pending turn is cleared only when the chart is at rest, so a touch
					// during a turn does not cancel it.
					turnAngle = 0;
					if (circlePoint(oldx, oldy)) {
						firstPointType = 1;
					}

					// A point exactly radius/2 from the centre passes both tests; this check runs
					// second, so it counts as a centre touch.
					if (centerPoint(oldx, oldy)) {
						firstPointType = 2;
					}
				}
			}

			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (!isRolling) {
					// Restarting the clock means the drag rotation animates from zero on the next
					// frame.
					animateStart = true;
				}
				int x = (int) event.getX(0);
				int y = (int) event.getY(0);

				float angle = (float) GetRotateAngle(new Point(oldx, oldy), new Point(x, y));

				// The raw angles lie in [-90, 270), so crossing straight up jumps by about 360.
				// For example, 268 to -88 gives -356, which becomes +4.
				if (Math.abs(angle)>300){
					angle -= angle/Math.abs(angle)*360;
				}

				// 移动过小时只累计角度
				if (Math.abs(x - oldx) > TOUCH_SLOP || Math.abs(y - oldy) > TOUCH_SLOP) {
					isDown = false;
					if (firstPointType == 1) {
						currentIndex = -1;
						turnAngle(angle);
					}
				} else {
					// Small moves still add to turnAngle without a redraw, so the rotation is not
					// lost.
					turnAngle += angle;
				}

				// Because the reference point moves with each event, the slop test compares
				// consecutive moves, not the distance from the down point.
				oldx = x;
				oldy = y;
			}

			if (event.getAction() == MotionEvent.ACTION_UP) {
				//点击环上转到所点区块，点击中心则回调
				if (isDown && !isRolling) {
					if (firstPointType == 1) {
						gotoClickedAngle();
					}

					if (firstPointType == 2 && listener != null) {
						listener.centerClicked();
					}
				}
				firstPointType = 0;

			}
		}

		// Returning true consumes the whole gesture, including touches outside the pie and all
		// touches before type becomes 1.
		return true;
	}

	/**
	 * Example: start 0 and angles {51,51,258}. Slice 0 ends at 51, not past 90; slice 1 spans 51
	 * to 102, so currentIndex is 1 and the turn is 90-(51+25)=14. The listener hears the new
	 * index.
	 */
	private void completeTurn() {
		start = (start % 360 + 360) % 360;//0-360度
		turnAngle = 0;
		float startAngle = start;
		float tmpTurnAngle = 0;
		for (int i = 0; i < angles.length; i++) {
			if (startAngle <= 90 && (startAngle + angles[i]) > 90) {
				currentIndex = i;
				tmpTurnAngle = 90 - (startAngle + angles[i] / 2);
				if (listener != null) {
					listener.currentPie(currentIndex);
				}
				break;
			} else if (startAngle <= 450 && (startAngle + angles[i]) > 450) {
				currentIndex = i;
				tmpTurnAngle = 450 - (startAngle + angles[i] / 2);
				if (listener != null) {
					listener.currentPie(currentIndex);
				}
				break;
			}
			startAngle += angles[i];
		}

		animateStart = true;
		turnAngle(tmpTurnAngle);
	}

	/**
	 * Example: start 0, angles {90,90,180}, touch at 200 degrees. The touch falls in slice 2 (180
	 * to 360), so the turn is 90-(180+90)=-180. A touch at 45 gives +45.
	 */
	private void gotoClickedAngle() {
		start = (start % 360 + 360) % 360;//0-360度
		turnAngle = 0;
		float startAngle = start;
		float tmpTurnAngle = 0;
		for (int i = 0; i < angles.length; i++) {
			if ((startAngle < GetPointAngle()) && (startAngle + angles[i]) > GetPointAngle()) {
				tmpTurnAngle = 90 - (startAngle + angles[i] / 2);
				// Turns beyond half a circle are replaced by the shorter turn the other way, so
				// the result lies in [-180, 180].
				if (Math.abs(tmpTurnAngle)>180){
					tmpTurnAngle -= tmpTurnAngle/Math.abs(tmpTurnAngle)*360;
				}
				break;
			} else if ((startAngle < GetPointAngle()+360) && (startAngle + angles[i]) > (GetPointAngle()+360)) {
				tmpTurnAngle = 450 - (startAngle + angles[i] / 2);
				if (Math.abs(tmpTurnAngle)>180){
					tmpTurnAngle -= tmpTurnAngle/Math.abs(tmpTurnAngle)*360;
				}
				break;
			}
			startAngle += angles[i];
		}

		// A touch exactly on a slice boundary fails both strict tests and leaves the turn at 0, so
		// nothing moves. The same happens when the slice is already centred.
		if (tmpTurnAngle != 0){
			animateStart = true;
			currentIndex = -1;
			turnAngle(tmpTurnAngle);
		}
	}

	/**
	 * True when the distance from the centre is between radius/2 and radius inclusive. With radius
	 * 300 and centre (320,320), (320,500) is 180 away and counts as on the ring.
	 */
	private boolean circlePoint(int x, int y) {
		boolean rs = false;

		if (Math.pow(x - centerPoint.x, 2) + Math.pow(y - centerPoint.y, 2) > Math.pow(radius, 2)) {
			rs = true;
		}

		if (Math.pow(x - centerPoint.x, 2) + Math.pow(y - centerPoint.y, 2) < Math.pow(radius / 2, 2)) {
			rs = true;
		}

		return !rs;
	}

	private boolean centerPoint(int x, int y) {
		boolean rs = false;
		if (Math.pow(x - centerPoint.x, 2) + Math.pow(y - centerPoint.y, 2) > Math.pow(radius / 2, 2)) {
			rs = true;
		}

		return !rs;
	}

	/*
	 * 获取触点相对圆心的角度（0-360）
	 */
	private double GetPointAngle() {
		// Uses the last recorded touch point. Example: offset (-10,10) gives atan(-1) = -45 plus
		// 180, which is 135 degrees, i.e. down-left on screen.
		float x = oldx - centerPoint.x;
		float y = oldy - centerPoint.y;
		double fAgO = 0;
		if (x == 0) {
			fAgO = (y > 0 ? 90 : -90);
		} else {
			fAgO = (180 * Math.atan(y / x)) / Math.PI;// 反正切值的角度
			if (x < 0) {
				fAgO += 180;
			}
		}
		return (fAgO + 360) % 360;
	}

	// 绕某点旋转的角度
	private double GetRotateAngle(Point ptOld, Point ptNew) {

		float x = ptOld.x - centerPoint.x;
		float y = ptOld.y - centerPoint.y;
		double fAgO = 0;
		if (x == 0) {
			fAgO = (y > 0 ? 90 : -90);
		} else {
			fAgO = (180 * Math.atan(y / x)) / Math.PI;
			if (x < 0) {
				fAgO += 180;
			}
		}

		x = ptNew.x - centerPoint.x;
		y = ptNew.y - centerPoint.y;
		double fAgN = 0;
		if (x == 0) {
			fAgN = (y > 0 ? 90 : -90);
		} else {
			fAgN = (180 * Math.atan(y / x)) / Math.PI;// 反正切值的角度
			if (x < 0) {
				fAgN += 180;
			}
		}
		// Both angles come from the same atan mapping, so the difference can be off by about 360
		// when the point crosses straight up; the caller corrects this.
		double fRt = fAgN - fAgO;

		return fRt;
	}

	public interface PieEventListener {
		void centerClicked();

		void currentPie(int i);
	}

	private PieEventListener listener;

	/**
	 * Only the first listener is kept; later calls are ignored even with a different listener.
	 */
	public void setOnPieEventListener(PieEventListener l) {
		if (listener == null) {
			listener = l;
		}
	}
}
