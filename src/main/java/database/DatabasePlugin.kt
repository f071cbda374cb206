package database

class DatabasePlugin {
    companion object {
        @JvmField val listenerRegistry = HashMap<Any?, Any?>()
    }
}
