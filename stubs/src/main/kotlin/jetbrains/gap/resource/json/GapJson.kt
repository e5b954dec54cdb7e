// Stand-in of the YouTrack host for the reports module: gap JSON (`$type`, the `fields` a GET asks for, detached request bodies).
package jetbrains.gap.resource.json

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.fasterxml.jackson.databind.node.ObjectNode
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdModel
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider
import org.springframework.core.type.filter.AssignableTypeFilter
import java.lang.reflect.Modifier
import kotlin.reflect.KClass
import kotlin.reflect.KProperty1
import kotlin.reflect.KType
import kotlin.reflect.KVisibility
import kotlin.reflect.full.isSubclassOf
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.isAccessible
import kotlin.reflect.jvm.jvmErasure

/** The concrete gap classes on the class path, found once. */
object GapClasses {
    val all: List<Class<out Entity>> by lazy {
        val scanner = ClassPathScanningCandidateComponentProvider(false)
        scanner.addIncludeFilter(AssignableTypeFilter(Entity::class.java))
        @Suppress("UNCHECKED_CAST")
        scanner.findCandidateComponents("jetbrains").map { Class.forName(it.beanClassName, false, Entity::class.java.classLoader) as Class<out Entity> }
                .filter { !Modifier.isAbstract(it.modifiers) }
    }

    fun bySimpleName(name: String, base: Class<*>): Class<out Entity>? =
            all.firstOrNull { it.simpleName == name && base.isAssignableFrom(it) }

    /** The gap class over the entity type (or the nearest super type that has one). */
    fun forEntityType(type: String): Class<out DatabaseEntity>? {
        @Suppress("UNCHECKED_CAST")
        val candidates = all.filter { DatabaseEntity::class.java.isAssignableFrom(it) } as List<Class<out DatabaseEntity>>
        var t = XdModel[type]?.entityType
        while (t != null) {
            val entityType = t.entityType
            candidates.firstOrNull { runCatching { XodusDatabase.entityTypeOf(it).entityType == entityType }.getOrDefault(false) }?.let { return it }
            t = XdModel.superType(t)
        }
        return null
    }
}

/** The fields a GET asks for: `id,name,owner(login),data(columns(name,size(value)))`. */
class Fields(val names: LinkedHashMap<String, Fields?>) {
    companion object {
        fun parse(text: String?): Fields? {
            if (text.isNullOrBlank()) return null
            var pos = 0
            fun level(): Fields {
                val names = LinkedHashMap<String, Fields?>()
                while (pos < text.length && text[pos] != ')') {
                    val start = pos
                    while (pos < text.length && text[pos] !in ",()") pos++
                    val name = text.substring(start, pos).trim()
                    var sub: Fields? = null
                    if (pos < text.length && text[pos] == '(') {
                        pos++
                        sub = level()
                        pos++ // ')'
                    }
                    if (name.isNotEmpty()) names[name] = sub
                    if (pos < text.length && text[pos] == ',') pos++
                }
                return Fields(names)
            }
            return level()
        }
    }
}

object GapJson {
    val mapper: ObjectMapper = jacksonObjectMapper()
    private val nodes = JsonNodeFactory.instance

    private fun typeName(value: Any): String {
        var c: Class<*> = value.javaClass
        while (c.isAnonymousClass || c.simpleName.isEmpty()) c = c.superclass
        return c.simpleName
    }

    private fun isScalar(type: KType) = type.jvmErasure.let {
        it == String::class || it.isSubclassOf(Number::class) || it == Boolean::class || it.java.isEnum
    }

    private fun publicProperty(value: Any, name: String): KProperty1<Any, *>? =
            @Suppress("UNCHECKED_CAST")
            (value::class.memberProperties.firstOrNull { it.name == name && it.visibility == KVisibility.PUBLIC } as KProperty1<Any, *>?)

    /** The public `getX()` methods that model classes declare as functions (`ValuePresentation.getValue()`), by field name. */
    private fun getters(value: Any) = value.javaClass.methods.filter {
        it.parameterCount == 0 && it.name.length > 3 && it.name.startsWith("get") && Entity::class.java.isAssignableFrom(it.declaringClass) &&
                it.declaringClass != Entity::class.java && (it.returnType.isPrimitive || Number::class.java.isAssignableFrom(it.returnType) || it.returnType == String::class.java)
    }.associateBy { it.name.substring(3).replaceFirstChar { c -> c.lowercaseChar() } }

    /** A field's value: a public property, a public `isX()` test of that name (`isOutdated`), or a `getX()` function. */
    private fun fieldValue(value: Any, name: String): Pair<Boolean, Any?> {
        publicProperty(value, name)?.let { p ->
            p.isAccessible = true
            return true to p.get(value)
        }
        val method = value.javaClass.methods.firstOrNull { it.parameterCount == 0 && it.name == name && name.startsWith("is") && it.returnType == Boolean::class.javaPrimitiveType }
            ?: getters(value)[name]
        return if (method != null) true to method.invoke(value) else false to null
    }

    /** Writes [value] with the [fields] asked for; an entity asked for without fields gives its `$type`, `id` and plain values. */
    fun write(value: Any?, fields: Fields?): JsonNode = when (value) {
        null -> nodes.nullNode()
        is String -> nodes.textNode(value)
        is Boolean -> nodes.booleanNode(value)
        is Int -> nodes.numberNode(value)
        is Long -> nodes.numberNode(value)
        is Double -> nodes.numberNode(value)
        is Float -> nodes.numberNode(value)
        is Number -> nodes.numberNode(value.toDouble())
        is Enum<*> -> nodes.textNode(value.name)
        is Entity -> if (!value.accessible()) nodes.nullNode() else writeEntity(value, fields)
        is XdEntity -> nodes.objectNode().put("id", value.xdId)
        is Map<*, *> -> nodes.objectNode().also { o -> value.forEach { (k, v) -> o.set<JsonNode>(k.toString(), write(v, fields)) } }
        is Iterable<*> -> nodes.arrayNode().also { a -> value.forEach { a.add(write(it, fields)) } }
        is Sequence<*> -> nodes.arrayNode().also { a -> value.forEach { a.add(write(it, fields)) } }
        is Array<*> -> nodes.arrayNode().also { a -> value.forEach { a.add(write(it, fields)) } }
        else -> mapper.valueToTree(value)
    }

    private fun writeEntity(value: Entity, fields: Fields?): ObjectNode {
        val o = nodes.objectNode()
        o.put("\$type", typeName(value))
        val asked = fields?.names ?: LinkedHashMap<String, Fields?>().also { names ->
            names["id"] = null
            value::class.memberProperties.filter { it.visibility == KVisibility.PUBLIC && it.name != "id" && isScalar(it.returnType) }
                    .forEach { names[it.name] = null }
            getters(value).keys.filter { it !in names && it != "id" }.forEach { names[it] = null }
        }
        for ((name, sub) in asked) {
            if (name == "\$type") continue
            val (found, v) = fieldValue(value, name)
            if (found) o.set<JsonNode>(name, write(v, sub ?: Fields(linkedMapOf("id" to null))))
        }
        return o
    }

    /** A request body as a detached instance of its `$type` class (a subclass of [declared]), or as [type]'s value. */
    fun read(node: JsonNode?, type: KType): Any? {
        if (node == null || node.isNull) return null
        val k = type.jvmErasure
        return when {
            k == String::class -> node.asText()
            k == Int::class -> node.asInt()
            k == Long::class -> node.asLong()
            k == Double::class -> node.asDouble()
            k == Float::class -> node.asDouble().toFloat()
            k == Boolean::class -> node.asBoolean()
            k.java.isEnum -> enumValue(k, if (node.isObject) (node["id"] ?: node["name"]).asText() else node.asText())
            k.isSubclassOf(Entity::class) -> readEntity(node, k.java)
            k.isSubclassOf(Iterable::class) || k == Collection::class -> {
                val elementType = type.arguments.firstOrNull()?.type
                node.map { if (elementType == null) mapper.treeToValue(it, Any::class.java) else read(it, elementType) }
                        .let { if (k.isSubclassOf(Set::class)) it.toSet() else it }
            }
            else -> mapper.treeToValue(node, k.java)
        }
    }

    private fun enumValue(k: KClass<*>, name: String): Any =
            k.java.enumConstants.firstOrNull { (it as Enum<*>).name.equals(name, ignoreCase = true) }
                    ?: throw IllegalArgumentException("Unknown ${k.simpleName} $name")

    fun readEntity(node: JsonNode, declared: Class<*>): Entity {
        if (!node.isObject) throw IllegalArgumentException("An object of ${declared.simpleName} expected")
        val typeName = node["\$type"]?.asText()
        val clazz = when {
            typeName == null || typeName == declared.simpleName -> declared
            else -> GapClasses.bySimpleName(typeName, declared) ?: throw IllegalArgumentException("Unknown \$type $typeName for ${declared.simpleName}")
        }
        if (Modifier.isAbstract(clazz.modifiers)) throw IllegalArgumentException("\$type of ${declared.simpleName} expected")
        val instance = clazz.getDeclaredConstructor().also { it.isAccessible = true }.newInstance() as Entity
        instance.isDetached = true
        val properties = clazz.kotlin.memberProperties.associateBy { it.name }
        node.fields().forEach { (name, value) ->
            when (name) {
                "\$type" -> {}
                "id" -> instance.sentValues["id"] = value.asText()
                else -> properties[name]?.let { instance.sentValues[name] = read(value, it.returnType) }
            }
        }
        return instance
    }
}
