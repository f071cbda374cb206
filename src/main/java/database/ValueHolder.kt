package database

class ValueHolder(@JvmField val first: Any?, @JvmField val second: Any?)
