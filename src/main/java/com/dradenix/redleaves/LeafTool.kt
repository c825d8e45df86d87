/*
 * Gives season codes 0, 1 and 2 their own names; every other value, including negative ones, gets
 * the last name.
 */
package com.dradenix.redleaves

object LeafTool {
    var enabled: Boolean = false

    private val seasonNames = arrayOf("未着色", "染色期", "最佳观赏", "落叶期")

    fun getSeasonName(season: Int): String {
        return when (season) {
            0 -> seasonNames[0]
            1 -> seasonNames[1]
            2 -> seasonNames[2]
            else -> seasonNames[3]
        }
    }
}
