// Stand-in of the YouTrack host for the reports module: the state custom field type.
package jetbrains.charisma.customfields.complex.state

import jetbrains.charisma.customfields.complex.common.BundleCustomFieldType

val singleStateFieldType = BundleCustomFieldType<jetbrains.charisma.customfields.persistence.fields.XdState>("state[1]", "state", false)
