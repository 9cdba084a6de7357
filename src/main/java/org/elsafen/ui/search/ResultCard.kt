/*
 * Renders one search result as a clickable card: its title, its URL on one line, its snippet, and
 * a footer with the optional date and the engine's display name. When the result has a domain, an
 * overflow menu lists every rank rule and hands the chosen rule with the domain to the caller.
 */
package org.elsafen.ui.search

import androidx.compose.foundation.layout.*
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import org.elsafen.R
import org.elsafen.engine.ENGINE_CATALOG
import org.elsafen.engine.rank.RankRule
import org.elsafen.server.SearchResult

/**
 * mapOf keeps insertion order, so the menu lists the rules in this order.
 */
private val RANK_LABELS = mapOf(
    RankRule.PIN to R.string.rank_pin, RankRule.RAISE to R.string.rank_raise, RankRule.LOWER to R.string.rank_lower,
    RankRule.BLOCK to R.string.rank_block, RankRule.NORMAL to R.string.rank_normal,
)

/** One result: opens its URL on click; the menu sets a rank rule for its domain. */
@Composable
fun ResultCard(result: SearchResult, onOpen: (String) -> Unit, onSetDomainRule: (String, RankRule) -> Unit) {
    var menu by remember { mutableStateOf(false) }
    Card({ onOpen(result.url) }, Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Row(Modifier.padding(12.dp)) {
            Column(Modifier.weight(1f)) {
                Text(result.title, style = MaterialTheme.typography.titleMedium)
                Text(result.url, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(result.snippet, style = MaterialTheme.typography.bodyMedium)
                // Looks the engine up in the catalogue by id and falls back to the raw id when the
                // catalogue does not list it.
                val engine = ENGINE_CATALOG.firstOrNull { it.id == result.engine }?.displayName ?: result.engine
                val source = "${stringResource(R.string.search_source_prefix)} $engine"
                // listOfNotNull drops a missing date, so the footer reads either "date · prefix
                // engine" or just "prefix engine".
                Text(listOfNotNull(result.date, source).joinToString(" · "), style = MaterialTheme.typography.labelSmall)
            }
            // A result with no domain gets no menu, since a rule needs a domain to apply to.
            if (result.domain.isNotEmpty()) Box {
                IconButton({ menu = true }, Modifier.testTag(SearchTestTags.RANK_MENU)) {
                    // The domain is part of the description, so screen readers can tell the menus
                    // of different cards apart.
                    Icon(Icons.Filled.MoreVert, stringResource(R.string.rank_menu) + " " + result.domain)
                }
                DropdownMenu(menu, { menu = false }) {
                    RANK_LABELS.forEach { (rule, label) ->
                        DropdownMenuItem({ Text(stringResource(label)) }, { menu = false; onSetDomainRule(result.domain, rule) })
                    }
                }
            }
        }
    }
}
