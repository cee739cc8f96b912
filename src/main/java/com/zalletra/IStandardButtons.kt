/*
 * Declares the five standard UIButton properties every implementer must expose.
 */
package com.zalletra

interface IStandardButtons {
    val closeButton: UIButton
    val closeButtonNoAction: UIButton
    val profileButton: UIButton
    val settingsButton: UIButton
    val backButton: UIButton
}
