/*
 * Gives accessors plain Int arithmetic and decimal text conversion, leaving only getValue to
 * subclasses. plus and minus wrap on overflow, as Kotlin Int does.
 */
package jetbrains.youtrack.reports.impl

internal abstract class IntAccessor : NumberAccessor<Int> {
    override fun toStr(value: Int): String = value.toString()
    override fun fromStr(str: String): Int = str.toInt()
    override fun plus(left: Int, right: Int) = left + right
    override fun minus(left: Int, right: Int) = left - right
    override fun zero() = 0
}
