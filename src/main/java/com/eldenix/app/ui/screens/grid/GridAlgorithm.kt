package com.eldenix.app.ui.screens.grid

import androidx.compose.ui.graphics.Color
import com.eldenix.app.domain.model.SensorReading

/**
 * Grid Algorithm for Ghost Mode visualization
 */
object GridAlgorithm {

    const val GRID_COLS = 48
    const val GRID_ROWS = 27
    const val GRID_TOTAL = GRID_COLS * GRID_ROWS  // 1296 cells
    const val CELL_SIZE = 10

    // Fast triangle-wave sine approximation over a 0..255 period
    fun fastSin(x: Int): Int {
        // Masking wraps any Int, negative included, into one 0..255 period; output spans 0..255
        // (64 → 255, 192 → 0).
        val xByte = x and 0xFF
        return when {
            xByte < 64 -> 128 + xByte * 2
            xByte < 128 -> 128 + 127 - (xByte - 64) * 2
            xByte < 192 -> 128 - (xByte - 128) * 2
            else -> (xByte - 192) * 2
        }
    }

    // Fast integer HSV to RGB conversion (s and v in 0..255)
    fun hsvToRgb(h: Int, s: Int, v: Int): Triple<Int, Int, Int> {
        if (s == 0) return Triple(v, v, v)

        val hNorm = h % 360
        val region = hNorm / 60
        // Scales the position inside a 60° sector to 0..250, e.g. h = 90 gives 30 * 255 / 60 =
        // 127.
        val remainder = (hNorm % 60) * 255 / 60

        // shr 8 divides by 256, so results stay at or below v.
        val p = (v * (255 - s)) shr 8
        val q = (v * (255 - ((s * remainder) shr 8))) shr 8
        val t = (v * (255 - ((s * (255 - remainder)) shr 8))) shr 8

        return when (region) {
            0 -> Triple(v, t, p)
            1 -> Triple(q, v, p)
            2 -> Triple(p, v, t)
            3 -> Triple(p, q, v)
            4 -> Triple(t, p, v)
            else -> Triple(v, p, q)
        }
    }

    /**
     * Calculate color for a single grid cell based on sensor data
     */
    fun calculateSensorColorForCell(cellIdx: Int, reading: SensorReading): Color {
        // Row-major layout, e.g. cell 100 is column 4, row 2.
        val x = cellIdx % GRID_COLS
        val y = cellIdx / GRID_COLS

        // Extract sensor values and scale them into 0..255
        val emfRaw = (reading.emfMagnitude * 100).toInt()
        // Second decimal digit of the magnitude, e.g. 3.47 → 347 → 7.
        val emfLastDigit = emfRaw % 10
        val emf = (reading.emfMagnitude * 5f).toInt().coerceIn(0, 255)
        val temp = ((reading.temperature - 50) * 5f).toInt().coerceIn(0, 255)
        val hum = ((reading.humidity - 20) * 4).toInt().coerceIn(0, 255)
        // E.g. 1013 → 245.
        val press = reading.pressure.toInt() % 256
        // Proximity 0 gives 255; 4 or more gives 0.
        val prox = ((4f - reading.proximity) * 64).toInt().coerceIn(0, 255)

        // Interference patterns
        val wave1 = fastSin((x * 5 + y * 3 + emf) and 0xFF)
        // The sum can be negative; masking brings it back into 0..255 before fastSin.
        val wave2 = fastSin((x * 3 - y * 7 + temp) and 0xFF)
        val wave3 = fastSin((x * 7 + y * 5 + hum) and 0xFF)
        val flow = (wave1 + wave2 + wave3) / 3

        // Hue calculation with EMF digit influence
        val hue = (emf * 7 + temp * 11 + hum * 13 + press * 17 + prox * 19 + flow + emfLastDigit * 36) % 360
        // With flow in 0..255, saturation stays in 180..254 and value in 140..254.
        val saturation = (flow * 75 shr 8) + 180
        val value = (flow * 115 shr 8) + 140

        var (r, g, b) = hsvToRgb(hue, saturation, value)

        // Invert colors when the last EMF digit is zero
        if (emfLastDigit == 0) {
            r = 255 - r
            g = 255 - g
            b = 255 - b
        }

        return Color(r, g, b)
    }

    /**
     * Pre-compute colors for all 1296 grid cells
     */
    fun generateGridColors(reading: SensorReading): List<Color> {
        return (0 until GRID_TOTAL).map { cellIdx ->
            calculateSensorColorForCell(cellIdx, reading)
        }
    }

    /**
     * Blend two colors, weighting the new color by ratio/255
     * (default 200/255)
     */
    fun blendColors(newColor: Color, oldColor: Color, ratio: Int = 200): Color {
        // Channels are 0..1 floats; ratio 255 returns newColor, 0 returns oldColor. Alpha is not
        // carried over.
        val r = ((newColor.red * ratio + oldColor.red * (255 - ratio)) / 255f).coerceIn(0f, 1f)
        val g = ((newColor.green * ratio + oldColor.green * (255 - ratio)) / 255f).coerceIn(0f, 1f)
        val b = ((newColor.blue * ratio + oldColor.blue * (255 - ratio)) / 255f).coerceIn(0f, 1f)
        return Color(r, g, b)
    }
}
