/*
 * Draws a line chart of dated readings as a custom View. setMaxAndValues filters the history list
 * and splits each value into a main number and an optional low number, using -1 when a reading has
 * no low part. It stores the dates as labels, derives the pixels-per-unit scale from maxValue and
 * minValue, and widens the layout so each reading gets pointDistance pixels. onDraw runs drawFrame
 * before doDraw, because drawFrame refills xPoint with one x per date and doDraw indexes xPoint
 * for every circle, label and line. Every pixel size is scaled by width/480.
 */
package com.zalvilio.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zalvilio.domain.HistoryResultInfo;
import com.zalvilio.utils.MethodUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

@SuppressLint({ "DrawAllocation", "SdCardPath" })
public class MyPath extends View {
	// Pixel levels that maxValue and minValue map to, set in setMaxAndValues to two thirds and one
	// third of the view height at that moment. Integer division applies: a height of 400 gives 133
	// * 2 = 266 and 133.
	float ymax, ymin;
	// Pixels per data unit: the gap between ymax and ymin divided by the value span.
	float heightPerValue;
	// Reference width for scaling. Sizes such as 15 * width / 480 use int arithmetic, so at width
	// 720 the result is 10800 / 480 = 22.5, truncated to 22.
	private int width;

	private Paint paintLine;
	private Paint paintLine1;
	private Paint paintLine2;
	private Paint linkPaint1;
	private Paint linkPaint;
	private Paint paintPoint;
	private Paint paintPoint1;
	private Paint textPaint;
	private Paint textPaint1;
	private Paint textPaint2;
	private Paint textPaint3;
	Context context;
	// Number of readings, set by setXCount.
	private int xLineCount = 10;
	// One more than the number of labels; drawFrame skips column 0, so each date gets exactly one
	// column.
	private int yLineCount = 10;
	private float xMaxValue, xMinValue;
	// Each is computed only while zero, so the first calculateLeft fixes them. yInterval becomes
	// pointDistance, the horizontal step between dates.
	private float xInterval, yInterval;
	// Horizontal spacing between readings, recomputed as screen width / 6, e.g. 1080 / 6 = 180.
	private int pointDistance = 80;

	// Width of the widest value label, measured with textPaint. It only ever grows because nothing
	// resets it.
	private float left;
	private float bottom;
	private float yMaxValue;
	// data holds main values; lowValues holds the low part per index, or -1 when there is none.
	private Float[] data;
	private Float[] lowValues;
	// When both are zero, getHeightWithValue writes default limits into these fields, so later
	// calls see non-zero values.
	private float maxValue;
	private float minValue;
	// These flags decide whether doDraw draws the upper and lower limit lines.
	private boolean flagMax = false;
	private boolean flagMin = false;
	// Reassigned for every entry in the parsing loop, so it ends up reflecting the last reading
	// only.
	private boolean isbood = false;
	boolean isfirst = true;

	public MyPath(Context context) {
		super(context);
		pointDistance = MethodUtil.getScreenWidth() / 6;
		// The cast requires an Activity context. width must be set before init because every paint
		// size there is scaled by it.
		width = MethodUtil.getWidth((Activity) context);
		init(context);
	}

	public MyPath(Context context, AttributeSet attrs) {
		super(context, attrs);
		pointDistance = MethodUtil.getScreenWidth() / 6;
		width = MethodUtil.getWidth((Activity) context);
		init(context);
	}

	public MyPath(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		pointDistance = MethodUtil.getScreenWidth() / 6;
		width = MethodUtil.getWidth((Activity) context);
		init(context);
	}

	// Builds the paints. paintLine1 and paintLine2 draw the two limit lines; paintPoint1,
	// textPaint1 and linkPaint1 share paintLine2's colour and draw the low series. paintPoint,
	// textPaint3 and linkPaint draw the main series, and textPaint draws date labels.
	private void init(Context cont) {
		paintLine = new Paint();
		paintLine.setColor(Color.GRAY);
		paintLine.setFakeBoldText(true);
		paintLine.setStrokeWidth(1.5f * width /480);
		paintLine.setAntiAlias(true);
		paintLine.setDither(true);

		paintLine1 = new Paint();
		paintLine1.setColor(Color.parseColor("#FF7174"));
		paintLine1.setFakeBoldText(true);
		paintLine1.setStrokeWidth(1.0f * width /480);
		paintLine1.setAntiAlias(true);
		paintLine1.setDither(true);

		textPaint2 = new Paint();
		textPaint2.setARGB(255, 250, 127, 6);
		textPaint2.setFakeBoldText(true);
		textPaint2.setTextSize(15 * width /480);
		textPaint2.setAntiAlias(true);
		textPaint2.setDither(true);

		paintLine2 = new Paint();
		paintLine2.setColor(Color.parseColor("#3BDEE3"));
		paintLine2.setFakeBoldText(true);
		paintLine2.setStrokeWidth(1.0f * width /480);
		paintLine2.setAntiAlias(true);
		paintLine2.setDither(true);

		paintPoint1 = new Paint();
		paintPoint1.setColor(Color.parseColor("#3BDEE3"));
		paintPoint1.setFakeBoldText(true);
		paintPoint1.setStrokeWidth(1.5f * width /480);
		paintPoint1.setAntiAlias(true);
		paintPoint1.setDither(true);

		textPaint1 = new Paint();
		textPaint1.setColor(Color.parseColor("#3BDEE3"));
		textPaint1.setFakeBoldText(true);
		textPaint1.setTextSize(15 * width /480);
		textPaint1.setAntiAlias(true);
		textPaint1.setDither(true);

		linkPaint1 = new Paint();
		linkPaint1.setColor(Color.parseColor("#3BDEE3"));
		linkPaint1.setFakeBoldText(true);
		linkPaint1.setStrokeWidth(2.0f * width /480);
		linkPaint1.setTextSize(1.5f * width /480);
		linkPaint1.setAntiAlias(true);
		linkPaint1.setDither(true);

		paintPoint = new Paint();
		paintPoint.setColor(Color.WHITE);
		paintPoint.setFakeBoldText(true);
		paintPoint.setStrokeWidth(1.5f * width /480);
		paintPoint.setAntiAlias(true);
		paintPoint.setDither(true);

		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setFakeBoldText(true);
		textPaint.setTextSize(14 * width /480);
		textPaint.setAntiAlias(true);
		textPaint.setDither(true);

		textPaint3 = new Paint();
		textPaint3.setColor(Color.WHITE);
		textPaint3.setFakeBoldText(true);
		textPaint3.setTextSize(15 * width /480);
		textPaint3.setAntiAlias(true);
		textPaint3.setDither(true);

		linkPaint = new Paint();
		linkPaint.setColor(Color.WHITE);
		linkPaint.setFakeBoldText(true);
		linkPaint.setStrokeWidth(3 * width /480);
		linkPaint.setTextSize(25 * width /480);
		linkPaint.setAntiAlias(true);
		linkPaint.setDither(true);

	}

	// Changes only textPaint, which draws date labels and measures the left margin; value labels
	// keep textPaint3's size.
	public void setTextSize(int size) {
		textPaint.setTextSize(size);
	}

	// Runs at the start of each frame to recompute the left margin and text height; the spacing
	// fields are filled only on the first call.
	private void calculateLeft() {
		pointDistance = MethodUtil.getScreenWidth() / 6;
		if (data != null) {
			for (Float value : data) {
				// A Float concatenated with "" prints with a decimal part, so 120 is measured as
				// "120.0".
				float tempLeft = textPaint.measureText(value + "");
				if (tempLeft > left)
					left = tempLeft;
			}
			// Height of one text line plus scaled padding, used as the bottom margin.
			bottom = textPaint.getFontMetrics().descent
					- textPaint.getFontMetrics().ascent + 15 * width /480;
			// Reads years, so setMaxAndValues must have set it before any frame draws with data
			// present.
			yLineCount = years.length + 1;
			defaultDay = years;
			// Each of these is filled only while still zero, so later size changes do not update
			// them.
			if (xMaxValue == 0f) {
				xMaxValue = getWidth() - left;
			}
			if (xInterval == 0)
				xInterval = (getHeight() - bottom) / (xLineCount + 1);
			if (yMaxValue == 0)
				yMaxValue = getHeight() - bottom;
			if (yInterval == 0) {
				yInterval = pointDistance;
			}
		}
	}

	public String[] years;
	private static final String HIGH_LOW_PATTERN = "\\d+/\\d+";

	private void setYears(String[] years) {

		this.years = years;
	}

	// Pattern.matches requires the whole string to match, so "120/80" matches and "120/80 " does
	// not.
	public static boolean isMather(String str, String regex) {
		return Pattern.matches(regex, str);
	}

	// Splits at the first slash, e.g. "120/80" gives {"120", "80"}. Callers pass only strings that
	// matched the high/low pattern, because a string without a slash makes substring(0, -1) throw.
	public static String[] getFloatArray(String str) {

		String[] hl = new String[2];
		int index = str.indexOf("/");
		String high = str.substring(0, index);

		String low = str.substring(index + 1, str.length());

		hl[0] = high;
		hl[1] = low;
		return hl;
	}

	// Returns true and changes nothing when no usable entry remains; otherwise it stores labels,
	// values, limits and scale, widens the layout and returns false.
	@SuppressWarnings({ "unused", "deprecation" })
	public boolean setMaxAndValues(float maxValue, float minValue,
			List<HistoryResultInfo> allList, boolean hideLimitLines) {

		// Besides filtering, this call raises MaxHeight to the largest main value.
		List<HistoryResultInfo> pehList = getUnNullList(allList);
		this.maxValue = maxValue;
		this.minValue = minValue;
		List<String> years = new ArrayList<String>();
		List<Float> values = new ArrayList<Float>();
		List<Float> lowvalues = new ArrayList<Float>();
		if (pehList.size() != 0) {

			for (int i = 0; i < pehList.size(); i++) {

				HistoryResultInfo peh = pehList.get(i);
				String v = peh.getValue();

				years.add(peh.getDate());

				// "high/low" values, e.g. blood pressure
				isbood = isMather(v, HIGH_LOW_PATTERN);
				if (isbood) {

					String[] fa = getFloatArray(v);
					values.add(Float.valueOf(fa[0]));
					lowvalues.add(Float.valueOf(fa[1]));

				} else {
					// -1 marks "no low value"; doDraw skips low circles, labels and links for it.
					lowvalues.add(Float.valueOf(-1));
					// A non-numeric value throws NumberFormatException from here.
					values.add(Float.valueOf(v));
				}

			}
			String yArray[] = years.toArray(new String[years.size()]);
			Float vArray[] = values.toArray(new Float[values.size()]);
			Float lvArray[] = lowvalues.toArray(new Float[lowvalues.size()]);
			setYears(yArray);
			setXCount(maxValue, years.size());

			// A zero limit means that limit line is not drawn.
			if (minValue != 0) {
				xMinValue = minValue;
				flagMin = true;
			}
			if (maxValue != 0) {
				flagMax = true;
			}
			if (hideLimitLines) {
				flagMin = false;
				flagMax = false;
			}
			// Keeps MaxHeight above maxValue, e.g. maxValue 140 with MaxHeight 130 gives 143.
			if (maxValue > MaxHeight) {
				MaxHeight = maxValue + 3;
			}
			setValue(vArray, lvArray);

			// Copies the current layout params, so the view must already have params set.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getLayoutParams());
			MethodUtil.log("width:"+lp.width, getClass());
			MethodUtil.log("height:"+lp.height, getClass());
			ymax = this.getHeight() / 3 * 2;
			ymin = this.getHeight() / 3;

			// Example: height 300 gives ymax 200 and ymin 100; limits 140 and 90 then give 100 /
			// 50 = 2 pixels per unit.
			if (this.maxValue != 0 && this.minValue != 0) {
				heightPerValue = Math.abs(ymax - ymin)
						/ Math.abs(this.maxValue - this.minValue);
			} else {
				if (isbood) {
					// 120 equals the span of the default limits getHeightWithValue applies here,
					// 170 - 50, so those defaults land on ymax and ymin.
					heightPerValue = Math.abs(ymax - ymin) / Math.abs(120);

					textPaint3.setColor(Color.parseColor("#FF7174"));
					paintPoint.setColor(Color.parseColor("#FF7174"));
					linkPaint.setColor(Color.parseColor("#FF7174"));
				} else {
					// 195 matches the span of the defaults 200 - 5 used for single values.
					heightPerValue = Math.abs(ymax - ymin) / Math.abs(195);
				}
			}
			
			// One column per date plus half a column, e.g. 5 dates at 180 give 900 + 90 = 990
			// pixels.
			lp.width = pointDistance * years.size() + pointDistance / 2;
			setLayoutParams(lp);

			return false;

		}

		return true;
	}

	// Maps a value to a y coordinate measured from the top, clamped near the edges. With height
	// 300, ymax 200, 2 px per unit and maxValue 140: value 150 gives 220, so y is 80. Value 190
	// gives 300, which is at least 270, so y is 45. Value 30 gives -20, so y is 240.
	private float getHeightWithValue(float value) {
		if (maxValue == 0 && minValue == 0) {
			if (isbood) {
				maxValue = 170;
				minValue = 50;
			} else {
				maxValue = 200;
				minValue = 5;
			}
		}

		float sub = value - maxValue;
		float height = ymax + heightPerValue * sub;
		int viewHeight = getHeight();
		if (height >= viewHeight * 0.9f) {
			return viewHeight - viewHeight * 0.85f;
		}
		if (height <= viewHeight * 0.1f) {

			return viewHeight - viewHeight * 0.2f;
		}
		return viewHeight - height;
	}

	// Depends on xPoint having been refilled by drawFrame in the same onDraw call.
	private void doDraw(Canvas canvas) {

		if (null != data) {

			float sumHeight = xLineCount * xInterval;
			float f = MaxHeight / sumHeight;
			int j = 0;
			// Right end of the limit lines: the last point's x plus a small scaled margin.
			float last1 = xPoint.get(data.length - 1) - pointDistance + 20 * width /480;
			if (flagMax) {
				// The limit lines sit at the same pixel levels that getHeightWithValue gives for
				// maxValue and minValue.
				float heightWithValue = getHeight() - ymax;
				canvas.drawLine(left- 20 * width /480, heightWithValue,
						last1, heightWithValue, paintLine1);
			}
			if (flagMin && xMinValue != 0) {
				float heightWithValue =  getHeight() - ymin;
				canvas.drawLine(left- 20 * width /480, heightWithValue,
						last1, heightWithValue, paintLine2);
			}

			for (int i = 0; i < data.length; i++) {
				// xPoint has exactly data.length entries, so the guard skips the last index. The
				// last point is instead drawn from the i == data.length - 2 branch; a single
				// entry has no such branch and is drawn here.
				if (xPoint.size() > i + 1 || data.length == 1) {
					// Shifts each column back by one step, e.g. left 60 and yInterval 180 put the
					// first point at 245 - 180 = 65.
					float x = xPoint.get(i) - pointDistance;
					float yPotion = getHeightWithValue(data[i]);

					float y2Potion = getHeightWithValue(lowValues[i]);

					// flag is true when the low point is drawn below the main point. Then the main
					// label goes above its circle and the low label below; otherwise they swap.
					boolean flag = true;
					if (y2Potion < yPotion) {
						flag = false;
					} else {
						flag = true;
					}

					if (lowValues[i] != -1) {

						// 画2下点圆
						canvas.drawCircle(x, y2Potion, 5 * width /480, paintPoint1);
						String lowv = lowValues[i] + "";
						// Label offset follows string length: "5.0" shifts 9 units, "120.5" shifts
						// 16, and other lengths shift 12.
						if (lowv.length() == 3) {
							if (flag)
								canvas.drawText(lowv,
										x - 9 * width /480,
										y2Potion + 24 * width /480, textPaint1);
							else
								canvas.drawText(lowv,
										x - 9 * width /480,
										y2Potion - 12 * width /480, textPaint1);
						} else if (lowv.length() == 5) {
							if (flag)
								canvas.drawText(lowv,
										x - 16 * width /480,
										y2Potion + 24 * width /480, textPaint1);
							else
								canvas.drawText(lowv,
										x - 16 * width /480,
										y2Potion - 12 * width /480, textPaint1);
						} else {
							if (flag)
								canvas.drawText(lowv,
										x - 12 * width /480,
										y2Potion + 24 * width /480, textPaint1);
							else
								canvas.drawText(lowv,
										x - 12 * width /480,
										y2Potion - 12 * width /480, textPaint1);
						}

					}
					if (true) {
						canvas.drawCircle(x, yPotion, 6 * width /480,
								paintPoint);

						String datav = data[i] + "";
						if (datav.length() == 3) {
							if (flag)
								canvas.drawText(datav, x - 9 * width /480, yPotion - 12 * width
										/ 480, textPaint3);
							else
								canvas.drawText(datav, x - 9 * width /480, yPotion + 24 * width
										/ 480, textPaint3);
						} else if (datav.length() == 5) {
							if (flag)
								canvas.drawText(datav, x - 16 * width /480, yPotion - 12* width
										/ 480, textPaint3);
							else
								canvas.drawText(datav, x - 16 * width /480, yPotion + 24 * width
										/ 480, textPaint3);
						} else {
							if (flag)
								canvas.drawText(datav, x - 12 * width /480, yPotion - 12 * width
										/ 480, textPaint3);
							else
								canvas.drawText(datav, x - 12 * width /480, yPotion + 24 * width
										/ 480, textPaint3);
						}

						// Links each point to the next one. The low line is drawn only when both
						// ends have a low value.
						if (i != data.length - 1) {
							float nextYPotion = getHeightWithValue(data[i + 1]);
							canvas.drawLine(x + 4 * width /480, yPotion, xPoint.get(i + 1)
									- 4 * width /480 - pointDistance, nextYPotion, linkPaint);
							float nextY2Potion = getHeightWithValue(lowValues[i + 1]);
							if (lowValues[i] != -1 && lowValues[i + 1] != -1) {
								canvas.drawLine(x + 4 * width /480, y2Potion, xPoint.get(i + 1)
										- 4 * width /480 - pointDistance, nextY2Potion,
										linkPaint1);
							}
							// Draws the final point here, because the loop guard skips the last
							// index. Its label placement reuses the flag computed for point i.
							if (i == data.length - 2) {// 添加最后一个点
								float lastx = xPoint.get(i + 1)
										- pointDistance;
								j = i + 1;
								canvas.drawCircle(lastx, nextYPotion, 6 * width /480,
										paintPoint);

								String datav1 = data[j] + "";
								if (datav1.length() == 3) {
									if (flag)
										canvas.drawText(datav1, lastx - 9 * width /480,
												nextYPotion - 12 * width /480,
												textPaint3);
									else
										canvas.drawText(datav1, lastx - 9 * width /480,
												nextYPotion + 24 * width /480,
												textPaint3);
								} else if (datav1.length() == 5) {
									if (flag)
										canvas.drawText(datav1, lastx - 16 * width /480,
												nextYPotion - 12 * width /480,
												textPaint3);
									else
										canvas.drawText(datav1, lastx - 16 * width /480,
												nextYPotion + 24 * width /480,
												textPaint3);
								} else {
									if (flag)
										canvas.drawText(datav1, lastx - 12 * width /480,
												nextYPotion - 12 * width /480,
												textPaint3);
									else
										canvas.drawText(datav1, lastx - 12 * width /480,
												nextYPotion + 24 * width /480,
												textPaint3);
								}

								if (lowValues[i + 1] != -1) {
									canvas.drawCircle(lastx, nextY2Potion,
											5 * width /480, paintPoint1);
									String lowv = lowValues[i + 1] + "";
									if (lowv.length() == 3) {
										if (flag)
											canvas.drawText(lowv, lastx - 9 * width /480,
													nextY2Potion + 24 * width /480,
													textPaint1);
										else
											canvas.drawText(lowv, lastx - 9 * width /480,
													nextY2Potion - 12 * width /480,
													textPaint1);
									} else if (lowv.length() == 5) {
										if (flag)
											canvas.drawText(lowv, lastx - 16 * width /480,
													nextY2Potion + 24 * width /480,
													textPaint1);
										else
											canvas.drawText(lowv, lastx - 16 * width /480,
													nextY2Potion - 12 * width /480,
													textPaint1);
									} else {
										if (flag)
											canvas.drawText(lowv, lastx - 12 * width /480,
													nextY2Potion + 24 * width /480,
													textPaint1);
										else
											canvas.drawText(lowv, lastx - 12 * width /480,
													nextY2Potion - 12 * width /480,
													textPaint1);
									}
								}

							}
						}
					}
				}
			}

		}
	}

	// Drops entries whose value is null, empty, "null" in any case, or contains a slash but is
	// shorter than 3 characters. It trims dates on the caller's own objects and raises MaxHeight
	// to each kept main value. Values that are neither numbers nor high/low pairs throw
	// NumberFormatException.
	private List<HistoryResultInfo> getUnNullList(List<HistoryResultInfo> nlist) {
		List<HistoryResultInfo> list = new ArrayList<HistoryResultInfo>();
		if (nlist != null && nlist.size() > 0) {
			for (int i = 0; i < nlist.size(); i++) {
				HistoryResultInfo model = nlist.get(i);
				if (model.getValue() == null || model.getValue().length() == 0
						|| model.getValue().equalsIgnoreCase("null")) {
					continue;
				}
				String valu = model.getValue();
				if (model.getValue().indexOf("/") >= 0
						&& model.getValue().length() < 3) {
					continue;
				}

				String date = model.getDate();
				// Dates of 10 or more characters lose their first two, e.g. yyyy-MM-dd becomes
				// yy-MM-dd.
				if (date != null && date.length() >= 10) {
					model.setDate(date.substring(2));
				}

				boolean isblood = isMather(valu, HIGH_LOW_PATTERN);
				if (isblood) {
					String[] fa = getFloatArray(valu);
					if (Float.valueOf(fa[0]) > this.MaxHeight) {
						this.MaxHeight = Float.valueOf(fa[0]);
					}

				} else {
					if (Float.valueOf(valu) > this.MaxHeight) {
						this.MaxHeight = Float.valueOf(valu);
					}
				}

				list.add(model);
			}
			return list;
		} else {
			return list;
		}
	}

	// lowValues must be at least as long as values, since both are read by the same index.
	public void setValue(Float[] values, Float[] lowValues) {
		this.data = values;
		// calculateLeft recomputes this from years on the next frame.
		yLineCount = values.length + 1;
		this.lowValues = lowValues;
		// Schedules onDraw to render the new values.
		invalidate();
	}

	private void setXCount(float maxValue, int count) {
		this.xLineCount = count;
		this.xMaxValue = maxValue;
	}

	// Largest main value seen so far; it only grows.
	private float MaxHeight;
	public String[] defaultDay;
	// Column x positions, rebuilt each frame by drawFrame and read by doDraw.
	public ArrayList<Float> xPoint = new ArrayList<Float>();

	// Each call refills xPoint with one x position per date.
	private void drawFrame(Canvas canvas) {

		if (null != data) {
			calculateLeft();
			xPoint.clear();// 每次重画都按本次的left重新算列位置

			for (int j = 0; j < yLineCount; j++) {
				// Example: left 60, yInterval 180, width 480 gives 60 + 180 + 5 = 245 for the
				// first date.
				float leftSpace = left + j * yInterval + 5 * width /480;
				textPaint.setTextAlign(Paint.Align.CENTER);
				if (j != 0) {
					xPoint.add(leftSpace);
					canvas.drawText(defaultDay[j - 1], leftSpace - 75 * width /480,
							getHeight()-15* width /480, textPaint);
				}
			}

			// Saves the canvas state on the first frame only; later frames restore only when a
			// saved state exists.
			if (isfirst) {
				canvas.save();
				isfirst = false;
			} else if (canvas.getSaveCount() > 1) {// 新的画布上没有对应的save时不restore
				canvas.restore();
			}
		}
	}

	private void drawY(Canvas canvas, int j, float leftSpace) {
		if (j == 0) {

			canvas.drawLine(leftSpace - 4, bottom + 10, leftSpace, bottom,
					paintLine);

			canvas.drawLine(leftSpace + 4, bottom + 10, leftSpace, bottom,
					paintLine);

			canvas.drawLine(leftSpace, bottom, leftSpace, getHeight() - bottom,
					paintLine);
		}
	}

	private void drawX(Canvas canvas) {
		for (int i = 0; i <= xLineCount; i++) {
			float startY = i * xInterval + xInterval;
			if (i == xLineCount) {
				canvas.drawLine(left + 5, startY, getWidth() - 95, startY,
						paintLine);
				canvas.drawLine(getWidth() - 100, startY - 5, getWidth() - 95,
						startY, paintLine);
				canvas.drawLine(getWidth() - 100, startY + 5, getWidth() - 95,
						startY, paintLine);
			}
			textPaint.setTextAlign(Paint.Align.RIGHT);

			canvas.drawText(Math.round(MaxHeight / xLineCount * (xLineCount - i) - 0.5) + "", left,
					startY + bottom / 4, textPaint);
			
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// drawFrame must run first because doDraw reads the xPoint entries it fills.
		drawFrame(canvas);
		doDraw(canvas);
		super.onDraw(canvas);
	}


}
