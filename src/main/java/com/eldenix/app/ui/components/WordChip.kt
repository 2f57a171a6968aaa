/*
 * Renders a Word's text, confidence and optional source in three Compose forms: a compact colored
 * chip, a full-width list row and a small percentage badge. The chip and the badge map confidence
 * to colors with the same two thresholds, 80 and 60, and anything lower falls back to muted theme
 * colors. The list row embeds ConfidenceBadge in its right-hand column and passes any timestamp
 * through formatTime to keep only the time-of-day part. Nothing is held as state, so every value
 * is read from the Word on each composition.
 */
package com.eldenix.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.eldenix.app.domain.model.Word
import com.eldenix.app.ui.theme.secondary
import com.eldenix.app.ui.theme.primary
import com.eldenix.app.ui.theme.statusGreen
import com.eldenix.app.ui.theme.statusYellow
import com.eldenix.app.ui.theme.surfaceDark
import com.eldenix.app.ui.theme.surfaceVariant
import com.eldenix.app.ui.theme.textPrimary
import com.eldenix.app.ui.theme.textSecondary
import com.eldenix.app.ui.theme.textTertiary

@Composable
fun WordChip(
    word: Word,
    modifier: Modifier = Modifier
) {
    // Branches are checked from the highest threshold down, so 85 takes the first branch and 65
    // the second. A value of 59 or below, including a negative one, gets the plain surface color.
    val backgroundColor = when {
        word.confidence >= 80 -> primary.copy(alpha = 0.2f)
        word.confidence >= 60 -> secondary.copy(alpha = 0.2f)
        else -> surfaceVariant
    }

    // Below 60 the border uses the same surfaceVariant as the background, so the outline does not
    // show against the fill.
    val borderColor = when {
        word.confidence >= 80 -> primary
        word.confidence >= 60 -> secondary
        else -> surfaceVariant
    }

    val textColor = when {
        word.confidence >= 80 -> primary
        word.confidence >= 60 -> secondary
        else -> textSecondary
    }

    Box(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .background(backgroundColor)
            .border(1.dp, borderColor, RoundedCornerShape(8.dp))
            .padding(horizontal = 12.dp, vertical = 8.dp)
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The word is shown uppercased however it is stored.
            Text(
                text = word.word.uppercase(),
                color = textColor,
                style = MaterialTheme.typography.titleMedium
            )

            Spacer(modifier = Modifier.height(2.dp))

            // The percentage and the optional source sit side by side, 8dp apart, and the source
            // is only added when it is non-null.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Confidence indicator
                Text(
                    text = "${word.confidence}%",
                    color = textTertiary,
                    style = MaterialTheme.typography.labelSmall
                )

                // Source
                word.source?.let { source ->
                    Text(
                        text = source,
                        color = textTertiary,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        }
    }
}

@Composable
fun WordListItem(
    word: Word,
    modifier: Modifier = Modifier
) {
    // The left column has weight(1f), so it takes all the width the badge column leaves. This
    // keeps the badge at the right edge even for long words.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(surfaceDark)
            .padding(12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Word info
        Column(
            modifier = Modifier.weight(1f),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = word.word.uppercase(),
                color = textPrimary,
                style = MaterialTheme.typography.titleMedium
            )

            // Only null hides the source line. An empty string still produces an empty Text.
            word.source?.let { source ->
                Text(
                    text = source,
                    color = textTertiary,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }

        // Confidence badge
        Column(
            horizontalAlignment = Alignment.End
        ) {
            // The badge uses the same 80 and 60 thresholds as WordChip, but it colors them with
            // status green and status yellow instead of primary and secondary.
            ConfidenceBadge(confidence = word.confidence)

            // The time line is left out when timestamp is null.
            word.timestamp?.let { timestamp ->
                Text(
                    text = formatTime(timestamp),
                    color = textTertiary,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
    }
}

@Composable
fun ConfidenceBadge(
    confidence: Int,
    modifier: Modifier = Modifier
) {
    // A confidence of 80 gives statusGreen, 72 gives statusYellow and 40 gives textTertiary. The
    // background is the same color at 20% alpha, so the text and its fill match.
    val color = when {
        confidence >= 80 -> statusGreen
        confidence >= 60 -> statusYellow
        else -> textTertiary
    }

    Box(
        modifier = modifier
            .clip(RoundedCornerShape(4.dp))
            .background(color.copy(alpha = 0.2f))
            .padding(horizontal = 8.dp, vertical = 4.dp)
    ) {
        Text(
            text = "$confidence%",
            color = color,
            style = MaterialTheme.typography.labelSmall
        )
    }
}

/**
 * Everything up to the first T is dropped and at most eight characters after it are kept. For
 * example, a tail of 10:15:30.500Z becomes 10:15:30, so fractional seconds and zone suffixes are
 * cut off. Input without a T is returned unchanged.
 */
private fun formatTime(timestamp: String): String {
    return try {
        // Extract time portion from ISO timestamp
        if (timestamp.contains("T")) {
            // If fewer than eight characters follow the T, take returns all of them.
            timestamp.substringAfter("T").take(8) // HH:MM:SS
        } else {
            timestamp
        }
    } catch (e: Exception) {
        timestamp
    }
}
