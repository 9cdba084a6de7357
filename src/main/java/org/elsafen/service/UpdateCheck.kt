package org.elsafen.service

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * The update banner: the latest release of [feedUrl] as (version, url) when it is newer than [installed].
 * One answer per feed is kept for [intervalMs], so pages don't hit the feed on every request.
 */
class UpdateCheck(
    private val installed: () -> String,
    private val enabled: suspend () -> Boolean,
    private val feedUrl: () -> String,
    private val intervalMs: Long = 6 * 60 * 60 * 1000L,
) {
    private class Cached(val url: String, val atMs: Long, val banner: Pair<String, String>?)

    @Volatile private var cached: Cached? = null

    /** The banner, or null when the check is off, nothing is newer, or the feed failed. */
    suspend fun banner(): Pair<String, String>? {
        if (!enabled()) return null
        val url = feedUrl()
        val now = System.currentTimeMillis()
        cached?.takeIf { it.url == url && now - it.atMs < intervalMs }?.let { return it.banner }
        val banner = withContext(Dispatchers.IO) { runCatching { fetch(url) }.getOrNull() }
        cached = Cached(url, now, banner)
        return banner
    }

    private fun fetch(url: String): Pair<String, String>? {
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.connectTimeout = 5_000
        conn.readTimeout = 5_000
        conn.setRequestProperty("Accept", "application/json")
        val body = try {
            if (conn.responseCode != 200) return null
            conn.inputStream.use { String(it.readNBytes(MAX_FEED_BYTES)) }
        } finally {
            conn.disconnect()
        }
        val release = Json.parseToJsonElement(body).jsonObject
        val tag = release["tag_name"]?.jsonPrimitive?.content ?: return null
        val link = release["html_url"]?.jsonPrimitive?.content ?: return null
        // The link is shown on a page, so only web addresses pass.
        if (!link.startsWith("https://") && !link.startsWith("http://")) return null
        val version = tag.removePrefix("v")
        return if (isNewer(version, installed())) version to link else null
    }

    companion object {
        private const val MAX_FEED_BYTES = 1 shl 20

        private fun parts(v: String) = Regex("\\d+").findAll(v).map { it.value.toLong() }.toList()

        /** Numeric, part by part ("1.10" > "1.9"); an installed version without digits is never outdated. */
        fun isNewer(candidate: String, installed: String): Boolean {
            val a = parts(candidate)
            val b = parts(installed)
            if (a.isEmpty() || b.isEmpty()) return false
            for (i in 0 until maxOf(a.size, b.size)) {
                val d = a.getOrElse(i) { 0 }.compareTo(b.getOrElse(i) { 0 })
                if (d != 0) return d > 0
            }
            return false
        }
    }
}
