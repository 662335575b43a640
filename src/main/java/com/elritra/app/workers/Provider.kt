/*
 * A fixed set of provider constants, including UNKNOWN.
 */
package com.elritra.app.workers

enum class Provider {
    JILLIAN,
    DUMBALAG,
    FILEMOON,
    LULUDOO,
    UNKNOWN
}
