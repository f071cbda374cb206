package jvmruntime

import kotlin.jvm.internal.Ref

typealias BooleanRef = Ref.BooleanRef
