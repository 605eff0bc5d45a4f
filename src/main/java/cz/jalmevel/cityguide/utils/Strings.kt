package cz.jalmevel.cityguide.utils

/**
 * The decimal number in this string as binary, left-padded with zeros to [length].
 */
fun String.toBinary(length: Int): String = toInt().toString(2).padStart(length, '0')
