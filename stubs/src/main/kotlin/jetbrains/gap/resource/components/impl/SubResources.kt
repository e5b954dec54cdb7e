// Stand-in of the YouTrack host for the reports module: sub-resources of an element named by its delegate properties.
package jetbrains.gap.resource.components.impl

import javax.ws.rs.NotFoundException
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.EntityGetter
import jetbrains.gap.resource.components.EntityGetterResource
import jetbrains.gap.resource.components.impl.entity.RootSequenceElementResource
import kotlin.reflect.KVisibility
import kotlin.reflect.full.memberProperties

/** `/{element}/{field}`: the element's public property of that name, as a resource of its own. */
interface DelegateBasedSubResourceGetter<T : Entity> {
    fun doGetSubResource(path: String): Any {
        val element = this as RootSequenceElementResource<*>
        val property = element.entity::class.memberProperties.firstOrNull { it.name == path && it.visibility == KVisibility.PUBLIC }
                ?: throw NotFoundException("No $path in ${element.entity.javaClass.simpleName}")
        return when (val value = property.getter.call(element.entity)) {
            is Entity -> object : RootSequenceElementResource<Entity>(value, element.parent), DelegateBasedSubResourceGetter<Entity> {}
            is EntityGetter<*> -> EntityGetterResource(value)
            else -> EntityGetterResource(object : EntityGetter<Any?> {
                override fun doGet() = value
            })
        }
    }
}
