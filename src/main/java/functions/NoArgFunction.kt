package functions

typealias NoArgFunction = () -> Any?
