// Stand-in of the YouTrack host for the reports module: a gap object with one fixed id.
package jetbrains.youtrack.gaprest.util

import jetbrains.gap.resource.Entity

abstract class SingletonEntity : Entity()
