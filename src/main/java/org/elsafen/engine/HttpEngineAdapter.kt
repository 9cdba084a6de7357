package org.elsafen.engine

/** Cap on buffered response bytes (2 MiB). */
const val MAX_RESPONSE_BYTES = 2L * 1024 * 1024
