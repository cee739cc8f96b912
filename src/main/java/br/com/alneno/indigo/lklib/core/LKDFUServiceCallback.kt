/*
 * Receives a firmware update's progress percentage, an error message, or its completion.
 */
package br.com.alneno.indigo.lklib.core

interface LKDFUServiceCallback {

    fun onProgressChanged(progress: Int)

    fun onError(errorMsg: String)

    fun onCompleted()
}
