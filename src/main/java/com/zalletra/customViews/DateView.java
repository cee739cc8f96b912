/*
 * Draws one or two calendar dates as side-by-side columns, each a large day number above a month
 * line and an optional hour line, with a small white bar between the columns when both dates are
 * shown. setDates turns the Calendars into flags (same day, month, year, whether to append the
 * year) and StaticLayouts, then requests layout. onMeasure reads those layouts and sets
 * maxColumnWidth, which the draw methods then use to place each column's centre. So setDates must
 * run before measuring and drawing, and reset clears the layouts and flags.
 */
package com.zalletra.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renleren.common.extensions.ScalarExtensions;
import com.renleren.common.utils.CodeUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateView extends View {
	public static final String TAG = "DateView";
	private static final boolean DEBUG = false;
	private boolean hasEndDate;
	private boolean hasStartDate;
	private StaticLayout mStartDayLayout;
	private StaticLayout mEndDayLayout;
	private StaticLayout mStartHourLayout;
	private StaticLayout mEndHourLayout;
	/**
	 * All three formats are static and shared by every instance, and Locale.US keeps month names
	 * in English whatever the device locale. Only timeFormat has its zone refreshed by
	 * updateTimezone; the month formats keep the zone that was the default when they were created.
	 */
	private static SimpleDateFormat fullMonthFormat = new SimpleDateFormat("MMMM", Locale.US);
	private static SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", Locale.US);
	private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
	private boolean isSameMonth;
	private int dividerWidth;
	private int dividerHeight;
	private boolean shouldDrawDivider;
	/**
	 * Width of one date column: written by onMeasure, read by drawStartDate and drawEndDate to
	 * find the column centres.
	 */
	private int maxColumnWidth;
	private TextPaint mEndMonthPaint;
	private TextPaint mStartMonthPaint;
	private TextPaint mEndDayPaint;
	private TextPaint mStartDayPaint;
	private TextPaint mStartHourPaint;
	private TextPaint mEndHourPaint;
	private StaticLayout mStartMonthLayout;
	private StaticLayout mEndMonthLayout;
	private int dividerSpacing;
	private int verticalSpacing;
	private int minWidth;
	private boolean isSameYear;
	/**
	 * Read once when the class loads and never refreshed; shouldSetYear compares against it.
	 */
	private static int currentYear;

	static {
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getDefault());
		currentYear = cal.get(Calendar.YEAR);
		updateTimezone();
	}

	/**
	 * Changes only the zone used for hour text; layouts that already exist keep their old text
	 * until setDates runs again.
	 */
	public static void updateTimezone() {
		timeFormat.setTimeZone(TimeZone.getDefault());
	}

	public DateView(Context context) {
		super(context);
		init();
	}

	public DateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public DateView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		init();
	}

	private void init() {
		// The day text is drawn larger than the month and hour text.
		int dayTextSize = ScalarExtensions.dp(30);

		int smallTextSize = ScalarExtensions.dp(14);

		mStartDayPaint = new TextPaint();
		mStartDayPaint.setTypeface(Typeface.DEFAULT);

		mEndDayPaint = new TextPaint();
		mEndDayPaint.setTypeface(Typeface.DEFAULT);

		mStartMonthPaint = new TextPaint();
		mEndMonthPaint = new TextPaint();
		mStartHourPaint = new TextPaint();
		mEndHourPaint = new TextPaint();

		initPaints(smallTextSize, mStartMonthPaint, mEndMonthPaint, mStartHourPaint, mEndHourPaint);

		initPaints(dayTextSize, mEndDayPaint, mStartDayPaint);

		dividerWidth = ScalarExtensions.dp(10);
		dividerHeight = ScalarExtensions.dp(4);
		dividerSpacing = ScalarExtensions.dp(8);
		// No extra gap between the day, month and hour rows unless setVerticalSpacing changes it.
		verticalSpacing = ScalarExtensions.dp(0);
		minWidth = ScalarExtensions.dp(120);
	}

	/**
	 * Every paint passed in gets white colour, anti-aliasing and the same text size.
	 */
	private void initPaints(int textSize, final Paint... paints) {
		for (Paint paint : paints) {
			paint.setColor(Color.WHITE);
			paint.setTextSize(textSize);
			paint.setAntiAlias(true);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
		int width = widthSpecSize;
		int height = heightSpecSize;

		// Without an exact width, the widest line of either column sets one column width, doubled
		// when both dates show so both columns get the same width. Example: start column 40, end
		// column 30, no padding, divider 10 and spacing 8 gives 40*2 + 10 + 8*2 = 106.
		if (widthSpecMode != MeasureSpec.EXACTLY) {   /* unspecified | at_most */
			/* AT_MOST:     A maximum width is required so the view only calculates
			 *                  the size it needs given its contents.
			 * UNSPECIFIED: the view is free to measure itself however it
			 *                  wants; it's fully responsible for set the size of
			 *                  all its children if it has any.
			 */
			int startDayWidth = hasStartDate ? getLayoutWidth(mStartDayLayout) : 0;
			int endDayWidth = hasEndDate ? getLayoutWidth(mEndDayLayout) : 0;
			int startMonthWidth = hasStartDate ? getLayoutWidth(mStartMonthLayout) : 0;
			int endMonthWidth = hasEndDate ? getLayoutWidth(mEndMonthLayout) : 0;
			int startHourWidth = hasStartDate ? getLayoutWidth(mStartHourLayout) : 0;
			int endHourWidth = hasEndDate ? getLayoutWidth(mEndHourLayout) : 0;
			final int startMax = getMax(startDayWidth, startHourWidth, startMonthWidth);
			final int endMax = getMax(endDayWidth, endMonthWidth, endHourWidth);
			maxColumnWidth = getMax(startMax, endMax);
			final int max = hasStartDate && hasEndDate ?
					getMax(startMax, endMax) * 2 :
					getMax(startMax, endMax);
			final int c = max + getPaddingLeft() + getPaddingRight();
			width = shouldDrawDivider ?
					c + dividerWidth + dividerSpacing * 2 :
					c;
		} else {
			/* EXACTLY:     a specific width was specified (perhaps an exact size
			 *                  or MATCH_PARENT).*/
			if (hasEndDate && hasStartDate) {
				// Half the inner width, less half the divider and one gap. Example: width 200, no
				// padding, divider 10, spacing 8 gives 100 - 5 - 8 = 87.
				int fixedMax = (width - getPaddingRight() - getPaddingLeft()) / 2;
				if (shouldDrawDivider) {
					fixedMax = fixedMax - dividerWidth / 2;
					fixedMax = fixedMax - dividerSpacing;
				}
				maxColumnWidth = fixedMax;
			} else {
				// With a single date, its column takes the whole inner width.
				maxColumnWidth = widthSpecSize - getPaddingRight() - getPaddingLeft();
			}
		}

		if (heightSpecMode != MeasureSpec.EXACTLY) {
			// Not EXACTLY: use the height the content needs.
			int startDateHeight = getLayoutHeight(mStartDayLayout) + getLayoutHeight(mStartHourLayout) + getLayoutHeight(mStartMonthLayout);
			// The taller of the two stacked columns sets the height; a missing layout counts as
			// zero.
			int endDateHeight = getLayoutHeight(mEndDayLayout) + getLayoutHeight(mEndMonthLayout) + getLayoutHeight(mEndHourLayout);
			int max = getMax(startDateHeight, endDateHeight);
			height = 0 + max + getPaddingBottom() + getPaddingTop();
		}

		// The minimum width applies only when both dates show, and it is applied before
		// resolveSize, so an AT_MOST or EXACTLY spec can still override it.
		if (hasStartDate && hasEndDate && minWidth != 0 && width < minWidth) width = minWidth;

		width = resolveSize(width, widthMeasureSpec);
		height = resolveSize(height, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	private int getLayoutHeight(final StaticLayout layout) {
		return layout != null ? layout.getHeight() : 0;
	}

	private int getLayoutWidth(final StaticLayout layout) {
		return layout != null ? layout.getWidth() : 0;
	}

	/**
	 * Starts from 0, so an empty argument list or all-negative values give 0.
	 */
	private int getMax(int... widths) {
		int max = 0;
		for (int x : widths) {
			if (x > max) {
				max = x;
			}
		}
		return max;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (hasStartDate) drawStartDate(canvas);
		if (hasEndDate) drawEndDate(canvas);
		if (shouldDrawDivider) drawDivider(canvas);
	}


	/**
	 * Two layouts: when the month is shared, the bar lines up with the middle of the day-number
	 * row; otherwise it is centred vertically in the view. mStartDayLayout cannot be null in the
	 * first branch because isSameYear needs both dates, so setupStartDate has run.
	 */
	private void drawDivider(final Canvas canvas) {
		Rect rect = new Rect(0, 0, dividerWidth, dividerHeight);
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(Color.WHITE);
		Rect clipBounds = canvas.getClipBounds();
		int width = clipBounds.width();
		int height = clipBounds.height();
		int left, top;
		if (isSameMonth && isSameYear) {
			left = width / 2 - rect.width() / 2;
			int layoutHeight = dividerHeight;
			top = getPaddingTop() + mStartDayLayout.getHeight() / 2 - layoutHeight / 2;
		} else {
			left = width / 2 - rect.width() / 2;
			top = height / 2 - rect.height() / 2;
		}

		canvas.save();
		canvas.translate(left, top);
		canvas.drawRect(rect, p);
		canvas.restore();
	}

	/**
	 * Centres the layout across the whole clip width rather than within one column, for a line
	 * that belongs to both columns.
	 */
	private static void drawInMiddle(final float y, final Canvas c, final StaticLayout layout) {
		if (layout == null) return;
		Rect bounds = c.getClipBounds();
		c.save();
		c.translate(bounds.width() / 2 - layout.getWidth() / 2, y);
		layout.draw(c);
		c.restore();
	}

	private void drawEndDate(Canvas canvas) {
		final float hourLayoutWidth = getLayoutWidth(mEndHourLayout);
		final float dayW = getLayoutWidth(mEndDayLayout);
		final float dayH = getLayoutHeight(mEndDayLayout);
		final float monthW = getLayoutWidth(mEndMonthLayout);
		final float monthH = getLayoutHeight(mEndMonthLayout);
		int paddingTop = getPaddingTop();
		int rightPadding = getPaddingRight();
		Rect bounds = canvas.getClipBounds();
		// The end column centre is measured in from the right edge. Example: width 200,
		// maxColumnWidth 87, no padding gives 200 - 43 - 0 = 157 (87 / 2 is integer division).
		float centerRightX = bounds.width() - maxColumnWidth / 2 - rightPadding;

		float x = centerRightX - dayW / 2;
		float y = paddingTop;
		int height;
		drawLayout(mEndDayLayout, x, y, canvas);
		height = 0 + (int) dayH + verticalSpacing;

		x = centerRightX - monthW / 2;
		y = y + height;
		// With a shared month and year the start column draws the month once in the middle, so
		// this column skips it.
		if (!isSameMonth || !isSameYear) {
			drawLayout(mEndMonthLayout, x, y, canvas);
		}
		// The y position still moves past the month height when the month is skipped, keeping both
		// hour lines on the same row.
		height = (int) monthH + verticalSpacing;

		x = centerRightX - hourLayoutWidth / 2;
		y = y + height;
		// With no start hour (start time 00:00), the end hour is centred across the whole view
		// instead of under its column.
		if (mStartHourLayout == null) {
			drawInMiddle(y, canvas, mEndHourLayout);
		} else {
			drawLayout(mEndHourLayout, x, y, canvas);
		}
	}

	private void drawStartDate(Canvas canvas) {
		final float hourW = getLayoutWidth(mStartHourLayout);
		final float dayW = getLayoutWidth(mStartDayLayout);
		final float dayH = getLayoutHeight(mStartDayLayout);
		final float monthW = getLayoutWidth(mStartMonthLayout);
		final float monthH = getLayoutHeight(mStartMonthLayout);
		int paddingTop = getPaddingTop();
		int paddingLeft = getPaddingLeft();
		// Column centre from the left edge, using integer division on maxColumnWidth.
		float centerLeftX = maxColumnWidth / 2 + paddingLeft;

		float x = centerLeftX - dayW / 2;
		float y = paddingTop;
		drawLayout(mStartDayLayout, x, y, canvas);

		int height = 0 + (int) dayH + verticalSpacing;
		x = centerLeftX - monthW / 2;
		y = y + height;
		// A shared month and year is drawn once, centred across both columns.
		if (isSameMonth && isSameYear) {
			drawInMiddle(y, canvas, mStartMonthLayout);
		} else {
			drawLayout(mStartMonthLayout, x, y, canvas);
		}

		height = (int) monthH + verticalSpacing;
		x = centerLeftX - hourW / 2;
		y = y + height;
		// With no end hour layout, the start hour is centred across the whole view.
		if (mEndHourLayout == null) {
			drawInMiddle(y, canvas, mStartHourLayout);
		} else {
			drawLayout(mStartHourLayout, x, y, canvas);
		}
	}

	/**
	 * A null layout draws nothing; save and restore keep the translation from affecting later
	 * drawing.
	 */
	private void drawLayout(final StaticLayout layout, final float x, final float y, final Canvas canvas) {
		if (layout == null) {
			return;
		}
		canvas.save();
		canvas.translate(x, y);
		layout.draw(canvas);
		canvas.restore();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		int minWidth = ScalarExtensions.dp(150);
		int minHeight = ScalarExtensions.dp(100);
	}

	/**
	 * The spacing and divider setters only store the value; it is used at the next measure or draw
	 * pass.
	 */
	public void setVerticalSpacing(final int verticalSpacing) {
		this.verticalSpacing = verticalSpacing;
	}

	public void setDividerSpacing(final int dividerSpacing) {
		this.dividerSpacing = dividerSpacing;
	}

	public void setDividerHeight(final int dividerHeight) {
		this.dividerHeight = dividerHeight;
	}

	public void setDividerWidth(final int dividerWidth) {
		this.dividerWidth = dividerWidth;
	}

	/**
	 * Changes the paints only; layout widths were measured when setDates built them, so call the
	 * text-size setters before setDates.
	 */
	public void setDayTextSize(final int dayTextSize) {
		mStartDayPaint.setTextSize(dayTextSize);
		mEndDayPaint.setTextSize(dayTextSize);
	}

	public void setMonthTextSize(final int monthTextSize) {
		mStartMonthPaint.setTextSize(monthTextSize);
		mEndMonthPaint.setTextSize(monthTextSize);
	}

	public void setHourTextSize(final int hourTextSize) {
		mStartHourPaint.setTextSize(hourTextSize);
		mEndHourPaint.setTextSize(hourTextSize);
	}

	/**
	 * Also clears the flags that control the divider and the shared month; maxColumnWidth is left
	 * as it is and no new layout pass is requested.
	 */
	public void reset() {
		mStartDayLayout = null;
		mEndDayLayout = null;
		mStartHourLayout = null;
		mEndHourLayout = null;
		mStartMonthLayout = null;
		mEndMonthLayout = null;
		hasEndDate = false;
		hasStartDate = false;
		isSameMonth = false;
		isSameYear = false;
		shouldDrawDivider = false;
	}

	/**
	 * If start and end fall on the same day, month and year, only the start column is built and
	 * there is no divider. With one date missing there is one column and no divider. With both
	 * missing no layouts are built and no layout pass is requested.
	 */
	public void setDates(Calendar startDate, Calendar endDate) {
		hasStartDate = startDate != null;
		hasEndDate = endDate != null;
		// hasStartDate and hasEndDate must be set first, because shouldSetYear, isSameDay and
		// isSameMonth all read them.
		final boolean shouldSetYear = shouldSetYear(startDate, endDate);
		final boolean isSameDay = isSameDay(startDate, endDate);
		isSameMonth = isSameMonth(startDate, endDate);
		isSameYear = isSameYear(startDate, endDate);
		shouldDrawDivider = startDate != null && endDate != null;
		if (startDate != null && (isSameMonth && isSameYear) && isSameDay) {
			setupStartDate(startDate, shouldSetYear);
			hasEndDate = false;
			shouldDrawDivider = false;
			requestLayout();
			return;
		} else {
			if (hasStartDate) setupStartDate(startDate, shouldSetYear);
			if (hasEndDate) setupEndDate(endDate, shouldSetYear);

			if (hasEndDate || hasStartDate) {
				requestLayout();
			}
		}
	}

	private void setupStartDate(Calendar startDate, boolean shouldOverrideExtra) {
		String day = getValueFromCal(startDate, Calendar.DAY_OF_MONTH);
		// When the year is needed the start column shows the short month name, a slash and the
		// year; otherwise it shows the full month name.
		String month = !shouldOverrideExtra ? getFullMonth(startDate) :
				getMonth(startDate) + "/" + getValueFromCal(startDate, Calendar.YEAR);
		String hour = timeFormat.format(startDate.getTime());

		mStartDayLayout = getStaticLayout(day, mStartDayPaint);
		mStartMonthLayout = getStaticLayout(month, mStartMonthPaint);
		// A time of exactly 00:00 in the timeFormat zone counts as no time, so no hour line is
		// made and the other column's hour is centred.
		if (!hour.equals("00:00")) {
			mStartHourLayout = getStaticLayout(hour, mStartHourPaint);
		} else {
			mStartHourLayout = null;
		}
	}

	private static StaticLayout getStaticLayout(String text, final TextPaint paint) {
		// The layout width is the measured text width, so getWidth returns the text width that
		// onMeasure and the draw methods use to centre it. The arguments after the alignment are
		// line spacing 1x, one extra pixel of spacing, and include-pad.
		int width = (int) paint.measureText(text);
		return new StaticLayout(text,
				paint,
				width,
				Layout.Alignment.ALIGN_NORMAL,
				1, 1, true);
	}

	private void setupEndDate(Calendar endDate, boolean shouldOverrideExtra) {
		String day = getValueFromCal(endDate, Calendar.DAY_OF_MONTH);
		String rawMonth = getMonth(endDate);
		// The end column always uses the short month name, with the year appended when
		// shouldSetYear says so.
		String month = shouldOverrideExtra ? rawMonth + "/" + getValueFromCal(endDate, Calendar.YEAR) : rawMonth;
		String hour = timeFormat.format(endDate.getTime());

		mEndDayLayout = getStaticLayout(day, mEndDayPaint);
		mEndMonthLayout = getStaticLayout(month, mEndMonthPaint);
		if (!hour.equals("00:00")) {
			mEndHourLayout = getStaticLayout(hour, mEndHourPaint);
		} else {
			mEndHourLayout = null;
		}
	}

	private boolean shouldSetYear(Calendar startDate, Calendar endDate) {
		int endYear = hasEndDate ? endDate.get(Calendar.YEAR) : 0;
		int startYear = hasStartDate ? startDate.get(Calendar.YEAR) : 0;
		// A missing date counts as year 0, so a single date always shows its year. Two dates hide
		// the year only when both fall in currentYear.
		return !(endYear == startYear && endYear == currentYear);
	}

	private boolean isSameYear(Calendar startDate, Calendar endDate) {
		// False when either date is missing, so isSameMonth && isSameYear can only hold with two
		// dates.
		if (startDate == null || endDate == null) return false;
		final int startYear = hasStartDate ? startDate.get(Calendar.YEAR) : 0;
		final int endYear = hasEndDate ? endDate.get(Calendar.YEAR) : 0;
		return endYear == startYear;
	}

	private boolean isSameMonth(Calendar startDate, Calendar endDate) {
		// Compares the month field only; callers combine it with isSameYear.
		return hasEndDate && hasStartDate && CodeUtils.equals(getIntValueFromCal(startDate, Calendar.MONTH),
				getIntValueFromCal(endDate, Calendar.MONTH));
	}

	private boolean isSameDay(Calendar startDate, Calendar endDate) {
		// Compares the day of month only; setDates combines it with the same month and year to
		// mean the same calendar date.
		return hasEndDate && hasStartDate && CodeUtils.equals(getIntValueFromCal(startDate, Calendar.DAY_OF_MONTH),
				getIntValueFromCal(endDate, Calendar.DAY_OF_MONTH));
	}

	@NonNull
	private String getValueFromCal(final Calendar calendar, final int field) {
		return calendar != null ? String.valueOf(calendar.get(field)) : "";
	}

	@Nullable
	private Integer getIntValueFromCal(Calendar calendar, final int field) {
		return calendar != null ? calendar.get(field) : null;
	}

	@NonNull
	public String getMonth(Calendar startDate) {
		return startDate == null ? "" : monthFormat.format(startDate.getTime());
	}

	@NonNull
	public String getFullMonth(Calendar startDate) {
		return startDate == null ? "" : fullMonthFormat.format(startDate.getTime());
	}

	@Override
	public boolean hasFocusable() {
		return false;
	}

}
