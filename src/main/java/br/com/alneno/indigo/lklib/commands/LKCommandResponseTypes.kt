/*
 * Holds the textual response codes used by the command layer, grouped as success codes beginning
 * with "OK" and error codes beginning with "E". Most codes are four characters, but
 * ERRRR_NOT_CONFIGURED's "ECONF" has five.
 */
package br.com.alneno.indigo.lklib.commands

internal object LKCommandResponseTypes {
    /**
     * There are three success variants; "OKTM" and "OKAO" are distinct from "OKOK", so a check for
     * "OKOK" alone would not match them.
     */
    const val COMMAND_SUCCESSFUL = "OKOK"
    const val COMMAND_SUCCESFUL_TIMER = "OKTM"
    const val COMMAND_SUCCESSFUL_OPEN_WARNING = "OKAO"

    const val ERROR_CHECKSUM = "ECKS"
    const val ERROR_COMMAND = "ECMD"
    const val ERROR_MESSAGE_SIZE = "EMSS"
    const val ERROR_MESSAGE_LONG = "EMSL"
    const val ERROR_NOT_CONFIGURED = "EUNC"
    const val ERROR_PERMISSION = "EPER"
    const val ERROR_CUST_ADDR = "ECIA"
    const val ERROR_CUST_ERROR = "ECER"
    const val ERRRR_NOT_CONFIGURED = "ECONF"
    const val ERRRR_CUST_SIZE = "ECSZ"
    const val ERRRR_PERM_NOT_FOUND = "EPNF"
    const val ERRRR_PERM_ALREADY_SET = "EPAS"
    const val ERRRR_PERM_NOT_VALID = "EPNV"
    const val ERROR_DOOR_OPEN = "EDOP"
    const val ERROR_ALREADY_CONF = "EALC"
    const val ERROR_TIME_OUT = "ETMO"
    const val ERROR_ALREADY_UNLK = "EALU"
    const val ERROR_NO_LOG = "ENOL"
    const val ERROR_LOG_NOT_FOUND = "ENFL"
    const val ERROR_GENERIC = "ERRO"


    const val ERROR_FINGERPRINT_ALREADY_SET = "EFAS"


    /**
     * This last group is marked internal explicitly, the same visibility the object itself already
     * has.
     */
    internal const val ERROR_SIGNATURE = "ESIG"
    internal const val ERROR_SIGNATURE_SYNC = "ESYN"
    internal const val ERROR_SCHED_INVALID = "ESTI"
    internal const val ERROR_SCHED_RUNNING = "ESRU"
    internal const val ERROR_SCHED_STOP = "ESST"
    internal const val ERROR_VALID_DURATION = "EDUR"
    internal const val ERROR_VALID_MODE = "EMOD"
}
