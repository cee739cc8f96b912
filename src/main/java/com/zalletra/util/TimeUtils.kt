/*
 * Formats, parses and ticks clock text for the app, keyed mostly to the entity's time zone. That
 * zone lives in a lazily built BehaviorSubject, seeded from the name stored in Registry and
 * refreshed by a lookup from the entity's coordinates through API. The formatting methods read the
 * subject's first value and render it with a clone of the shared short time formatter. The clock
 * helpers combine those formatters with minuteTicks, either bound to a LifecycleOwner or left
 * running until the returned Disposable is disposed. Subscriptions go through private helpers that
 * log subscription, disposal, completion and errors, and the SimpleDateFormat and Formatter fields
 * are object-wide state reused by every call.
 */
package com.zalletra.util

import java.util.Date
import android.content.Context
import android.text.format.DateUtils
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.renleren.common.extensions.canLog
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.CompoundPlacement
import com.renleren.common.utils.Image
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import com.zalletra.R
import com.zalletra.common.Registry
import com.zalletra.minuteTicks
import com.zalletra.services.API
import com.zalletra.services.EntityRepository
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import io.reactivex.internal.functions.Functions
import io.reactivex.subjects.BehaviorSubject
import org.koin.standalone.KoinComponent
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Formatter
import java.util.GregorianCalendar
import java.util.Locale
import java.util.SimpleTimeZone
import java.util.TimeZone
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Gives null instead of throwing when the text doesn't match df's pattern.
 */
fun String.asISO8601Date(): Date? = TimeUtils.parseISO8601(this)

object TimeUtils : KoinComponent {

  internal val TAG = TimeUtils::class.java.simpleName

  // A fixed UTC pattern with milliseconds and no zone suffix, used both to parse and to produce
  // the machine date strings below, so a string like "2020-01-01T00:00:00Z" without ".SSS" parses
  // to null. It is a public var, so reassigning it changes the result for every caller.
  var df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).apply {
    timeZone = SimpleTimeZone(SimpleTimeZone.UTC_TIME, "UTC")
  }

  // No time zone is set on this or simpleDateFormat, so both format in the device's default zone.
  private var localDateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

  private var simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

  private val monthFormat = SimpleDateFormat("MMM", Locale.US)

  // Built with the locale current at creation; resetFormattersLocale rebuilds it so later output
  // follows a changed default locale.
  private var shortTimeFormatter: DateFormat = DateFormat.getTimeInstance(DateFormat.SHORT)

  // Created on the first call to getFormattedDateToDate and reused afterwards, with its
  // StringBuilder cleared on each call.
  private var formatter: Formatter? = null

  /**
   * First access seeds the subject from the stored zone name, if any, and starts a lookup whose
   * result is emitted and persisted for later starts.
   */
  private val timeZone: BehaviorSubject<TimeZone> by lazy {
    val subject = BehaviorSubject.create<TimeZone>()

    // A stored name lets subscribers get a zone at once; with none stored, firstOrError callers
    // wait until the lookup below emits.
    Registry.timezoneName?.let { TimeZone.getTimeZone(it) }?.let { subject.onNext(it) }

    // The lookup runs once per process, on first access; a failure is only logged and leaves the
    // seeded value, if any, in place.
    updateTimeZone().doOnSuccess { subject.onNext(it) }.subscribeLoggingErrors("UpdateTimeZone")

    subject
  }

  fun resetFormattersLocale() {
    shortTimeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT)
  }

  fun parseISO8601(string: String): Date? {
    return try {
      df.parse(string)
    } catch (e: Exception) {
      null
    }

  }

  /**
   * Gets the time in a city.
   */
  private fun getFormattedCityTime(tz: TimeZone, withWeekDay: Boolean = false): Single<String> {

    return Single.fromCallable { getFomattedTime(tz, withWeekDay) }
  }

  private fun getFomattedTime(tz: TimeZone, withWeekDay: Boolean = false): String {
    // The calendar holds the current instant in tz, so the weekday below is the day in that zone,
    // not on the device.
    val calendar = GregorianCalendar(tz)
    // Uses a copy of the shared formatter, so direct uses of shortTimeFormatter keep their own zone.
    val zoneFormatter = shortTimeFormatter.clone() as DateFormat
    zoneFormatter.timeZone = tz
    val format = zoneFormatter.format(calendar.time)

    return if (withWeekDay) {
      // Example: Monday 3:45 PM in tz gives "MON, 3:45 PM" with withWeekDay and "3:45 PM" without;
      // weekday names follow the default locale.
      val weekDay = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault())
      "%s, %s".format(weekDay, format).toUpperCase()
    } else {
      format.toUpperCase()
    }

  }

  /**
   * Gets the time in the entity's time zone.
   */
  fun getFormattedLocalTime(withWeekDay: Boolean = false): Single<String> {
    // Waits until the subject holds a zone, then formats the current time in it; later zone
    // updates don't affect this Single.
    return timeZone.firstOrError().map { tz ->
      getFomattedTime(tz, withWeekDay)
    }

  }

  // Same as getFormattedLocalTime with withWeekDay left false.
  fun getNewFormattedLocalTime(): Single<String> {
    return timeZone.firstOrError().map { tz ->
      getFomattedTime(tz)
    }

  }

  /**
   * Updates the time zone for a location.
   */
  private fun updateCityZone(lat: Double, lon: Double): Single<TimeZone> {
    // Each successful lookup also overwrites the stored zone name, including city lookups from
    // updateCityClockInTextViewEveryMinute, and that name seeds the timeZone subject on the next
    // start.
    return API.getTimeZone(lat, lon)
        .map {
          val tz = TimeZone.getTimeZone(it)
          tz ?: throw RuntimeException("Zone Name '$it' didn't parse.")
          Log.d(TAG, "Time Zone: $it -> $tz")
          Registry.timezoneName = it
          tz
        }
  }

  /**
   * Updates the time zone for an Entity.
   */
  fun updateTimeZone(): Single<TimeZone> {
    // Without an entity location no network call is made and the device's default zone is
    // returned.
    val location = EntityRepository.getEntity()?.location
    return if (location == null) {
      Log.w(TAG, "No EntityLocation; No Coordinate contact on Entity. Returning Default TimeZone.")
      Single.just(TimeZone.getDefault())
    } else {
      updateCityZone(location.latitude, location.longitude)
    }

  }

  /**
   * Formats the range between two days.
   *
   * @param start : start date of the range
   * @param end : end date of the range
   */

  fun getFormattedDateToDate(start: Calendar, end: Calendar): String {
    // One Formatter is shared across calls; clearing its StringBuilder keeps the previous range
    // out of this result.
    if (formatter == null) formatter = Formatter(StringBuilder())
    else (formatter!!.out() as StringBuilder).setLength(0)

    val timeZone = start.timeZone
    // The zone label comes from start only, picked for daylight or standard time at start's
    // instant, and is handed to DateUtils as the zone for both ends of the range.
    val timezoneId = timeZone.getDisplayName(timeZone.inDaylightTime(start.time), TimeZone.SHORT, Locale.US)
    DateUtils.formatDateRange(null, formatter!!, start.timeInMillis, end.timeInMillis + 1,
        DateUtils.FORMAT_SHOW_DATE or
            DateUtils.FORMAT_ABBREV_ALL, timezoneId)

    val string = formatter!!.toString()
    // For Portuguese the connective is dropped, so "5 de jan" becomes "5 jan";
    // getFormattedDateTime does the same.
    if (Locale.getDefault().language == "pt") return string.replace(" de ", " ")
    return string
  }

  /**
   * Get the date, month and year.
   */
  fun getFormattedDate(calendar: Calendar): String {
    // The date-only overloads pass showTime false; the getFormattedDateTime overloads pass true.
    return getFormattedDateTime(calendar.timeInMillis, false)

  }

  fun getFormattedDate(date: Date): String {
    return getFormattedDateTime(date.time, false)

  }

  fun getFormattedDateTime(calendar: Calendar): String {
    return getFormattedDateTime(calendar.timeInMillis, true)
  }

  fun getFormattedDateTime(date: Date): String {
    return getFormattedDateTime(date.time, true)
  }

  private fun getFormattedTime(date: Date = Date()): String {
    return shortTimeFormatter.format(date)
  }

  fun getFormattedDateTime(timeInMillis: Long, showTime: Boolean): String {
    // Always shows an abbreviated date with the year; showTime adds a 24-hour time. No zone is
    // passed, so DateUtils uses the device default.
    val formatDateTime = DateUtils.formatDateTime(null, timeInMillis,
        DateUtils.FORMAT_ABBREV_ALL or
            DateUtils.FORMAT_SHOW_DATE or
            DateUtils.FORMAT_SHOW_YEAR or
            (if (showTime) DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_24HOUR else 0))

    if (Locale.getDefault().language == "pt") return formatDateTime.replace(" de ", " ")
    return formatDateTime
  }

  /**
   * Calculates days difference between 2 Calendar days.
   *
   * @param day1 first calendar day
   * @param day2 second calendar day
   * @return diff in days between the two calendar days
   */
  @JvmStatic
  fun daysDiff(day1: Calendar, day2: Calendar): Int {
    // Works on clones so the year stepping below leaves the callers' calendars unchanged.
    var dayOne = day1.clone() as Calendar
    var dayTwo = day2.clone() as Calendar

    if (dayOne[Calendar.YEAR] == dayTwo[Calendar.YEAR])
      // Within one year it is the plain day-of-year gap, e.g. days 40 and 10 give 30, in either
      // order.
      return abs(dayOne[Calendar.DAY_OF_YEAR] - dayTwo[Calendar.DAY_OF_YEAR])

    // Keep the later day in dayOne
    if (dayTwo[Calendar.YEAR] > dayOne[Calendar.YEAR]) {
      val temp = dayTwo
      dayTwo = dayOne
      dayOne = temp
    }

    val laterDayOfYear = dayOne[Calendar.DAY_OF_YEAR]

    var extraDays = 0

    // Steps the later date back a year at a time and adds the length of each year it lands in.
    // Example: 2023-12-31 and 2024-01-02 are swapped, laterDayOfYear is 2, one step adds 365 for
    // 2023, and the result is 365 - 365 + 2 = 2.
    while (dayOne[Calendar.YEAR] > dayTwo[Calendar.YEAR]) {
      dayOne.add(Calendar.YEAR, -1)
      extraDays += dayOne.getActualMaximum(Calendar.DAY_OF_YEAR)
    }

    return extraDays - dayTwo[Calendar.DAY_OF_YEAR] + laterDayOfYear
  }

  /**
   * Get current date.
   */
  fun getNowDate(): String {
    // Current instant as a UTC string in df's pattern, the same form parseISO8601 reads back.
    val date = Date()
    return df.format(date)
  }

  /**
   * Get string value of date.
   */
  fun getDateAsString(date: Date): String {
    return df.format(date)
  }

  /**
   * Get string value of date/calendar.
   */
  fun getDateAsString(calendar: Calendar): String {
    return df.format(calendar.time)
  }

  @JvmStatic
  fun getDateAsStringForHumansAndMachines(date: Date = Date()): String {
    return localDateTimeFormat.format(date)
  }

  fun getSimpleDateAsStringForHumansAndMachines(date: Date): String {
    return simpleDateFormat.format(date)
  }

  /**
   * Get current date from specified dateFormat.
   */
  fun getNowDate(df: SimpleDateFormat): String {
    // Formats with the caller's format, so its own zone and locale apply, not df's.
    var date = Date(System.currentTimeMillis())
    return df.format(date)
  }

  /**
   * Get short name for month of a calendar entity.
   */
  fun getMonth(date: Calendar): String {
    // Locale.US fixes English abbreviations such as "Jan" whatever the device language.
    return monthFormat.format(date.time)
  }

  @JvmStatic
  fun simpleUpdateTime(context: Context, lifecycleProvider: LifecycleOwner, timeView: TextView) {
    // Refreshes the entity time, with weekday, on every tick while the owner is started.
    updateEveryMinute(context, lifecycleProvider) {
      getFormattedLocalTime(true)
          .observeOn(AndroidSchedulers.mainThread())
          .doOnSuccess { timeView.text = it }
          .subscribeLoggingErrors("simpleUpdateTime")
    }

  }

  @JvmStatic
  fun setupClock(context: Context, lifecycleProvider: LifecycleOwner, textView: TextView, color: Int) {
    textView.setTextColor(color)
    textView.isAllCaps = true
    // Stays hidden until the first formatted time arrives; applyEntityTimeToTextView makes it
    // visible.
    textView.visibility = View.GONE
    textView.compoundDrawablePadding = (5 * ImageUtils.density).roundToInt()

    // Clock icon limited to 12dp on each side
    val clockIcon = Image.icon(R.drawable.ic_clock)
    // 12 dp in pixels, e.g. 36 at density 3.
    val iconSize = (12 * ImageUtils.density).roundToInt()
    clockIcon.crop = false
    clockIcon.maxWidth = iconSize
    clockIcon.maxHeight = iconSize
    clockIcon.crop = true
    clockIcon.clipPathForCrop = null
    clockIcon.tint(color)
        .placeOn(textView, CompoundPlacement.LEFT)

    updateEntityClockInTextViewEveryMinute(context, lifecycleProvider, textView)
  }

  /** @see[updateEntityClockInTextViewEveryMinute] */
  @JvmStatic
  fun updateEntityClockInTextViewEveryMinute(context: Context, lifecycleProvider: LifecycleOwner, textView: TextView) = updateEveryMinute(context, lifecycleProvider) {
    // This overload ties ticking to the owner's lifecycle; the one without a LifecycleOwner runs
    // until its Disposable is disposed.
    applyEntityTimeToTextView(textView)
  }

  @JvmStatic
  fun updateLocalClockInTextViewEveryMinute(context: Context, textView: TextView) = updateEveryMinute(context) {
    applyLocalTimeToTextView(textView)
  }

  // The city zone is looked up once, the text is cleared at subscription, and each tick fills it
  // with the time in that fixed zone. If the lookup fails, the error is logged and no ticking
  // starts.
  @JvmStatic
  fun updateCityClockInTextViewEveryMinute(context: Context, textView: TextView, lat: Double, lon: Double) =
      updateCityZone(lat, lon)
          .doOnSubscribe { textView.text = "" }
          .flatMapCompletable { tz ->
            updateEveryMinuteObs(context) {
              applyCityTimeToTextView(textView, tz)
            }.ignoreElements()

          }
          .subscribeLoggingErrors("updateEveryMinute")

  /** @see[updateEveryMinute] */
  @JvmStatic
  fun updateEntityClockInTextViewEveryMinute(context: Context, textView: TextView) = updateEveryMinute(context) {
    applyEntityTimeToTextView(textView)
  }

  private fun applyCityTimeToTextView(textView: TextView, tz: TimeZone) {
    getFormattedCityTime(tz)
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSuccess {
          textView.visibility = View.VISIBLE
          textView.text = it
        }
        .subscribeLoggingErrors("setupClock")
  }

  private fun applyEntityTimeToTextView(textView: TextView) {
    getFormattedLocalTime()
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSuccess {
          textView.visibility = View.VISIBLE
          textView.text = it
        }
        .subscribeLoggingErrors("setupClock")
  }

  private fun applyLocalTimeToTextView(textView: TextView) {
    // Uses the device default zone, unlike the entity and city variants, and posts to the UI
    // thread itself instead of observing on the main scheduler.
    CodeUtils.runOnUIThread {
      textView.visibility = View.VISIBLE
      textView.text = shortTimeFormatter.format(Date())
    }
  }

  /** It will update every minute and call the result. */
  @JvmStatic
  private fun updateEveryMinute(context: Context, lifecycleProvider: LifecycleOwner,
                                runnable: () -> Unit): Disposable {

    // Takes lifecycle events up to and including ON_DESTROY. Each ON_START starts a minuteTicks
    // stream that ends at the next ON_STOP, so the runnable only runs while the owner is started,
    // and a restart opens a fresh stream.
    return AndroidLifecycle.createLifecycleProvider(lifecycleProvider).lifecycle()
        .takeUntil(Predicate<Lifecycle.Event> { it == Lifecycle.Event.ON_DESTROY })
        .filter { Lifecycle.Event.ON_START == it }
        .flatMap { minuteTicks(context).bindUntilEvent(lifecycleProvider, Lifecycle.Event.ON_STOP) }
        .doOnNext { runnable() }
        .subscribeLoggingCompletion("updateEveryMinute")
  }

  @JvmStatic
  private fun updateEveryMinute(context: Context, runnable: () -> Unit) = updateEveryMinuteObs(context, runnable)
      .subscribeLoggingCompletion("updateEveryMinute")

  private fun updateEveryMinuteObs(context: Context, runnable: () -> Unit) = minuteTicks(context)
      .doOnNext { runnable() }

  /** Subscribes ignoring the value, logging subscription, disposal and errors. */
  private fun <T> Single<T>.subscribeLoggingErrors(msg: String): Disposable {
    // The logging hooks are added only when canLog is true. Values are discarded and errors go to
    // logError, so a failed Single never reaches RxJava's default error handler.
    var single = this
    if (canLog) single = single.doOnSubscribe { logSubscribe(TAG, msg) }
    if (canLog) single = single.doOnDispose { logDisposed(TAG, msg) }
    return single.subscribe(Functions.emptyConsumer(), Consumer<Throwable> { logError(TAG, msg, it) })
  }

  /** Subscribes logging subscription, disposal and errors. */
  private fun Completable.subscribeLoggingErrors(msg: String): Disposable {
    var completable = this
    if (canLog) completable = completable.doOnSubscribe { logSubscribe(TAG, msg) }
    if (canLog) completable = completable.doOnDispose { logDisposed(TAG, msg) }
    return completable.subscribe(Functions.EMPTY_ACTION, Consumer<Throwable> { logError(TAG, msg, it) })
  }

  /** Subscribes ignoring the values, logging subscription, errors and completion. */
  private fun <T> Observable<T>.subscribeLoggingCompletion(msg: String): Disposable {
    var observable = this
    // Unlike the Single and Completable variants, this one logs completion but not disposal.
    if (canLog) observable = observable.doOnSubscribe { logSubscribe(TAG, msg) }
    return observable.subscribe(Functions.emptyConsumer(),
        Consumer<Throwable> { logError(TAG, msg, it) },
        Action { logCompleted(TAG, msg) })
  }

  private fun logSubscribe(tag: String, msg: String) {
    // Marks subscriptions made on the main thread.
    Log.v(tag, msg + " [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "")
  }

  private fun logDisposed(tag: String, msg: String) {
    Log.v(tag, "$msg [Disposed]")
  }

  private fun logCompleted(tag: String, msg: String) {
    Log.d(tag, "$msg: completed")
  }

  private fun logError(tag: String, msg: String, e: Throwable) {
    // A CompositeException is logged as its summary plus one line, with stack trace, for each
    // inner exception.
    if (e is CompositeException) {
      Log.w(tag, "$msg: error: ${e.message}")
      for (exception in e.exceptions) {
        Log.w(tag, "  \\--> $msg: error ${exception.message}", exception)
      }
    } else {
      Log.w(tag, "$msg: error: $e", e)
    }
  }

}
