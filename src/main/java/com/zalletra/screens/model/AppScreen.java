/*
 * Serializable model of an app screen read through Gson field names, holding its views, display
 * order, flags and localization codes for name and header. Name, English name, header and
 * translation status are each resolved through Localization from the stored codes at call time.
 * The screen type is derived lazily from the code when absent and then stored, and getImage may
 * fall back to the entity background. Because equals, hashCode and toString go through these
 * getters, they can set the type field and read the entity repository. The makeScreen factories
 * build screens locally from a name or a view.
 */
package com.zalletra.screens.model;

import com.renleren.common.utils.CFListUtils;
import com.google.gson.annotations.SerializedName;
import com.zalletra.services.EntityRepository;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

import pt.beware.common.Localization;

public class AppScreen implements Serializable {
    private int id;
    private String code;
    String icon;
    private String image;
    @SerializedName("name") private String nameCode;
    private ArrayList<AppView> views;
    @SerializedName("_a") private ScreenType type;
    private int displayOrder;
    private boolean isSystemScreen;
    private String timeChange;
    private boolean requireStayToOpen;
    String headerText;

    /**
     * Linear scan returning the first view with this id, or null if none matches.
     */
    public AppView getView(int id) {
        for (AppView view : getViews()) {
            if (view.getId() == id) return view;
        }
        return null;
    }

    /**
     * Same scan by type; when several views share a type, the earliest in the list wins.
     */
    public AppView getView(ViewType type) {
        for (AppView view : getViews()) {
            if (view.getType() == type) return view;
        }
        return null;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return Localization.tf(nameCode);
    }

    public String getNameEN() {
        return Localization.tfEN(nameCode);
    }

    /**
     * True when Localization has a non-null entry for the name code.
     */
    public boolean isTranslated() {
        return Localization.tOrNull(nameCode) != null;
    }

    public String getHeader() {
        return Localization.tOrNull(headerText);
    }

    /**
     * Only name and views are set; every other field keeps its default, e.g. id 0 and type null
     * until getType derives it from the code, which is null here.
     */
    public static AppScreen makeScreen(String name, ViewType type) {
        AppScreen s = new AppScreen();
        s.nameCode = name;
        s.views = CFListUtils.list(AppView.makeView(type));
        return s;
    }

    public static AppScreen makeScreen(String name, AppView... views) {
        AppScreen s = new AppScreen();
        s.nameCode = name;
        s.views = CFListUtils.list(views);
        return s;
    }

    public static AppScreen makeScreen(AppView view) {
        AppScreen s = new AppScreen();
        // The screen takes its name code from the view it wraps.
        s.nameCode = view.getNameCode();
        s.views = CFListUtils.list(view);
        return s;
    }

    public int getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * An explicit image wins. Otherwise only ENTITY screens fall back to the entity background.
     * The check goes through getType(), so a type derived from code is used too.
     */
    public String getImage() {
        if (image != null) return image;
        if (getType() == ScreenType.ENTITY) return EntityRepository.getEntity().getMultimediaBackground();
        return null;
    }

    public ArrayList<AppView> getViews() {
        return views;
    }

    public boolean getRequireStayToOpen() {
        return requireStayToOpen;
    }

    public ScreenType getType() {
        // Computed from the code and stored on first call; if fromCode gives null the field stays
        // null and is recomputed on each call.
        if (type == null) type = ScreenType.fromCode(getCode());

        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof AppScreen)) return false;
        AppScreen other = (AppScreen) o;
        // canEqual lets a subclass refuse equality with a plain AppScreen; asking the other object
        // keeps the result the same in both directions.
        if (!other.canEqual(this)) return false;
        if (getId() != other.getId()) return false;
        if (!Objects.equals(getIcon(), other.getIcon())) return false;
        if (!Objects.equals(getImage(), other.getImage())) return false;
        if (!Objects.equals(getType(), other.getType())) return false;
        if (displayOrder != other.displayOrder) return false;
        if (isSystemScreen != other.isSystemScreen) return false;
        if (requireStayToOpen != other.requireStayToOpen) return false;
        if (!Objects.equals(timeChange, other.timeChange)) return false;
        // Views are not compared, so screens that differ only in their views are equal; hashCode
        // leaves them out likewise.
        if (!Objects.equals(nameCode, other.nameCode)) return false;
        if (!Objects.equals(headerText, other.headerText)) return false;
        return Objects.equals(getCode(), other.getCode());
    }

    @Override
    public int hashCode() {
        // Same fields as equals, combined as result * 59 + field; booleans add 79 for true and 97
        // for false.
        final int prime = 59;
        int result = 1;
        result = result * prime + getId();
        result = result * prime + hashOf(getIcon());
        result = result * prime + hashOf(getImage());
        result = result * prime + hashOf(getType());
        result = result * prime + displayOrder;
        result = result * prime + (isSystemScreen ? 79 : 97);
        result = result * prime + (requireStayToOpen ? 79 : 97);
        result = result * prime + hashOf(timeChange);
        result = result * prime + hashOf(nameCode);
        result = result * prime + hashOf(headerText);
        result = result * prime + hashOf(getCode());
        return result;
    }

    // null values hash to 43
    private static int hashOf(Object o) {
        return o == null ? 43 : o.hashCode();
    }

    protected boolean canEqual(Object o) {
        return o instanceof AppScreen;
    }

    @Override
    public String toString() {
        // Prints id and type only; calling getType here can store the derived type.
        return "AppScreen(" + getId() + ", " + getType() + ")";
    }
}
