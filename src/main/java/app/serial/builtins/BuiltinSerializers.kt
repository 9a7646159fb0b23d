/*
 * Hands out ready-made serializer instances for primitive, unsigned, string, unit, UUID and
 * collection types, either as extension functions on type receivers or as top-level functions.
 * Most return an existing instance without constructing anything. listSerializer, mapSerializer
 * and the wrapping branch of nullable instead build a new object on each call from the serializers
 * passed in.
 */
package app.serial.builtins

import unsigned.l_2
import f9.b_2
import j9.a2_2
import j9.b0_2
import j9.b2_2
import j9.c0_2
import j9.d2_2
import j9.e2_2
import j9.e_2
import j9.g2_2
import j9.g_2
import j9.h0_2
import j9.h2_2
import j9.h_2
import j9.i0
import j9.j2_2
import j9.j_2
import j9.k2_2
import j9.k_2
import j9.l0_2
import j9.l2_2
import j9.m2_2
import j9.n_2
import j9.o0
import j9.p0_2
import j9.s_2
import j9.t1_2
import j9.t_2
import j9.u1_2
import j9.v1_2
import j9.w0_2
import j9.x0_2
import kotlin.jvm.internal.c_2
import kotlin.jvm.internal.d_2
import kotlin.jvm.internal.o_2
import kotlin.jvm.internal.q_2
import kotlin.jvm.internal.u_2
import kotlin.jvm.internal.v_2
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

public fun o_2.serializer(): b_2<Int> = i0

public fun q_2.serializer(): b_2<String> = p0_2

public fun u_2.serializer(): b_2<Byte> = u1_2

public fun v_2.serializer(): b_2<Boolean> = v1_2

/**
 * The annotation makes callers opt in to the experimental UUID API before they can call this.
 */
@ExperimentalUuidApi
public fun Uuid.a_2.serializer(): b_2<Uuid> = m2_2

public fun z8.a_2.a_3.serializer(): b_2<z8.a_2> = j9.u_2

public fun booleanSerializer(): b_2<Boolean> = g_2

public fun byteSerializer(): b_2<Byte> = j_2

public fun charSerializer(): b_2<Char> = n_2

public fun doubleSerializer(): b_2<Double> = s_2

public fun floatSerializer(): b_2<Float> = b0_2

/**
 * Differs from the Int getter above: that one returns i0, while this one returns h0_2.
 */
public fun intSerializer(): b_2<Int> = h0_2

/**
 * A new wrapper is made on every call, and nothing is cached.
 */
public fun <E : Any> listSerializer(elementSerializer: b_2<E>): b_2<List<E>> = e_2(elementSerializer)

public fun longSerializer(): b_2<Long> = o0

/**
 * A fresh instance is made per call around the key and value serializers, taken in that order.
 */
public fun <K : Any, V : Any> mapSerializer(
    keySerializer: b_2<K>,
    valueSerializer: b_2<V>
): b_2<Map<K, V>> = l0_2(keySerializer, valueSerializer)

public fun shortSerializer(): b_2<Short> = w0_2

public fun stringSerializer(): b_2<String> = t1_2

public fun unitSerializer(): b_2<Unit> = a2_2

public fun ubyteSerializer(): b_2<UByte> = d2_2

public fun ushortSerializer(): b_2<UShort> = g2_2

public fun uintSerializer(): b_2<UInt> = j2_2

// Returns this serializer when its descriptor is already nullable, otherwise wraps it.
public fun <T : Any> b_2<T>.nullable(): b_2<T?> = if (a().c()) {
    // Only the static type changes, so the same instance comes back; the annotation silences the
    // unchecked-cast warning.
    @Suppress("UNCHECKED_CAST")
    this as b_2<T?>
} else {
    x0_2(this)
}

public fun e8.j_2.a_2.serializer(): b_2<e8.j_2> = b2_2

public fun l_2.a_2.serializer(): b_2<l_2> = e2_2

public fun e8.n_2.a_2.serializer(): b_2<e8.n_2> = h2_2

public fun e8.q_2.a_2.serializer(): b_2<e8.q_2> = k2_2

public fun e8.s_2.serializer(): b_2<e8.s_2> = l2_2

/**
 * Returns h_2, not the n_2 that charSerializer gives. The Double, Float, Long and Short getters
 * below likewise differ from their top-level counterparts.
 */
public fun c_2.serializer(): b_2<Char> = h_2

public fun d_2.serializer(): b_2<Double> = k_2

public fun kotlin.jvm.internal.e_2.serializer(): b_2<Float> = j9.o_2

public fun kotlin.jvm.internal.j_2.serializer(): b_2<Long> = t_2

public fun kotlin.jvm.internal.k_2.serializer(): b_2<Short> = c0_2
