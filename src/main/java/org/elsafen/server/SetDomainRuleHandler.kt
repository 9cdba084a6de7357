package org.elsafen.server

import io.ktor.http.Parameters
import io.ktor.server.request.receive
import io.ktor.server.routing.RoutingContext
import org.elsafen.data.prefs.RankingPreferences
import org.elsafen.engine.rank.RankRule

/**
 * Form handler that stores a ranking rule for a domain, then redirects back to the results.
 * An empty domain or an unknown action leaves the preferences unchanged.
 */
suspend fun RoutingContext.setDomainRuleHandler(rankingPreferences: RankingPreferences?) {
    if (!guardMutation(call, rankingPreferences)) return
    val form = call.receive<Parameters>()
    val domain = form["domain"].orEmpty().trim()
    // Action is matched to a RankRule name after uppercasing; a missing or unknown action yields
    // null instead of throwing.
    val rule = runCatching { RankRule.valueOf(form["action"].orEmpty().trim().uppercase()) }.getOrNull()
    if (domain.isNotEmpty() && rule != null) rankingPreferences!!.setDomainRule(domain, rule)
    // Redirects whether or not a rule was stored.
    redirectToResults(call, form)
}
