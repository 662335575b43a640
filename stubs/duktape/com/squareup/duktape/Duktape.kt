package com.squareup.duktape

import org.mozilla.javascript.Context
import org.mozilla.javascript.ScriptableObject
import org.mozilla.javascript.Undefined

/**
 * Stand-in for duktape-android on the JVM, where its native library cannot load: it keeps the
 * create / evaluate / close calls and hands them on to Mozilla Rhino in interpreted mode.
 */
class Duktape private constructor(private val cx: Context, private val scope: ScriptableObject) {

    companion object {
        @JvmStatic
        fun create(): Duktape {
            val cx = Context.enter()
            cx.setOptimizationLevel(-1)
            cx.setLanguageVersion(Context.VERSION_ES6)
            return Duktape(cx, cx.initStandardObjects())
        }
    }

    /** JS strings come back as java.lang.String, undefined and null as null. */
    fun evaluate(script: String): Any? {
        val result = cx.evaluateString(scope, script, "duktape", 1, null)
        return when {
            result == null || Undefined.isUndefined(result) -> null
            result is CharSequence -> result.toString()
            else -> result
        }
    }

    fun close() = Context.exit()
}
