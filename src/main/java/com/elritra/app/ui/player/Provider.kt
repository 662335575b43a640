/*
 * Five fixed Provider values, one named UNKNOWN, visible only inside this module.
 */
package com.elritra.app.ui.player

internal enum class Provider { JILLIAN, DUMBALAG, FILEMOON, LULUDOO, UNKNOWN }
