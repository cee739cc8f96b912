/*
 * Abstracts posting a Runnable for execution, in the way each implementation chooses.
 */
package br.com.alneno.indigo.lklib.core

interface LKPostExecutionThread {
    fun post(runnable: Runnable)
}
