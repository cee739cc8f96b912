package com.zalletra.app

import java.io.File

/**
 * Serves this test's app a copy of the back office's data, in target/hotel-[name], with [settings]
 * lines put first in entity [entity]'s additional configs. Returns the copy, for further changes.
 */
fun hotelWithSettings(name: String, vararg settings: String, entity: Int = 7): File {
    val data = File("target/hotel-$name")
    data.deleteRecursively()
    File("stubs/backoffice/data").copyRecursively(data)
    val app = File(data, "entities/$entity/config/app.json")
    app.writeText(app.readText().replace("\"additionalConfigs\": \"", "\"additionalConfigs\": \"" + settings.joinToString("") { "$it\\n" }))
    System.setProperty("backoffice.data", data.absolutePath)
    return data
}
