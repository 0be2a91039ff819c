/*
 * Wraps a list of magician themes to insert.
 */
package com.bridano.lorvirio.sync.models

import com.bridano.lorvirio.models.database.MagicianTheme

data class GetMagicianThemesToInsertResult(val themes: List<MagicianTheme>)
