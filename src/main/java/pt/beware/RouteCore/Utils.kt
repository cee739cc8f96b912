package pt.beware.RouteCore

import com.renleren.common.extensions.ASCIIfyPattern
import java.io.File
import java.text.Normalizer
import kotlin.jvm.JvmStatic

object Utils {

    var NO_INTERNET = "no_internet"

    /**
     * Lazy, so Core.context is read on the first path lookup, not when Utils loads.
     */
    private val externalFilesDir by lazy { Core.context.getExternalFilesDir(null) }

    @JvmStatic
    fun getFullPath(localPath:String?) : File? {
        localPath ?: return null
        // An absolute path is kept only if that file exists. Otherwise the path is resolved under
        // the external files dir.
        return (if (localPath.startsWith("/")) File(localPath).takeIf { it.exists() } else null) ?:
            File(externalFilesDir, localPath)
    }

    /** Ex: "Igreja do Mosteiro da Serra do Pilar" -> "Igreja_do_Mosteiro_da_Serra_do_Pilar" */
    @JvmStatic fun machinify(n: String) = Normalizer.normalize(n.trim().replace(" ", "_").replace("__", "_"), Normalizer.Form.NFD).replace(ASCIIfyPattern, "")

    /** True if it has a positive requestTypeId or a non-blank requestURL. */
    @JvmStatic
    fun isRequestable(requestable: Requestable): Boolean {
        return requestable.requestTypeId > 0 || !requestable.requestURL.isNullOrBlank()
    }
}
