/*
 * Holds one route screen's fields as an immutable value; equality, hashing and copy() are
 * generated from every constructor property.
 */
package pt.beware.RouteCore

/**
 * Distance, poiFenceRadius and executionTime are kept as strings, so callers must parse them
 * before doing any arithmetic.
 */
data class RouteScreens(
    val id: Int,
    val originalCollectionId: Int,
    val viewId: Int,
    val name: String,
    val description: String,
    val summary: String,
    val executionTime: String,
    val contentLevelId: Int,
    val locationId: Int,
    val multimedia: String,
    val color: String,
    val collectionTypeCode: String,
    val distance: String,
    val poiFenceRadius: String,
    val displayOrderNumber: Int,
    val appSectionCode: String,
    val requestTypeId: Int,
    val requestURL: String,
    val contentCategoryName: String,
    val contentCategoryIcon: String,
    val contentLevelName: String
)
