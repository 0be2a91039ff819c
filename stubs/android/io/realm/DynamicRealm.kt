// Stand-in for Realm Java's schema migration API: io.realm.RealmMigration, DynamicRealm,
// RealmSchema, RealmObjectSchema and FieldAttribute. The stand-in keeps the schema a store was
// migrated through as names and field types; the stored objects themselves are the app's model
// classes, whose fields already hold their defaults.
package io.realm

interface RealmMigration {
    fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long)
}

enum class FieldAttribute { INDEXED, PRIMARY_KEY, REQUIRED }

class DynamicRealm internal constructor(val schema: RealmSchema)

class RealmSchema internal constructor() {
    private val classes = LinkedHashMap<String, RealmObjectSchema>()

    fun create(className: String): RealmObjectSchema {
        require(className !in classes) { "Class already exists: $className" }
        return RealmObjectSchema(className).also { classes[className] = it }
    }

    fun get(className: String): RealmObjectSchema? = classes[className]
}

class RealmObjectSchema internal constructor(val className: String) {
    /** Field name to its type: a Java class, or the element schema of a list field. */
    internal val fields = LinkedHashMap<String, Any>()

    fun addField(fieldName: String, fieldType: Class<*>, vararg attributes: FieldAttribute) = add(fieldName, fieldType)

    fun addRealmListField(fieldName: String, objectSchema: RealmObjectSchema) = add(fieldName, objectSchema)

    fun removeField(fieldName: String) = apply {
        checkNotNull(fields.remove(fieldName)) { "Field name doesn't exist on object '$className': $fieldName" }
    }

    private fun add(fieldName: String, type: Any) = apply {
        require(fieldName !in fields) { "Field already exists in '$className': $fieldName" }
        fields[fieldName] = type
    }
}
