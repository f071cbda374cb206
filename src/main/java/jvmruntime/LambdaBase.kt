package jvmruntime

import kotlin.jvm.internal.Lambda

typealias LambdaBase = Lambda<*>
