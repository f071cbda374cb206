package kotlinruntime

object UnitValue {
    @JvmField val INSTANCE = Unit
}
