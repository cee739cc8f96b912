package com.zalletra.services

import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.misc.BaseDaoEnabled
import com.j256.ormlite.table.DatabaseTable
import com.renleren.common.utils.Id
import com.renleren.common.utils.LocalizationUtils
import com.zalletra.app.IConfiguration
import com.zalletra.app.T
import com.zalletra.common.Registry
import com.zalletra.screens.model.AppScreen
import com.zalletra.screens.model.AppView
import com.zalletra.screens.model.ScreenType

/**
 * The app's configuration as stored (one row): the entity, the app's colours and images, the
 * screens and the languages. [id] is the app id.
 */
@DatabaseTable(tableName = "Configuration")
class Configuration(
        @DatabaseField(id = true) override var id: Int = 0,
        @DatabaseField override var entityId: Int = 0,
        @DatabaseField var nameCode: String? = null,
        @DatabaseField var descriptionCode: String? = null,
        @DatabaseField var entityTypeId: Int = 0,
        @DatabaseField var logoBC: String? = null,
        @DatabaseField var logoSC: String? = null,
        @DatabaseField var applicationId: Int = 0,
        @DatabaseField var hexBackground: Int = 0,
        @DatabaseField var hexMain: Int = 0,
        @DatabaseField var hexMainText: Int = 0,
        @DatabaseField var hexSecondary: Int = 0,
        @DatabaseField var hexSubtitle: Int = 0,
        @DatabaseField var hexInactive: Int = 0,
        @DatabaseField var multimediaBackground: String? = null,
        @DatabaseField var multimediaSplashScreen: String? = null,
        @DatabaseField(dataType = DataType.SERIALIZABLE) var screens: ArrayList<AppScreen> = ArrayList(),
        /** The language codes, comma separated. */
        @DatabaseField var availableLanguages: String? = null
) : BaseDaoEnabled<Configuration, Int>(), IConfiguration, Id<Int> {

    override val entityType: EntityType get() = EntityType.fromId(entityTypeId)

    val name: String get() = T(nameCode)

    val description: String? get() = descriptionCode?.let { T(it) }

    /** The group of this app: the entity itself for a group, the group the member was chosen from otherwise. */
    override val groupId: Int?
        get() = if (entityType == EntityType.GROUP) entityId else Registry.originalEntityId

    val langs: List<LocalizationUtils.Lang>
        get() = availableLanguages.orEmpty().split(",").map { it.trim() }.filter { it.isNotEmpty() }.map { LocalizationUtils.Lang(it) }

    /** A member of a group can go back to the group and choose another one. */
    fun canChangeMember(): Boolean = entityType == EntityType.GROUP_MEMBER && Registry.hasChosenMember

    fun getScreen(id: Int): AppScreen? = screens.firstOrNull { it.id == id }

    fun getScreen(type: ScreenType): AppScreen? = screens.firstOrNull { it.type == type }

    fun getView(screenId: Int, viewId: Int): AppView? = getScreen(screenId)?.getView(viewId)

    /** The request types of this configuration, as stored. */
    val requestTypes: List<RequestType>
        get() = try {
            RequestType.forConfiguration(this)
        } catch (e: Exception) {
            emptyList()
        }

    fun getRequestTypeById(id: Int): RequestType? = requestTypes.firstOrNull { it.id == id }

    /** The stored rating type with this id, or null. */
    fun getRatingType(id: Int): RatingTypes? = try {
        RatingTypes.forConfiguration(this.id).firstOrNull { it.id == id }
    } catch (e: Exception) {
        null
    }

    override fun getRequestNameById(id: Int): String? = getRequestTypeById(id)?.name

    override fun toString(): String =
            "Configuration(id=$id, entityId=$entityId, nameCode=$nameCode, entityType=$entityType, screens=${screens.size}, languages=$availableLanguages)"
}
