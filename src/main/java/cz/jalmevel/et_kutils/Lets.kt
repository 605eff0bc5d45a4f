package cz.jalmevel.et_kutils

/**
 * Calls [block] when both values are non-null.
 */
fun <A, B, R> lets(a: A?, b: B?, block: (A, B) -> R): R? =
    if (a != null && b != null) block(a, b) else null
