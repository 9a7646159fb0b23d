/*
 * Exception with no message that outside code cannot create, because its only constructor is
 * private.
 */
package com.github.kittinunf.result

class NoException private constructor() : Exception()
