/*
 * Deletes the regular files directly inside a directory, leaving subdirectories untouched.
 */
package com.renleren.common.utils

import java.io.File

fun File.deleteFilesFromDir() = if (isDirectory) {
	listFiles()?.filterNot { it.isDirectory }?.forEach { it.delete() }
} else null
