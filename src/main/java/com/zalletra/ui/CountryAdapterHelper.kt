/*
 * Loads the country list in the background, then on the UI thread wires an AutoCompleteTextView to
 * it: a filtering adapter for suggestions, a validator that accepts only exact country names and
 * otherwise infers one, and listeners for focus loss, clicks and selection. Each accepted,
 * inferred or picked country is pushed to selectedCountry, including Country.NONE when nothing
 * fits. countryIsValidated is only sent true, and only on an exact match. All listeners are
 * attached only once loading finishes, so input typed before then is checked only by the final
 * performValidation call.
 */
package com.zalletra.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.TextView
import bolts.Continuation
import bolts.Task
import com.renleren.common.extensions.stripAccents
import com.renleren.common.utils.CFArrayAdapter
import com.renleren.common.utils.Log
import com.zalletra.Countries
import com.zalletra.Country
import com.zalletra.closestMatches
import com.zalletra.match
import io.reactivex.subjects.BehaviorSubject
import java.util.Locale

class CountryAdapterHelper {
  companion object {
    private val TAG = CountryAdapterHelper::class.java.simpleName
  }

  /** When a country is entered manually, this is a string with the text entered and the match: "Por -> Portugal" */
  var inputCountry: String? = null

  /**
   * A BehaviorSubject replays the latest country to new subscribers, and it has no value until the
   * first choice.
   */
  val selectedCountry: BehaviorSubject<Country> = BehaviorSubject.create<Country>()

  val countryIsValidated: BehaviorSubject<Boolean> = BehaviorSubject.create<Boolean>()

  fun setupCountryAdapter(countryTextView: AutoCompleteTextView) {
    val context = countryTextView.context

    // Bolts runs the loading off the main thread; the continuation is passed UI_THREAD_EXECUTOR
    // because it touches views.
    val loadingCountriesTask = Task.callInBackground<Countries> { loadCountries(context) }

    loadingCountriesTask.onSuccess(Continuation<Countries, Any> { countriesTask ->
      val countries = countriesTask.result.countries

      val adapter = object : CFArrayAdapter<Country>(context, countries) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
          // Builds the closed row from the drop-down view and sets its text size to 14
          // (setTextSize(float) uses sp).
          val view = super.getDropDownView(position, convertView, parent) as TextView
          view.textSize = 14f
          return view
        }

        override fun filterItem(item: Country, prefixString: String): Boolean {
          // Accents are stripped from the typed prefix before Country.contains is checked.
          return item.contains(prefixString.stripAccents())
        }
      }

      countryTextView.setAdapter(adapter)

      countryTextView.validator = object : AutoCompleteTextView.Validator {

        override fun isValid(text: CharSequence?): Boolean {
          val typedText = text.toString()
          // Compares the full display string exactly, so "portugal" fails here and is then passed
          // to fixText.
          val country = countries.firstOrNull { it.toString() == typedText }
          if (country == null) return false
          selectedCountry.onNext(country)
          countryIsValidated.onNext(true)
          return true
        }

        // Try to infer country
        override fun fixText(invalidCharSeq: CharSequence): CharSequence {
          val input: String = invalidCharSeq.toString().trim()
          // Input of zero or one character clears the field and publishes nothing.
          if (input.length <= 1) return ""
          // Both are lazy, so match and closestMatches run only in the branch that reads them.
          val country by lazy { countries.match(input) }
          val nearest by lazy { countries.closestMatches(input).firstOrNull() }

          val output = when {
            // For example, "Po" uses countries.match; "Port" with the filter narrowed to two items
            // takes the first one, or nearest if the filter left none. An unfiltered adapter
            // (count equals size) gives null, and so Country.NONE.
            input.length == 2 -> country // Try to match only if 2 chars long
            input.length > 2 && adapter.count < countries.size -> // Filtered and has results? Nearest of filter results.
              adapter.takeIf { it.count > 0 }?.getItem(0) ?: nearest // Try to match first one on list
            else -> null // No hope
          } ?: Country.NONE // No match is "None"

          selectedCountry.onNext(output)
          // Input "Por" resolved to Portugal records "Por -> Portugal"; "portugal" gives null,
          // since equality ignores case.
          inputCountry = if (!input.equals(output.toString(), ignoreCase = true)) "$input -> $output" else null
          Log.i(TAG, "Fixed entered country $inputCountry")

          // NONE empties the field instead of showing its text.
          return if (output == Country.NONE) "" else output.toString()
        }
      }

      countryTextView.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
        if (!hasFocus) {
          // performValidation calls isValid and, if that returns false, replaces the text with
          // fixText's result.
          countryTextView.performValidation()
        }
      }

      countryTextView.setOnItemClickListener { _, _, position, _ ->
        Log.i(TAG, "countryTextView.onItemClickListener")
        selectedCountry.onNext(adapter.getItem(position))
      }

      countryTextView.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
          Log.i(TAG, "countryTextView.onItemSelectedListener")
          selectedCountry.onNext(adapter.getItem(position))
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
          Log.i(TAG, "countryTextView.onNothingSelected")
          // Clearing the selection publishes Country.NONE, so subscribers drop any earlier choice.
          selectedCountry.onNext(Country.NONE)
        }
      })


      // Text already present in an unfocused field gets validated at once, so the subjects receive
      // a value without waiting for a focus change.
      if (!countryTextView.isFocused && countryTextView.text.isNotEmpty()) {
        countryTextView.performValidation()
      }

    }, Task.UI_THREAD_EXECUTOR)
  }

  /**
   * Uses the default locale at load time.
   */
  private fun loadCountries(context: Context): Countries =
      Countries(context.resources, Locale.getDefault())
}
