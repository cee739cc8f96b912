/*
 * Thin reflection helpers that look up public members by name and invoke them, either statically
 * on a class or on a receiver, plus no-argument instantiation by class name.
 */
package com.renleren.common.extensions

fun <T>Class<T>.reflectInvokeMethod(name: String): Any? = this.getMethod(name).invoke(null)

fun Any.reflectInvokeMethod(name: String): Any? = this.javaClass.getMethod(name).invoke(this)

/**
 * Parameter types come from each argument's runtime class, so an Int argument looks for an Integer
 * parameter.
 */
fun Any.reflectInvokeMethod(name: String, vararg args: Any): Any? = this.javaClass.getMethod(name, *args.map { it.javaClass }.toTypedArray()).invoke(this, *args)

fun Any.reflectSetField(name: String, value: Boolean) = this.javaClass.getField(name).setBoolean(this, value)

inline fun <reified T> instantiateClass(className: String): T = Class.forName(className).newInstance() as T
