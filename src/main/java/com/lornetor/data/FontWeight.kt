/*
 * Maps a numeric weight string to a named weight whose value is that same number.
 */
package com.lornetor.data

internal enum class FontWeight(val value: Int) {
  UltraLight(100),
  Thin(200),
  Light(300),
  Regular(400),
  Medium(500),
  SemiBold(600),
  Bold(700),
  ExtraBold(800),
  Black(900);

  internal companion object {
    /**
     * Only the exact strings "100" to "900" in steps of 100 match, so null, "bold" or "450" all
     * give Regular (400).
     */
    fun convertFrom(weight: String?): FontWeight {
        return when (weight) {
            "100" -> UltraLight
            "200" -> Thin
            "300" -> Light
            "400" -> Regular
            "500" -> Medium
            "600" -> SemiBold
            "700" -> Bold
            "800" -> ExtraBold
            "900" -> Black
            else -> Regular
        }
    }
  }
}
