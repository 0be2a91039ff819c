/*
 * Typed wrappers around Realm queries that take property references and pass their names as field
 * names, so each Kotlin property must be named like its Realm field. The filters return the same
 * query for chaining. createQuery starts a query from a Realm, and notDeleted adds the isDeleted
 * == false filter.
 */
package app.extensions

import com.bridano.lorvirio.models.database.DeletableModel
import io.realm.Case
import io.realm.Realm
import io.realm.RealmModel
import io.realm.RealmQuery
import io.realm.RealmList
import storage.RealmDeleter
import kotlin.reflect.KCallable
import kotlin.reflect.KClass
import kotlin.reflect.KProperty

// Count is taken before the matching objects are deleted
fun <E : RealmModel> RealmQuery<E>.deleteAllAndCount(): Int {
    val results = findAll()
    val size = results.size
    // Each matched object goes through RealmDeleter.deleteModel one by one rather than a bulk
    // delete on the results.
    results.forEach(RealmDeleter::deleteModel)
    return size
}

fun <E : RealmModel> RealmQuery<E>.equalToInt(
    field: KProperty<Int?>,
    value: Int?,
): RealmQuery<E> = apply { equalTo(field.name, value) }

fun <E : RealmModel> RealmQuery<E>.equalToString(
    field: KProperty<String>,
    value: String?,
    case: Case = Case.SENSITIVE,
): RealmQuery<E> = apply { equalTo(field.name, value, case) }

fun <E : RealmModel> RealmQuery<E>.equalToBoolean(
    field: KCallable<Boolean>,
    value: Boolean,
) = apply { equalTo(field.name, value) }

/**
 * A null value leaves the query unchanged instead of matching rows where the field is null.
 */
fun <E : RealmModel> RealmQuery<E>.equalToIfNotNull(
    field: KProperty<Int?>,
    value: Int?,
) = applyIf(value != null) { equalToInt(field, value) }

fun <E : RealmModel> RealmQuery<E>.inStrings(
    field: KProperty<String>,
    values: Collection<String>,
): RealmQuery<E> = apply { `in`(field.name, values.toTypedArray()) }

fun <E : RealmModel> RealmQuery<E>.inIntegers(
    field: KProperty<Int>,
    values: Collection<Int>,
): RealmQuery<E> = apply { `in`(field.name, values.toTypedArray()) }

fun <E : RealmModel> RealmQuery<E>.isNull(field: KProperty<*>): RealmQuery<E> = apply { isNull(field.name) }

fun <E : RealmModel> RealmQuery<E>.notDeleted(): RealmQuery<E> = equalToBoolean(DeletableModel::isDeleted, false)

/**
 * Builds a new RealmList with the no-arg constructor and copies the elements into it.
 */
fun <E : RealmModel> List<E>.toRealmList(): RealmList<E> = RealmList<E>().apply { addAll(this@toRealmList) }

fun <E : RealmModel> Realm.createQuery(type: KClass<E>): RealmQuery<E> = where(type.java)

inline fun <reified E : RealmModel> Realm.createQuery(): RealmQuery<E> = createQuery(E::class)
