package org.elsafen.service

import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** The update banner: the latest release of [feedUrl] as (version, url) when it is newer than [installed]. */
class UpdateCheck(
    private val installed: () -> String,
    private val enabled: suspend () -> Boolean,
    private val feedUrl: () -> String,
) {
    private class Cached(val url: String, val atMs: Long, val banner: Pair<String, String>?)

    // One answer per feed for six hours, not one per page.
    @Volatile private var cached: Cached? = null

    /** The banner, or null when the check is off, nothing is newer, or the feed failed. */
    suspend fun banner(): Pair<String, String>? {
        if (!enabled()) return null
        val url = feedUrl()
        val now = System.currentTimeMillis()
        cached?.takeIf { it.url == url && now - it.atMs < 6 * 60 * 60 * 1000L }?.let { return it.banner }
        val banner = withContext(Dispatchers.IO) { runCatching { fetch(url) }.getOrNull() }
        cached = Cached(url, now, banner)
        return banner
    }

    private fun fetch(url: String): Pair<String, String>? {
        val conn = URL(url).openConnection().apply { connectTimeout = 5_000; readTimeout = 5_000 }
        val release = Json.parseToJsonElement(conn.getInputStream().bufferedReader().use { it.readText() }).jsonObject
        val version = release["tag_name"]?.jsonPrimitive?.content?.removePrefix("v") ?: return null
        // The link is shown on a page, so only web addresses pass.
        val link = release["html_url"]?.jsonPrimitive?.content?.takeIf { it.startsWith("https://") } ?: return null
        return (version to link).takeIf { isNewer(version, installed()) }
    }
}

/** Numeric, part by part ("1.10" > "1.9"); an installed version without digits is never outdated. */
private fun isNewer(candidate: String, installed: String): Boolean {
    val (a, b) = listOf(candidate, installed).map { v -> Regex("\\d+").findAll(v).map { it.value.toLong() }.toList() }
    val diff = (0 until maxOf(a.size, b.size)).map { a.getOrElse(it) { 0 }.compareTo(b.getOrElse(it) { 0 }) }
    return b.isNotEmpty() && (diff.firstOrNull { it != 0 } ?: 0) > 0
}
