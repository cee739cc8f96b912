package com.zalletra.news

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.SimpleAdapter
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.renleren.common.extensions.canLog
import com.renleren.common.utils.ImageUtils
import com.zalletra.app.AppObservables
import com.zalletra.app.NavBar
import com.zalletra.app.t
import com.zalletra.common.PreCachingLinearLayoutManager
import com.zalletra.news.Adapters.NewsAdapter
import com.zalletra.news.Utils.ApiNews
import com.zalletra.news.Utils.Languages
import com.zalletra.news.Utils.NewsAnalytics
import com.zalletra.setElevation
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.news_main.*
import kotlin.math.roundToInt

class NewsActivity : AppCompatActivity() {

    companion object {
        private val TAG: String = NewsActivity::class.java.simpleName
        const val viewTypeAdvertising: Int = 1000
    }

    lateinit var newsAdapter: NewsAdapter

    private val disposables = CompositeDisposable()


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setupUI()
        activateUiLoading()
        getNewsByLang("")
    }

    override fun onResume() {
        super.onResume()
        NewsAnalytics.analytics.screen(this, "NEWS")
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    /**
     * Fetches the news for the given language (or for the current app language when empty, falling back to EN) and shows them in the list.
     */
    @SuppressLint("CheckResult")
    private fun getNewsByLang(language: String) {
        // With an empty argument the app's current locale language is uppercased, so "pt" becomes
        // "PT"; with no current language, "EN" is used.
        val lang = when (language) {
            "" -> AppObservables.currentLanguage.value?.locale?.language?.toUpperCase() ?: "EN"
            else -> language
        }
        // An app language that is not among the supported news languages falls back to "EN"; an
        // explicitly picked language is passed through unchecked.
        val newsLanguage = when (language) {
            "" -> if (lang in Languages.getLanguages().map { it.code }) lang else "EN"
            else -> language
        }
        // The spacing is 10 dp in pixels, so at density 2 the padding is 20 px.
        news_list.addItemDecoration(SpanDecoration((ImageUtils.density * 10).roundToInt(), true))
        // The request runs on the io scheduler and its callbacks on the main thread, because they
        // change views.
        var single = ApiNews().getAllNewsByLang(newsLanguage).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess { newsObject ->
                    newsAdapter = NewsAdapter(newsObject.filterNotNull(), this@NewsActivity)
                    // The news adapter is wrapped by AdAdapter, so every item count read from the
                    // list is the one AdAdapter reports.
                    news_list.adapter = AdAdapter("NEWS", this@NewsActivity, newsAdapter)
                    // This must come after the adapter is set, since the observer attaches to
                    // news_list.adapter and nothing is registered while that is null.
                    emptyStateDataObserver() // check if there's something to show. if not, display empty state
                    checkIfEmptyStateIsNeeded(news_list.adapter!!.itemCount) // in case the adapter return empty, display empty state instead of loading
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError {
                    emptyStateDataObserver() // check if there's something to show. if not, display empty state
                    checkIfEmptyStateIsNeeded(0) //in case of error, display empty state
                }
        // subscribe and dispose logging only when logging is enabled
        if (canLog) {
            single = single.doOnSubscribe(SubscribeLogConsumer(TAG, "Error when trying to get News"))
        }
        if (canLog) {
            single = single.doOnDispose(SubscribeLogAction(TAG, "Error when trying to get News"))
        }
        // Errors already reach doOnError above; this consumer only logs them, so the Single always
        // has an error handler.
        disposables.add(single.subscribe({}, SubscribeErrorConsumer(TAG, "Error when trying to get News")))
    }

    /**
     * Adapter data observer, will be checking if it should activate or deactivate empty state screen.
     * It will also deactivate loading screen. Will only hide it when the layout is already displaying news or empty state with text.
     */
    private fun emptyStateDataObserver() {

        news_list.adapter?.let { adapter ->

            adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                // Only onChanged is overridden; item range inserts and removals do not re-run the
                // check.
                override fun onChanged() {
                    super.onChanged()

                    checkIfEmptyStateIsNeeded(adapter.itemCount)
                }
            })
        }
    }


    /**
     * Will display loading screen and hide everything else.
     */
    private fun activateUiLoading() {

        // The empty-state text is set once, before loading, so it is in place whenever
        // checkIfEmptyStateIsNeeded shows it.
        val txt = t("Nothing_to_show")
        tv_empty_state.text = txt
        // will hide all items in the layout after putting text on empty state
        tv_empty_state.visibility = View.GONE
        news_list.visibility = View.GONE

        // will make loading screen visible
        ll_loading.visibility = View.VISIBLE
    }

    /**
     * Will check if there's anything to display in the adapter (empty state or items).
     * If there's nothing, will cancel loading view and display empty state
     * If there's something, will cancel loading and display the items.
     */
    private fun checkIfEmptyStateIsNeeded(newsCount: Int?) {

        // Loading is hidden for every count, including errors.
        ll_loading.visibility = View.GONE

        // A null count counts as non-empty and shows the list.
        if (newsCount == 0) {

            news_list.visibility = View.GONE

            tv_empty_state.visibility = View.VISIBLE

        } else {

            tv_empty_state.visibility = View.GONE

            news_list.visibility = View.VISIBLE
        }

    }

    private fun setupUI() {

        // This must run before any synthetic view access such as news_list or navbar, which finds
        // no views until the layout is set.
        setContentView(R.layout.news_main)

        news_list.layoutManager = PreCachingLinearLayoutManager(this)

        initNavbar(navbar)
    }

    private fun initNavbar(navbar: NavBar) {

        navbar.setBackButton()
        navbar.setTitle(t("News"))

        navbar.setForegroundColor(Color.BLACK)
        navbar.setBgColor(Color.WHITE)

        navbar.setElevation(true)
    }

    private fun newsPickLanguage() {

        val builder = AlertDialog.Builder(this)
        builder.setTitle(t("Label_wdaa_select_language"))
        val list = Languages.getLanguages().map { mapOf("name" to it.name, "code" to it.code) }
        val simpleAdapter = SimpleAdapter(
                this,
                list,
                R.layout.news_pick_lang_item,
                arrayOf("name", "code"), intArrayOf(R.id.lang_item)
        )
        // The item index follows the order of list, so list[i]["code"] is the code of the tapped
        // language.
        builder.setAdapter(simpleAdapter) { d, i -> getNewsByLang(list[i]["code"] as String) }
        builder.create()
        builder.show()
    }

}
