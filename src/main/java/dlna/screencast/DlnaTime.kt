package dlna.screencast

/**
 * A renderer's time text (H+:MM:SS, with or without a fraction of a second) in seconds, e.g.
 * "0:01:15" gives 75; null for text that is no such time (a renderer may send "NOT_IMPLEMENTED").
 */
fun parseDurationFromString(text: String): Int? {
    val parts = text.substringBefore('.').split(':')
    if (parts.size != 3) return null
    val numbers = parts.map { it.trim().toIntOrNull() ?: return null }
    return numbers[0] * 3600 + numbers[1] * 60 + numbers[2]
}
