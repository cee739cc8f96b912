/*
 * Builds the shared header logo view, applies the app's default text style and chooses the UI
 * language from the configured list. All logo views share one static listener and the static
 * sLastLogoHeight. Each new view starts at the last measured height. Each completed image load
 * recomputes that height from the image's aspect ratio and the screen width, then resizes the view
 * that loaded it. Language selection reads the configured languages, picks one from the current,
 * system and fallback locales, and passes its code to setCorrectLanguageAndSystemLanguageIfGP.
 */
package com.zalletra.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renleren.common.extensions.ContextExtensionsKt;
import com.renleren.common.extensions.ViewExtensions;
import com.renleren.common.utils.CodeUtils;
import com.renleren.common.utils.ImageLoadingErrorLogger;
import com.renleren.common.utils.LocalizationUtils;
import com.renleren.common.utils.LocalizationUtils.Lang;
import com.renleren.common.utils.Log;
import com.renleren.common.utils.TripleTapTouchListener;
import com.renleren.common.utils.UIL;
import com.zalletra.Pin;
import com.zalletra.R;
import com.zalletra.services.ConfigurationManager;
import com.zalletra.services.EntityRepository;
import com.zalletra.settings.SettingsAdapter;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;
import java.util.Locale;

import pt.beware.common.Localization;

/**
 * Common set up code
 */
public final class SetupHelpers {
    /**
     * Height in pixels of the most recently loaded logo, 0 until the first load completes;
     * setupLogoView reads it so new views open at the expected size.
     */
    static int sLastLogoHeight;
    public static final String NO_BACK = "NO_BACK";
    private SetupHelpers() {}

    private static final String TAG = SetupHelpers.class.getSimpleName();


    public static int getLastLogoHeight() {
        return sLastLogoHeight;
    }


    public static ImageView getLogoView(Activity activity) {
        return setupLogoView(new ImageView(activity));
    }


    /**
     * One listener instance serves every logo view; it works only on the view passed to each
     * callback and keeps no per-view state.
     */
    private static SimpleImageLoadingListener sLogoLoadingListener = new SimpleImageLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    ImageLoadingErrorLogger.log(TAG, imageUri, failReason);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage == null) {
                        Log.w(TAG, "SimpleImageLoadingListener loaded image (" + imageUri + ") is null");
                        return;
                    }
                    // Scales the image to full screen width at its own aspect ratio, rounding up;
                    // e.g. a 200x100 image on a 1080-pixel-wide screen gives ceil(0.5 * 1080) =
                    // 540.
                    sLastLogoHeight = (int) Math.ceil(1f * loadedImage.getHeight() / loadedImage.getWidth() * view.getResources().getDisplayMetrics().widthPixels);
                    // Layout and fade-in are redone only when the height changed, so a view
                    // already sized from sLastLogoHeight just shows the image.
                    if (view.getLayoutParams().height != sLastLogoHeight) {
                        view.getLayoutParams().height = sLastLogoHeight;
                        view.requestLayout();
                        FadeInBitmapDisplayer.animate(view, 200);
                    }
                }
            };


    public static ImageView setupLogoView(ImageView logoView) {
        logoView.setBackgroundColor(Color.WHITE);

        ViewGroup.LayoutParams layoutParams = logoView.getLayoutParams();
        // Existing params are reused; otherwise AbsListView.LayoutParams are created, the type
        // list views expect for their child and header views.
        if (layoutParams != null) layoutParams.height = sLastLogoHeight;
        else logoView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, sLastLogoHeight));
        logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The logo URI comes from the current entity, so EntityRepository must hold one before
        // this runs.
        String logoUrl = UIL.getUri(EntityRepository.getEntity().getLogoBC());
        UIL.load(logoUrl, logoView, sLogoLoadingListener);

        // On triple tap, show the PIN dialog.
        TripleTapTouchListener.set(logoView, v -> {
                Pin.showPinDialog(logoView.getContext());
                return true;
            });
        return logoView;
    }

    /**
     * Public and mutable, so a change affects every later setTextViewStyle call.
     */
    public static int sTypefaceMdpi = R.font.opensansregular;


    public static void setTextViewStyle(TextView tv) {
        // The float overload of setTextSize reads 15 as scaled pixels.
        tv.setTextSize(15);
        ViewExtensions.setFont(tv, sTypefaceMdpi);
    }


    public static void chooseBestLanguageConfig() {
        chooseBestLanguage(ConfigurationManager.getConfiguration().getLangs());
    }

    private static void chooseBestLanguage(List<Lang> langs) {
        Locale currentLocale = Localization.getCurrentLocale();

        // With no languages the app only logs and shows an error toast; localization is left as it
        // is.
        if (langs.isEmpty()) {
            Log.e(TAG, "Entity doesn't have any languages!");
            CodeUtils.toast("Error: No Languages!");
        } else if (langs.size() == 1) {
            // A single language is applied every time, even when it already matches the current
            // locale.
            setCorrectLanguageAndSystemLanguageIfGP(langs.get(0).getCode());
        } else {
            Lang bestLang = pickLang(langs);
            // Compares the code with Locale.toString(); a switch happens only on a mismatch or
            // when there is no current locale.
            if (currentLocale == null || !bestLang.getCode().equals(currentLocale.toString())) {
                setCorrectLanguageAndSystemLanguageIfGP(bestLang.getCode());
            }
        }
    }

    public static Lang pickLang(List<Lang> langs) {
        // Candidates go to Lang.getBest in order: current app locale, system locale, then the
        // first configured language as last fallback; null or empty input returns null.
        if (langs != null && !langs.isEmpty())
            return Lang.getBest(langs, Localization.getCurrentLocale(), LocalizationUtils.getSystemLocale(), langs.get(0).getLocale());
        else return null;
    }

    public static Lang pickLangPreferEn(List<Lang> langs) {
        // Same as pickLang, but English is tried before the first configured language.
        if (langs != null && !langs.isEmpty())
            return Lang.getBest(langs, Localization.getCurrentLocale(), LocalizationUtils.getSystemLocale(), Locale.ENGLISH, langs.get(0).getLocale());
        else return null;
    }

    /**
     * Applies the code to the app's localization first, publishes it as the app's current
     * language, then hands the same code to SettingsAdapter.
     */
    public static void setCorrectLanguageAndSystemLanguageIfGP(String bestLanguage) {
        Localization.setCorrectLanguage(bestLanguage);
        AppObservables.INSTANCE.getCurrentLanguage().onNext(new Lang(bestLanguage));
        SettingsAdapter.setSystemLangInBackgroundIfGuestPhone(ContextExtensionsKt.getAppContext(), bestLanguage);
    }
}
