// Stand-in for Anko SQLite (org.jetbrains.anko.db, not served by any registry): column types.
package org.jetbrains.anko.db

/**
 * Anko's SqlType also carries name and modifier; this one only renders.
 */
interface SqlType {
    fun render(): String
}

interface SqlTypeModifier {
    val modifier: String
}

private class SqlTypeImpl(private val text: String) : SqlType {
    override fun render() = text
}

private class SqlTypeModifierImpl(override val modifier: String) : SqlTypeModifier

val INTEGER: SqlType = SqlTypeImpl("INTEGER")

val TEXT: SqlType = SqlTypeImpl("TEXT")

val PRIMARY_KEY: SqlTypeModifier = SqlTypeModifierImpl("PRIMARY KEY")

val AUTOINCREMENT: SqlTypeModifier = SqlTypeModifierImpl("AUTOINCREMENT")

infix operator fun SqlType.plus(m: SqlTypeModifier): SqlType = SqlTypeImpl(render() + " " + m.modifier)
