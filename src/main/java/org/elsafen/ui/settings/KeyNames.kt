package org.elsafen.ui.settings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Maps each emitted map to the set of its keys only, never its values. */
fun keyNames(source: Flow<Map<String, *>>): Flow<Set<String>> = source.map { map -> map.keys.toSet() }
