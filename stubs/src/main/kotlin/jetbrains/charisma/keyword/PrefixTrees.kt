// Stand-in of the YouTrack host for the reports module: the host's search index; the start marks it ready once the data is loaded.
package jetbrains.charisma.keyword

class PrefixTrees {
    @Volatile
    var isInited = false
}

val prefixTrees = PrefixTrees()
