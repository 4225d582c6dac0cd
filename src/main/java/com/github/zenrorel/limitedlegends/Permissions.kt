/*
 * Holds constant permission node strings, one per mod command, all under the
 * limitedlegends.command prefix.
 */
package com.github.zenrorel.limitedlegends

object Permissions {
    const val BACKFILL = "limitedlegends.command.backfill"
    const val CHECK = "limitedlegends.command.check"
    const val FIND = "limitedlegends.command.find"
    const val LIST = "limitedlegends.command.list"
    const val LIMIT = "limitedlegends.command.limit"
}
