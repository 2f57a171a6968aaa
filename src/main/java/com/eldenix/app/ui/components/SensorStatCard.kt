/*
 * Shows sensor summary figures as small rounded cards, each with a tinted icon, a label and a
 * large value line. SensorStatCard maps its SensorType to an icon and theme colour and lays out
 * icon and label in a row above the value. SensorStatsGrid takes already computed statistics,
 * formats each into a unit string and places eight cards in four rows of two. Values are displayed
 * exactly as passed in, apart from rounding and the appended units.
 */
package com.eldenix.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Compress
import androidx.compose.material.icons.filled.Sensors
import androidx.compose.material.icons.filled.Thermostat
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.filled.WaterDrop
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.eldenix.app.ui.theme.sensorEmf
import com.eldenix.app.ui.theme.sensorHumidity
import com.eldenix.app.ui.theme.sensorPressure
import com.eldenix.app.ui.theme.sensorProximity
import com.eldenix.app.ui.theme.sensorTemp
import com.eldenix.app.ui.theme.statusYellow
import com.eldenix.app.ui.theme.surfaceDark
import com.eldenix.app.ui.theme.textPrimary
import com.eldenix.app.ui.theme.textSecondary

/**
 * Renders one card; value and label are shown verbatim, so callers do any formatting, as
 * SensorStatsGrid does.
 */
@Composable
fun SensorStatCard(
    type: SensorType,
    value: String,
    label: String,
    modifier: Modifier = Modifier
) {
    // The when is used as an expression with no else branch, so every SensorType case must be
    // listed here for the file to compile; a new constant needs its own icon and colour pair.
    val (icon, color) = when (type) {
        SensorType.EMF -> Icons.Default.Sensors to sensorEmf
        SensorType.TEMPERATURE -> Icons.Default.Thermostat to sensorTemp
        SensorType.HUMIDITY -> Icons.Default.WaterDrop to sensorHumidity
        SensorType.PRESSURE -> Icons.Default.Compress to sensorPressure
        SensorType.PROXIMITY -> Icons.Default.Visibility to sensorProximity
        SensorType.ANOMALY -> Icons.Default.Warning to statusYellow
    }

    // Order matters: clipping first makes the dark background follow the 12 dp rounded corners,
    // and padding after the background keeps the fill under the whole card while insetting the
    // content.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(surfaceDark)
            .padding(12.dp)
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The content description is null because the label text beside the icon already
                // carries the meaning.
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    tint = color,
                    modifier = Modifier.size(20.dp)
                )
                Text(
                    text = label,
                    color = textSecondary,
                    style = MaterialTheme.typography.labelMedium
                )
            }
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = value,
                color = textPrimary,
                style = MaterialTheme.typography.headlineSmall
            )
        }
    }
}

/**
 * Both EMF cards and both temperature cards reuse the same SensorType, so only their labels tell
 * them apart.
 */
@Composable
fun SensorStatsGrid(
    emfAvg: Float,
    emfMax: Float,
    tempAvg: Float,
    tempMin: Float,
    humidityAvg: Float,
    pressureAvg: Float,
    proximityMin: Float,
    anomalyCount: Int,
    modifier: Modifier = Modifier
) {
    // The 12 dp vertical gap between rows matches the 12 dp horizontal gap inside each row, giving
    // an even grid.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Each card gets weight 1, so the two cards split the row width equally after the 12 dp
        // gap, whatever the length of their text.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // String.format uses the default locale, so "%.1f" gives one decimal place with that
            // locale's separator, for example 3.46 becomes "3.5 mG" where the separator is a dot.
            SensorStatCard(
                type = SensorType.EMF,
                value = String.format("%.1f mG", emfAvg),
                label = "EMF Avg",
                modifier = Modifier.weight(1f)
            )
            SensorStatCard(
                type = SensorType.EMF,
                value = String.format("%.1f mG", emfMax),
                label = "EMF Max",
                modifier = Modifier.weight(1f)
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The °F suffix is only appended text; no unit conversion happens here, so tempAvg
            // must already be in Fahrenheit.
            SensorStatCard(
                type = SensorType.TEMPERATURE,
                value = String.format("%.1f°F", tempAvg),
                label = "Temp Avg",
                modifier = Modifier.weight(1f)
            )
            SensorStatCard(
                type = SensorType.TEMPERATURE,
                value = String.format("%.1f°F", tempMin),
                label = "Temp Min",
                modifier = Modifier.weight(1f)
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // "%.0f" rounds to a whole number and "%%" prints a literal percent sign, so 45.6
            // shows as "46%".
            SensorStatCard(
                type = SensorType.HUMIDITY,
                value = String.format("%.0f%%", humidityAvg),
                label = "Humidity",
                modifier = Modifier.weight(1f)
            )
            // 1013.25 is shown as "1013 hPa", since no decimals are kept.
            SensorStatCard(
                type = SensorType.PRESSURE,
                value = String.format("%.0f hPa", pressureAvg),
                label = "Pressure",
                modifier = Modifier.weight(1f)
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            SensorStatCard(
                type = SensorType.PROXIMITY,
                value = String.format("%.1f m", proximityMin),
                label = "Proximity Min",
                modifier = Modifier.weight(1f)
            )
            // The anomaly count is an Int and is shown without a unit or padding, for example 0
            // becomes "0".
            SensorStatCard(
                type = SensorType.ANOMALY,
                value = anomalyCount.toString(),
                label = "Anomalies",
                modifier = Modifier.weight(1f)
            )
        }
    }
}
