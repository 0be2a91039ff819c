/*
 * Reads the stored Param records as a list.
 */
package app.domain

import com.bridano.lorvirio.models.database.Param

interface ParamRepository {
    fun getParams(): List<Param>
}
